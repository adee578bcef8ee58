/*
 * Reads a file's length and turns byte counts into short strings with two decimals, using
 * 1024-based units.
 */
package dr.warwings2.baek.common;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小的读取与格式化（B/KB/MB/GB）
 */
public class FileSizeUtil {

    /**
     * 文件字节数，文件不存在时为 0
     */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            if (file != null && file.exists() && file.isFile()) {
                size = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * For example 512 gives "512B", 1536 gives "1.50KB" and 3145728 gives "3.00MB".
     */
    public static String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Zero and negative sizes both print as 0B.
        if (fileS <= 0) {
            return "0B";
        }
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            // DecimalFormat follows the default locale, so some locales print 1,50KB.
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "MB";
        } else {
            // Sizes from 1073741824 bytes up stay in GB, however large.
            return df.format((double) fileS / 1073741824) + "GB";
        }
    }
}
