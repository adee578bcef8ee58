package dr.warwings2.baek.base;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录打开的相册页面，下载完成时一并关闭，返回主界面后列表为最新状态。
 */
public class DestroyActivity {
    private static final Map<String, Activity> destoryMap = new HashMap<String, Activity>();

    /**
     * One entry per name: a newer screen of the same name replaces the older one.
     */
    public static void addDestoryActivity(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    /**
     * 关闭所有记录的页面并清空记录（下载完成时在主线程调用）
     */
    public static void destoryAllActivity() {
        for (Activity activity : destoryMap.values()) {
            activity.finish();
        }
        destoryMap.clear();
    }
}
