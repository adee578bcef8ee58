package dr.warwings2.baek.common.Theme;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import dr.warwings2.baek.R;

public class ThemeUtil {
    public static void setTheme(@NonNull Activity activity, int theme) {
        // 0 selects the day theme, anything else the night theme
        activity.setTheme(theme == 0 ? R.style.MarioTheme_Day : R.style.MarioTheme_Night);
    }

    /**
     * recreate the specified Activity
     *
     * @param activity Activity
     */
    public static void reCreate(Intent intent,@NonNull Activity activity) {
        // This runs on the UI thread, so it can be called from any thread. The activity is
        // recreated, then finished, and the given intent is started in its place.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.recreate();
                activity.finish();

                activity.startActivity(intent);
            }
        });
    }
}
