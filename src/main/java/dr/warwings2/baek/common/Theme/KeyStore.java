/*
 * Holds int key constants for SplashActivity path choices and animator tags; each value is
 * distinct, so comparisons never clash.
 */
package dr.warwings2.baek.common.Theme;

/**
 * 此类是用来存储 key 的地方
 */
public class KeyStore {
    /**
     * SplashActivity优先选择何种 路径
     */
    public static final int KEY_SKIP_LUNCH_TO_MAIN = 0x123;

    public static final int KEY_SKIP_MAIN_TO_DESKTOP = 0x133;

    public static final int KEY_SKIP_ANIMATOR_FINISH = 0x143;

    public static final int KEY_TAG_ANIMATOR_START = 0x201;

    public static final int KEY_TAG_ANIMATOR_STOP = 0x202;


}
