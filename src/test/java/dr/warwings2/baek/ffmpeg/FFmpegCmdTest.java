/*
 * Runs real ffmpeg commands through FFmpegCmd.execute and records the listener's callbacks in
 * order. run blocks on a latch that only onEnd releases, for up to 60 seconds. The first command
 * renders a one-second 64 by 64 lavfi test pattern into a temporary clip and must end with 0. The
 * second command reads an input that does not exist and must end with any other code.
 */
package dr.warwings2.baek.ffmpeg;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 17: FFmpegCmd runs ffmpeg through the native library and reports begin, then the exit code. */
public class FFmpegCmdTest {

    private static List<String> run(String... commands) throws Exception {
        final List<String> events = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        FFmpegCmd.execute(commands, new FFmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                events.add("begin");
            }

            @Override
            public void onProgress(int timeMills) {
            }

            @Override
            public void onEnd(int ret) {
                events.add("end " + ret);
                done.countDown();
            }
        });
        // Fails if onEnd does not arrive within 60 seconds.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return events;
    }

    @Test
    public void makesAClipAndReportsExitCodes() throws Exception {
        // Reserves a unique temporary name and deletes the file, so that ffmpeg creates the clip
        // itself.
        File clip = File.createTempFile("clip", ".mp4");
        clip.delete();
        List<String> events = run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x64:rate=5",
                clip.getPath());
        assertEquals("begin", events.get(0));
        assertEquals("end 0", events.get(1));
        assertTrue(clip.length() > 0);

        // The input name only adds a suffix to the clip's path and is never created, so ffmpeg
        // fails to open it.
        events = run("ffmpeg", "-y", "-i", clip.getPath() + ".missing.mp4", clip.getPath() + ".out.mp4");
        assertNotEquals("end 0", events.get(1));
        clip.delete();
    }
}
