/*
 * Opens another app by package name. If the package is installed, it starts either the named
 * activity or the package's default launch intent. If the package is missing, there is no launch
 * intent, or the start fails with a missing-activity or security error, it falls back to the store
 * listing.
 */
package dr.warwings2.baek.MyApps.otherapp;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 打开其他应用：已安装则直接启动（指定页面或启动页），未安装则跳转到应用市场
 */
public class OtherApp {

    public static void openIntentOrInMarket(Context context, String packageName, String startPage) {
        // A null context or package name returns without opening anything.
        if (context == null || packageName == null) {
            return;
        }
        boolean installed = false;
        try {
            // Only the lookup's success matters here; a missing package throws and leaves
            // installed false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (installed) {
            try {
                Intent intent;
                if (startPage != null) {
                    intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, startPage));
                } else {
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                }
                if (intent != null) {
                    // NEW_TASK lets the start work from a context that is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        openInMarket(context, packageName);
    }

    /**
     * 先用市场应用打开，没有市场应用时用浏览器打开 Google Play 页面
     */
    private static void openInMarket(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // resolveActivity checks for a store app first, so a device without one goes straight
            // to the web page instead of throwing.
            if (market.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(market);
                return;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
