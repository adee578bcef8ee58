/*
 * Appends lines to crash.log in log/crash under the external storage root, and each call does its
 * file work on a new background thread. setLog writes a line break, then a line stamped with the
 * current date and time followed by the message, and also echoes that line to standard output.
 * setNewline writes only the line break. Because every call starts its own thread, lines from
 * calls made close together can land in any order.
 */
package dr.warwings2.baek.base;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
    /**
     * Directory and file names that are joined to the external storage root. Together they give
     * the log file path.
     */
    private static String IMAGEDOWNLOADER = "/log/";
    private static String CRASH = "/crash/";
    private static String CRASH_FILE_NAME = "crash.log";


    public static void setLog(final String  s) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // mkdir creates one level only, so the log folder is made before the crash
                    // folder inside it. If either folder is still missing, opening the writer
                    // throws and the exception is only printed.
                    File imageDownload = new File(Environment.getExternalStorageDirectory() + IMAGEDOWNLOADER);
                    if (!imageDownload.exists()) {//文件夹不存在，创建文件夹
                        imageDownload.mkdir();
                    }
                    File crash = new File(Environment.getExternalStorageDirectory() + IMAGEDOWNLOADER + CRASH);
                    if (!crash.exists()) {//文件夹不存在，创建文件夹
                        crash.mkdir();
                    }

                    // Opened in append mode and closed by try-with-resources. Each entry starts
                    // with CRLF, so the file begins with an empty line, and an entry reads as the
                    // timestamp, "-->", then the message.
                    try (FileWriter writer  = new FileWriter(Environment.getExternalStorageDirectory() + IMAGEDOWNLOADER + CRASH + CRASH_FILE_NAME, true)) {
                        writer.write("\r\n");

                        // A formatter is created per call because SimpleDateFormat instances are
                        // not thread-safe and each call runs on its own thread.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String format = dateFormat.format(new Date());


                        format = format + "-->" + s;
                        System.out.println(format);
                        writer.write(format);
                    }
                }catch(Exception e){
                     e.printStackTrace();
                }
            }
        }).start();
    }

    public static void setNewline() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    File imageDownload = new File(Environment.getExternalStorageDirectory() + IMAGEDOWNLOADER);
                    if (!imageDownload.exists()) {//文件夹不存在，创建文件夹
                        imageDownload.mkdir();
                    }
                    File crash = new File(Environment.getExternalStorageDirectory() + IMAGEDOWNLOADER + CRASH);
                    if (!crash.exists()) {//文件夹不存在，创建文件夹
                        crash.mkdir();
                    }

                    // Uses the same directory set-up and append as setLog, but writes only CRLF to
                    // separate later entries.
                    try (FileWriter writer  = new FileWriter(Environment.getExternalStorageDirectory() + IMAGEDOWNLOADER + CRASH + CRASH_FILE_NAME, true)) {
                        writer.write("\r\n");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
