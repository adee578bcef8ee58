/*
 * Builds and starts Android intents for sharing, viewing and reposting media. The share methods
 * turn a file path into a URI, wrap an ACTION_SEND intent in a system chooser and grant read
 * access. skipToInstagram strips the query from a link and opens it in the Instagram app. The send
 * methods start RepostActivity with path, account and optional text extras. Every method except
 * subString first logs an event through StaticUtils.toFabric and catches any exception by printing
 * its stack trace, so callers get no failure signal.
 */
package dr.warwings2.baek.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.RepostActivity.RepostActivity;
import dr.warwings2.baek.base.StaticUtils;

import java.io.File;

public class FunctionUtils {

    /**
     * Share to all APP the image
     *
     * @param filePath
     */
    public void shareImageToAll(Context context, String filePath) {
        try {
            StaticUtils.toFabric(StaticUtils.EXPECTD, "click share");
            Uri URI;
            // Below KITKAT a plain file URI is used. From KITKAT on, FileProvider issues a content
            // URI whose authority is the package name, so a provider with that authority must be
            // declared and the path must lie under its configured roots.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//版本号



                File file = new File(filePath);
                URI = Uri.fromFile(file);

            } else {

                // Uses the static MainActivity.mContext rather than the passed context, so it must
                // be set before this call or the resulting NullPointerException is caught below.
                URI = FileProvider.getUriForFile(MainActivity.mContext, MainActivity.mContext.getPackageName(), new File(filePath));

            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // Lets the chosen app read the content URI; without it the receiver cannot open the
            // file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, URI);
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Share the video
     *
     * @param filePath
     */
    public void shareVideoToAll(Context context, String filePath) {
        try {
            StaticUtils.toFabric(StaticUtils.EXPECTD, "click share");
            Uri URI;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//版本号

                File file = new File(filePath);
                URI = Uri.fromFile(file);

            } else {

                URI = FileProvider.getUriForFile(MainActivity.mContext, MainActivity.mContext.getPackageName(), new File(filePath));

            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Same flow as shareImageToAll; only the MIME type differs.
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, URI);
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * image url
     *
     * @param url
     */
    public void skipToInstagram(Context context, String url) {
        try {
            StaticUtils.toFabric(StaticUtils.EXPECTD, "click image url");
            // Example: "p/abc?x=1" becomes "p/abc" before parsing.
            Uri uri = Uri.parse(subString(url));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // Restricts the view to the Instagram app; if it is not installed, startActivity
            // throws ActivityNotFoundException, which is caught below.
            i.setPackage("com.instagram.android");
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param url
     * @return the string up to its first "?"
     */
    public String subString(String url) {
        // Cuts at the first "?", so "a?b?c" yields "a". Input without "?" comes back unchanged,
        // and null throws NullPointerException.
        return url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
    }

    /**
     * repost image to Instagram
     *
     * @param localPath
     */
    public void sendImageToInstagram(Context context, String localPath, String userName, String userContent) {
        try {
            StaticUtils.toFabric(StaticUtils.EXPECTD, "click repost");
            Intent intent = new Intent();
            intent.setClass(context, RepostActivity.class);
            intent.putExtra("accountNumber", userName);
            intent.putExtra("imgPath", localPath);
            intent.putExtra("userContent", userContent);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * repost Video to Instagram
     *
     * @param localPath
     */
    public void sendVideoToInstagram(Context context, String localPath, String userName, String userContent) {
        try {
            StaticUtils.toFabric(StaticUtils.EXPECTD, "click repost");
            Intent intent = new Intent();
            intent.setClass(context, RepostActivity.class);
            intent.putExtra("accountNumber", userName);
            // Videos use the same "imgPath" key as images, so the extras are identical between the
            // two methods.
            intent.putExtra("imgPath", localPath);
            intent.putExtra("userContent", userContent);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * repost image to Instagram not had userContent
     *
     * @param localPath
     */
    public void sendImageToInstagram(Context context, String localPath, String userName) {
        try {
            StaticUtils.toFabric(StaticUtils.EXPECTD, "click repost");
            Intent intent = new Intent();
            intent.setClass(context, RepostActivity.class);
            // This overload omits the "userContent" extra entirely rather than putting null.
            intent.putExtra("accountNumber", userName);
            intent.putExtra("imgPath", localPath);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * repost Video to Instagram not had userContent
     *
     * @param localPath
     */
    public void sendVideoToInstagram(Context context, String localPath, String userName) {
        try {
            StaticUtils.toFabric(StaticUtils.EXPECTD, "click repost");
            Intent intent = new Intent();
            intent.setClass(context, RepostActivity.class);
            intent.putExtra("accountNumber", userName);
            intent.putExtra("imgPath", localPath);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
