/*
 * Holds state in static fields shared across screens: font, country code, app version, theme, and
 * flags for download errors and list reloads. onCreate fills in the font, country, version and
 * theme once, when the process starts. The theme comes from the first line of theme.txt in
 * internal storage.
 */
package dr.warwings2.baek;

import android.app.Application;
import android.graphics.Typeface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 全局状态：主题、字体、地区、版本号及各页面之间传递的标志
 */
public class ImageDownloaderApplication extends Application {
    // 0 日间主题，1 夜间主题（DownPageFragment.clickTheme 写入 theme.txt）
    public static int mThemeId = 0;
    public static Typeface TextFont;
    // 默认地区的国家代码，"ID" 时使用印尼语帮助图
    public static String countryCode;
    public static String version;
    // 连续下载失败的次数
    public static int error_num = 0;
    // 列表需要重新加载
    public static boolean listNeedsReload = false;
    public static boolean adStatus = true;
    // 专辑加密或解锁后，主页列表需要重新加载
    public static boolean unlockStatus = false;

    @Override
    public void onCreate() {
        super.onCreate();
        TextFont = Typeface.SANS_SERIF;
        countryCode = Locale.getDefault().getCountry();
        try {
            // If the package lookup fails, version stays null.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mThemeId = readTheme(new File(getFilesDir(), "theme.txt"));
    }

    /**
     * 读取保存的主题，文件不存在或内容无法识别时为日间主题 0
     */
    static int readTheme(File themeFile) {
        try {
            if (themeFile.exists() && themeFile.length() > 0) {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(themeFile)));
                String status = br.readLine();
                br.close();
                // Only the exact line "1" selects the night theme. Anything else, such as " 1" or
                // "2", falls back to 0.
                return "1".equals(status) ? 1 : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
