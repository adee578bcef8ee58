/*
 * Drives the repost screen as FunctionUtils starts it. Sample media is copied under /InstStory,
 * the send call is made from MainActivity, and the started intent is followed into RepostActivity.
 * Pressing repost must start an ACTION_SEND to the Instagram package with a content URI. Photo and
 * video run in one test, because the FileProvider root is fixed by the first test in the JVM.
 */
package dr.warwings2.baek.RepostActivity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.R;
import dr.warwings2.baek.list.fragment.Albums;
import dr.warwings2.baek.TestHost;
import dr.warwings2.baek.base.StaticUtils;
import dr.warwings2.baek.common.FunctionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the repost screen opened by FunctionUtils.sendImageToInstagram / sendVideoToInstagram. */
@RunWith(RobolectricTestRunner.class)
public class RepostActivityTest {

    private MainActivity main;

    /** A downloaded file under /InstStory/, copied from the sample media. */
    private String saved(String sample, String name) {
        // Copies a sample file to the external /InstStory path and returns that absolute path.
        File file = Albums.external("/InstStory/" + name);
        Albums.copy(sample, file);
        return file.getPath();
    }

    /** Follows the intent the repost button of the app started into RepostActivity. */
    private RepostActivity follow() {
        // Takes the next intent MainActivity started, so it must be called right after a send
        // call.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RepostActivity.class, intent).setup().get();
    }

    /** Presses repost and returns what it sent. */
    private Intent repost(RepostActivity repost) {
        repost.findViewById(R.id.repost_button).performClick();
        // Each press must start exactly the send intent read here.
        Intent send = shadowOf(repost).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(StaticUtils.INSTAGRAM_APP_NAME, send.getPackage());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content URI, never a file path.
        assertEquals("content", file.getScheme());
        return send;
    }

    @Test
    public void repostsPhotoWithCaptionAndVideoWithout() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String photo = saved("photo1.jpg", "Instagram_acc_a.jpg");
        new FunctionUtils().sendImageToInstagram(main, photo, "acc", "Sunny day #beach");
        RepostActivity repost = follow();
        final ImageView media = (ImageView) repost.findViewById(R.id.repost_img);

        // The account is shown with an @ prefix.
        assertEquals("@acc", ((TextView) repost.findViewById(R.id.repost_account)).getText().toString());
        TextView caption = (TextView) repost.findViewById(R.id.repost_content);
        assertTrue(caption.isShown());
        assertEquals("Sunny day #beach", caption.getText().toString());
        // The image loads after the activity is set up, so the looper is polled for up to 5
        // seconds until a drawable is set.
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return media.getDrawable() != null;
            }
        }, 5000));

        Intent send = repost(repost);
        assertEquals("image/*", send.getType());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reposting a photo copies its caption to the clipboard.
        assertEquals("Sunny day #beach", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        InputStream sent = main.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared stream must expose the whole file, so the bytes available equal the file
        // length.
        assertEquals(new File(photo).length(), sent.available());
        sent.close();

        // Without a caption (one test: FileProvider keeps the first test's storage root for the JVM)
        clipboard.clearPrimaryClip();
        String video = saved("clip1.mp4", "Instagram_acc_b.mp4");
        new FunctionUtils().sendVideoToInstagram(main, video, "acc");
        repost = follow();
        // With no caption passed, the caption view is hidden.
        assertEquals(View.GONE, repost.findViewById(R.id.repost_content).getVisibility());
        send = repost(repost);
        assertEquals("video/*", send.getType());
        // The clipboard was cleared before this video repost, so an empty clip shows nothing was
        // copied without a caption.
        assertFalse(clipboard.hasPrimaryClip());
    }
}
