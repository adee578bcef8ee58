/*
 * Fills a list placeholder with a banner ad: the frame is emptied, a new ad view is added at full
 * width, and an ad request is sent. Any failure is printed and ignored.
 */
package dr.warwings2.baek.AD;

import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * 列表中的广告条目：在占位 FrameLayout 中放入广告控件并请求广告
 */
public class Ad {

    public static void getAdLoader(FrameLayout fl) {
        if (fl == null) {
            return;
        }
        try {
            // Clearing first keeps a reused placeholder from holding a second ad view.
            fl.removeAllViews();
            AdView adView = new AdView(fl.getContext());
            fl.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
