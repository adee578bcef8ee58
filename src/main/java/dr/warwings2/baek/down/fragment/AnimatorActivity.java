/*
 * Shows a short transition screen when the theme is switched. It applies the stored theme before
 * the layout is inflated and starts the layout's image as a frame animation if it is one. After
 * 660 ms, the handler recreates MainActivity in the new theme through ThemeUtil.reCreate, using
 * the static MainActivity.activity. It then finishes itself with a fade.
 */
package dr.warwings2.baek.down.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.R;
import dr.warwings2.baek.common.Theme.KeyStore;
import dr.warwings2.baek.common.Theme.ThemeUtil;

/**
 * 主题切换动画页：播放切换动画后以新主题重建 MainActivity，然后关闭自己
 */
public class AnimatorActivity extends Activity {

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the skip message is acted on. Any other message is ignored.
            if (msg.what == KeyStore.KEY_SKIP_ANIMATOR_FINISH) {
                ThemeUtil.reCreate(new Intent(AnimatorActivity.this, MainActivity.class), MainActivity.activity);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, so the layout is
        // inflated with it.
        ThemeUtil.setTheme(this, ImageDownloaderApplication.mThemeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animator);
        Drawable drawable = ((ImageView) findViewById(R.id.iv_animator)).getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        // The 660 ms delay sets how long the animation plays before MainActivity is recreated.
        handler.sendEmptyMessageDelayed(KeyStore.KEY_SKIP_ANIMATOR_FINISH, 660);
    }
}
