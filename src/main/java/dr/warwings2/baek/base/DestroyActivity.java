package dr.warwings2.baek.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录打开的相册页面，下载完成时一并关闭，返回主界面后列表为最新状态。
 */
public class DestroyActivity {
    private static final Map<String, Activity> destoryMap = new LinkedHashMap<String, Activity>();

    /**
     * One entry per name: a newer screen of the same name replaces the older one.
     */
    public static synchronized void addDestoryActivity(Activity activity, String activityName) {
        if (activity == null || activityName == null) {
            return;
        }
        destoryMap.put(activityName, activity);
    }

    /**
     * 关闭所有记录的页面并清空记录
     */
    public static void destoryAllActivity() {
        final List<Activity> activities;
        synchronized (DestroyActivity.class) {
            activities = new ArrayList<Activity>(destoryMap.values());
            destoryMap.clear();
        }
        for (final Activity activity : activities) {
            try {
                if (activity.isFinishing()) {
                    continue;
                }
                // finish() belongs on the UI thread; the download callback may come from elsewhere.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
