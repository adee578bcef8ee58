/*
 * Collects static helpers used across the app: whole-string checks of pasted Instagram links,
 * resolution of stored relative paths to real files, image size probing, touch and back-button
 * wiring for views, and a theme switch. The two album routines move every downloaded file of one
 * account between the visible InstStory folder and a dot-named hidden folder under external
 * storage. They record each new relative path through DownPageFragment.dao and finally set the
 * account's hidden status: 1 on lock, 0 on unlock. Paths kept in the database are relative to the
 * external storage root, which is why subUrl and the move routines prefix that root.
 */
package dr.warwings2.baek.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.Pojo.InstaGramItem;
import dr.warwings2.baek.R;
import dr.warwings2.baek.common.MediaScannerUtils;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class StaticUtils {

    public static final int KITKAT = 19;
    public static final int LOLLIPOP = 22;
    public static final int NOUGAT = 23;

    /**
     * These are used with String.matches, so a pattern must cover the whole input. Each trailing
     * (.*?) then accepts any remainder, even an empty one, and unescaped dots match any character.
     */
    private static final String regex = "https://www.instagram.com/p/(.*?)/(.*?)";
    private static final String regex1 = "https://www.instagram.com/p/(.*?)";
    private static final String regex2 = "https://ig.me/(.*?)";
    private static final String regex3 = "https://www.instagram.com/(.*?)/p/(.*?)";
    private static final String regex4 = "https://instagram.com/(.*?)";
    private static final String regex5 = "https://instagram.com/p/(.*?)";
    private static final String regex6 = "https://www.instagram.com/(.*?)";
    private static final String ig_tv = "https://www.instagram.com/tv/(.*?)";

    /**
     * Album folders relative to the external storage root. The hidden one starts with a dot, which
     * makes it a hidden directory name on Unix-like file systems.
     */
    private static final String ImageDownload = "/InstStory/";
    private static final String ImageDownloadLock = "/.InstStoryDownloadHide/";

    public static String EVENT_NAME = "inststoryDownloader";
    public static String EXPECTD = "MainActivity";
    public static String EXPECTD_SETTING = "Setting";
    public static String EXPECTD_FIND = "Find";

    //判断链接是否合法
    public static boolean goToDownload(String data) {
        if (!TextUtils.isEmpty(data)) {
            if (data.matches(regex) || data.matches(regex1) || data.matches(regex2)
                    || data.matches(regex3) || data.matches(regex5)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    //判断链接是否合法
    public static boolean goToDownloadPrivate(String data) {
        if (!TextUtils.isEmpty(data)) {
            if (data.matches(regex4) || data.matches(regex6)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    //判断链接是否合法
    public static boolean goToDownloadIGTV(String data) {
        if (!TextUtils.isEmpty(data)) {
            if (data.matches(ig_tv)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    public static String INSTAGRAM_APP_NAME = "com.instagram.android";

    public static String INSTAGRAM_PATH = "https://www.instagram.com/";

    public static String GOOGLE_INSTAGRAM = "https://play.google.com/store/apps/details?id=com.instagram.android";

    public static String INSTAGRAM_SQUARE_QUICK = "https://www.instagram.com/example.account/";

    // 网络连接超时
    public static int NETWORK_TIME_OUT = R.string.NETWORK_TIME_OUT;

    // 无内容
    public static int NO_CONTENT = R.string.NO_CONTENT;

    /**
     * Returns {width, height} read from the file header alone, without allocating pixels. When the
     * file cannot be decoded, BitmapFactory sets both values to -1.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        /**
         * 最关键在此，把options.inJustDecodeBounds = true;
         * 这里再decodeFile()，返回的bitmap为空
         * ，但此时调用options.outWidth 、options.outHeight
         * 都能获取图片的实际高度和宽度
         */
        options.inJustDecodeBounds = true;
        //Returns null, sizes are in the options variable
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static String subUrl(String url) {
        // Tries the path under external storage, then under the app's private files folder, and
        // falls back to the external path when neither exists. Example: "/InstStory/a.jpg" that is
        // missing on external storage but present in filesDir returns the filesDir path. This
        // needs MainActivity.mContext to be set.
        String path = Environment.getExternalStorageDirectory() + url;
        if (!new File(path).exists()) {
            path = MainActivity.mContext.getApplicationContext().getFilesDir() + url;
            if (!new File(path).exists()) {
                path = Environment.getExternalStorageDirectory() + url;
            }
        }
        return path;
    }

    public static String STAR_BAR = "https://play.google.com/store/apps/details?id=com.example.app";
    public static String STAR_BAR_SUCCESS = "You have scored successfully";
    public static String EMAIL = "feedback@example.com";
    public static String EMAIL_SUBJECT = "Feedback to InstStory Downloader";

    public static void setClickStyle(final View view) {
        // A null view is ignored. The listener dims the view to 60% opacity on press and restores
        // full opacity on release or cancel. Returning false leaves the event to the view's own
        // click handling, so click listeners still fire.
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setAlpha(0.6f);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setAlpha(1f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.setAlpha(1f);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    public static void toFabric(String tag, String contentType) {
    }

    public static void returnMethod(final Activity context, View view) {
        // Any click on the given view finishes the activity, so the view acts as a back button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.finish();
            }
        });
    }

    public static void initTheme(Context mContext, Activity activity) {

        // A mThemeId of 0 picks the Day style and any other value the Night style. An inflater is
        // then cloned in a context wrapped with that style.
        if (ImageDownloaderApplication.mThemeId == 0) {
            Context ctx = new ContextThemeWrapper(activity, R.style.MarioTheme_Day);
            LayoutInflater localInflater = LayoutInflater.from(mContext);
            LayoutInflater themeInflater = localInflater.cloneInContext(ctx);
        } else {
            Context ctx = new ContextThemeWrapper(activity, R.style.MarioTheme_Night);
            LayoutInflater localInflater = LayoutInflater.from(mContext);
            LayoutInflater themeInflater = localInflater.cloneInContext(ctx);
        }
    }

    //专辑隐藏
    public static void imageToLock(Context context, String accountNumber) {
        int bytesum = 0;
        int byteread = 0;
        String newSave = null;
        File oldfile;
        String fileName;
        String newSavePath;
        List<InstaGramItem> instaGramItems;
        boolean isImage;

        // For each item of the account, the image path is used if present, else the video path.
        // The file is copied into the hidden folder under its own name, the original is deleted,
        // the new relative path is stored, and the old location is rescanned. Example:
        // "/InstStory/abc.jpg" becomes "/.InstStoryDownloadHide/abc.jpg".
        try {
            instaGramItems = DownPageFragment.dao.selectItemList(accountNumber);
            File pathName = new File(Environment.getExternalStorageDirectory() + ImageDownloadLock);
            if (!pathName.exists()) {//文件夹不存在，创建文件夹
                pathName.mkdir();
            }

            for (InstaGramItem item : instaGramItems) {
                if (item.getImgPath() != null) {
                    oldfile = new File(Environment.getExternalStorageDirectory() + item.getImgPath());
                    fileName = item.getImgPath().substring(item.getImgPath().lastIndexOf("/") + 1);
                    isImage = true;
                } else {
                    oldfile = new File(Environment.getExternalStorageDirectory() + item.getVideoPath());
                    fileName = item.getVideoPath().substring(item.getVideoPath().lastIndexOf("/") + 1);
                    isImage = false;
                }
                newSave = ImageDownloadLock + fileName;
                newSavePath = Environment.getExternalStorageDirectory() + newSave;
                // Items whose file is missing are skipped and keep their stored path. A file of
                // the same name already in the target folder is overwritten.
                if (oldfile.exists()) { //文件存在时
                    try (InputStream in = new FileInputStream(oldfile); FileOutputStream fs = new FileOutputStream(newSavePath)) { //读入原文件
                        byte[] buffer = new byte[1024];
                        // Copies in 1 KB chunks. bytesum only tallies the bytes copied.
                        while ((byteread = in.read(buffer)) != -1) {
                            bytesum += byteread;//字节数 文件大小
                            fs.write(buffer, 0, byteread);
                        }
                    }
                    oldfile.delete();
                    if (isImage) {
                        DownPageFragment.dao.updateHideImgPath(item.getId(), newSave);
                    } else {
                        DownPageFragment.dao.updateHideVideoPath(item.getId(), newSave);
                    }
                    MediaScannerUtils.scanner(context, oldfile);
                }
            }
            // Reached only when the loop finishes. An exception from the query or any copy is
            // printed, and it skips the remaining items and this status update, leaving files
            // already moved in their new place.
            DownPageFragment.dao.updateHideStatus(accountNumber, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //专辑解锁
    public static void imageToUnLock(Context context, String accountNumber) {
        int bytesum = 0;
        int byteread = 0;
        String newSave = null;
        File oldfile;
        String fileName;
        String newSavePath;
        List<InstaGramItem> instaGramItems;
        boolean isImage;

        try {
            // Mirrors imageToLock in the other direction: files go from the hidden folder back to
            // /InstStory/, and the same dao update methods record the visible paths.
            instaGramItems = DownPageFragment.dao.selectItemList(accountNumber);
            File pathName = new File(Environment.getExternalStorageDirectory() + ImageDownload);
            if (!pathName.exists()) {//文件夹不存在，创建文件夹
                pathName.mkdir();
            }

            for (InstaGramItem item : instaGramItems) {
                if (item.getImgPath() != null) {
                    oldfile = new File(Environment.getExternalStorageDirectory() + item.getImgPath());
                    fileName = item.getImgPath().substring(item.getImgPath().lastIndexOf("/") + 1);
                    isImage = true;
                } else {
                    oldfile = new File(Environment.getExternalStorageDirectory() + item.getVideoPath());
                    fileName = item.getVideoPath().substring(item.getVideoPath().lastIndexOf("/") + 1);
                    isImage = false;
                }
                newSave = ImageDownload + fileName;
                newSavePath = Environment.getExternalStorageDirectory() + newSave;
                if (oldfile.exists()) { //文件存在时
                    try (InputStream in = new FileInputStream(oldfile); FileOutputStream fs = new FileOutputStream(newSavePath)) { //读入原文件
                        byte[] buffer = new byte[1024];
                        while ((byteread = in.read(buffer)) != -1) {
                            bytesum += byteread; //字节数 文件大小
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteread);
                        }
                    }
                    oldfile.delete();
                    if (isImage) {
                        DownPageFragment.dao.updateHideImgPath(item.getId(), newSave);
                    } else {
                        DownPageFragment.dao.updateHideVideoPath(item.getId(), newSave);
                    }
                    // The new file is announced to the media scanner by broadcast, and the old
                    // hidden location is rescanned.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newSavePath)));
                    MediaScannerUtils.scanner(context, oldfile);
                }
            }
            // The hidden status is cleared only if every step above succeeded. imageToLock has the
            // same failure behavior.
            DownPageFragment.dao.updateHideStatus(accountNumber, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
