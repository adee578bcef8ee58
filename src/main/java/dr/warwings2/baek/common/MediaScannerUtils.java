/*
 * Asks the media scanner to rescan one file path, passing the application context. Null arguments
 * return early, and any exception is printed and ignored.
 */
package dr.warwings2.baek.common;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 通知系统媒体库重新扫描文件（新增或删除后图库随之更新）
 */
public class MediaScannerUtils {

    public static void scanner(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        try {
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
