package dr.warwings2.baek.common.Theme;

/**
 * 此类是用来设置 文件名。文件名 是SharedPreferences的识别字
 */
public class Config {
    /**
     * 存储上次进入MainActivity 的 主题
     */
    public static final String THEME_CONFIG = "theme_config";
}
