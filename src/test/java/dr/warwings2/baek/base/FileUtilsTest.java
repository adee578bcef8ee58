/*
 * Checks that FileUtils.setLog and FileUtils.setNewline write to crash.log under external storage.
 * Each entry must carry a date-time stamp and "-->", and setNewline must leave a blank line
 * between entries. The writes land asynchronously, so the test polls the file after each call
 * until the expected text appears, then matches the whole content.
 */
package dr.warwings2.baek.base;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** Job 18: the crash log appends timestamped lines under external storage. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void appendsTimestampedLinesToCrashLog() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "log/crash/crash.log");
        FileUtils.setLog("first entry");
        waitForText(log, "first entry");
        FileUtils.setNewline();
        // Each call writes on its own thread: let the blank line land before the next entry.
        waitForText(log, "first entry\r\n");
        FileUtils.setLog("second entry");
        String text = waitForText(log, "second entry");
        // With "(?s)" the dot also matches line breaks. Because matches() covers the whole string,
        // the file must begin with \r\n followed by a stamp such as 2024-01-31 09:05:07 and
        // "-->first entry".
        assertTrue(text, text.matches("(?s)\r\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d-->first entry.*"));
        assertTrue(text.matches("(?s).*\r\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d-->second entry.*"));
        // The doubled \r\n is the blank line that setNewline added between the two entries.
        assertTrue(text.contains("\r\n\r\n"));
    }

    /**
     * Polls every 20 ms for up to 10 seconds. It returns the last content read even if the text
     * never appeared, so a failing assertion prints what the file held.
     */
    private static String waitForText(File file, String text) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        String content = "";
        while (System.currentTimeMillis() < deadline) {
            if (file.exists()) {
                content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
                if (content.contains(text)) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        return content;
    }
}
