/*
 * Robolectric tests of the main screen's list page. Each test starts MainActivity through start(),
 * seeds albums with Albums.save and starts again so the list shows them, then checks row texts,
 * the avatar border colour, files on storage and DownPageFragment.dao. Deleting and hiding go
 * through confirm, which clicks a row button and then a button of the newest AlertDialog. Hiding
 * without a saved password goes on in UnlockActivity and then comes back to MainActivity through
 * the same controller.
 */
package dr.warwings2.baek.list.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.R;
import dr.warwings2.baek.TestHost;
import dr.warwings2.baek.UnlockActivity.UnlockActivity;
import dr.warwings2.baek.common.ImageViewPlus;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import static dr.warwings2.baek.list.fragment.Albums.external;
import static dr.warwings2.baek.list.fragment.Albums.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-12: the list page (its favourites row: ListShowActivityTest), deleting an album, hiding one. */
@RunWith(RobolectricTestRunner.class)
public class ListPageTest {
    /**
     * Ann's photo and clip as paths under external storage; assertHiddenAndGone rewrites the
     * folder part of each to find the moved copy.
     */
    private static final String[] ANN = {"/InstStory/Instagram_ann_photo1.jpg", "/InstStory/Instagram_ann_clip1.mp4"};
    /**
     * Row views read in this order by texts, giving strings such as "Ann ann Downloaded 2 images".
     */
    private static final int[] ROW = {R.id.tv_name, R.id.tv_depict, R.id.tv_downNum};
    /**
     * Holds the newest MainActivity, so a test can pause, stop and restart it or read the intents
     * it started.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The flags are static and outlive a test in the same JVM, so each test starts with both
     * false.
     */
    @Before
    public void resetFlags() {
        ImageDownloaderApplication.listNeedsReload = false;
        ImageDownloaderApplication.unlockStatus = false;
    }

    /**
     * Each call builds and sets up a new MainActivity and replaces controller, so the field tracks
     * only the newest one.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Ann (photo, video) and the newer Bob (photo), reloaded by a fresh start. */
    private RecyclerView twoAlbums() {
        // Albums.save runs only after a first start, and the list shows what was saved only after
        // the second start.
        start();
        Albums.save("ann", "Ann", 1000, "photo1.jpg", "clip1.mp4");
        Albums.save("bob", "Bob", 2000, "photo2.jpg");
        // Rows come back with Bob at index 0 and Ann at index 1, since Bob's 2000 is newer than
        // Ann's 1000.
        return Albums.listPage(start());
    }

    /** The colour ImageViewPlus draws its ring in (it has no getter). */
    private static int border(View row) throws Exception {
        // Reflection reads the private field by name, so renaming it in ImageViewPlus makes this
        // throw NoSuchFieldException.
        Field color = ImageViewPlus.class.getDeclaredField("mBorderColor");
        color.setAccessible(true);
        return color.getInt(row.findViewById(R.id.iv_user_img));
    }

    /**
     * Clicks the row's button, then the dialog button named by which (BUTTON_POSITIVE or
     * BUTTON_NEGATIVE), then idles so the dialog's work is done before the caller asserts. It
     * needs the first click to have opened a support AlertDialog.
     */
    private static void confirm(View row, int button, int which) {
        row.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        TestHost.idle();
    }

    @Test
    public void listShowsEachAccountWithCountCoverAndNewBorderOrTheEmptyHint() throws Exception {
        MainActivity main = start();
        // With nothing saved, the list has no rows and tv_content is shown as the empty hint.
        assertEquals(0, Albums.listPage(main).getChildCount());
        assertTrue(main.findViewById(R.id.tv_content).isShown());

        // Ann gets two photos and Bob one clip; a fresh start is needed before the list shows
        // them.
        Albums.save("ann", "Ann", 1000, "photo1.jpg", "photo2.jpg");
        Albums.save("bob", "Bob", 2000, "clip1.mp4");
        main = start();
        RecyclerView list = Albums.listPage(main);
        assertFalse(main.findViewById(R.id.tv_content).isShown());
        assertEquals(2, list.getChildCount());
        // Bob's row comes first; one item reads "1 image" and two read "2 images".
        assertEquals("Bob bob Downloaded 1 image", texts(list.getChildAt(0), ROW));
        final View ann = list.getChildAt(1);
        assertEquals("Ann ann Downloaded 2 images", texts(ann, ROW));
        // Cover and avatar load through Glide asynchronously, so the test polls for up to 5000 ms
        // until both are GlideDrawables.
        assertTrue(TestHost.waitFor(() -> ((ImageView) ann.findViewById(R.id.iv_sealPage)).getDrawable() instanceof GlideDrawable
                && ((ImageView) ann.findViewById(R.id.iv_user_img)).getDrawable() instanceof GlideDrawable, 5000));
        // Yellow marks an album that has not been opened yet.
        assertEquals(ImageViewPlus.COLOR_YELLOW, border(ann));

        ann.findViewById(R.id.ll_imgItem).performClick(); // opens the grid (ListViewActivityTest follows it)
        // The click turns the border white at once, and a new MainActivity still draws it white,
        // so the opened state outlives the view.
        assertEquals(ImageViewPlus.COLOR_WHITE, border(ann));
        assertEquals(ImageViewPlus.COLOR_WHITE, border(Albums.listPage(start()).getChildAt(1)));
    }

    @Test
    public void listPurgeKeepsTheNewestOfThreeAvatarRowsSavedBeforeTheMedia() {
        start();
        // Two older avatar rows, with 1 and 2 as their last argument, are stored before any media.
        // After the save and a restart, Ann still has one row and the dao returns the avatar path
        // the save wrote.
        DownPageFragment.dao.addUserImg("Ann", "ann", Albums.POST, "/InstStoryUser/old1.png", 1, 0, 0, 1);
        DownPageFragment.dao.addUserImg("Ann", "ann", Albums.POST, "/InstStoryUser/old2.png", 1, 0, 0, 2);
        Albums.save("ann", "Ann", 1000, "photo1.jpg");
        assertEquals("Ann ann Downloaded 1 image", texts(Albums.listPage(start()).getChildAt(0), ROW));
        assertEquals("/InstStoryUser/Instagram_profile_ann.png", DownPageFragment.dao.selectUsernameImg("ann"));
    }

    @Test
    public void deleteRemovesFilesAvatarAndRowsWhileCancelOnlyClosesTheRow() {
        RecyclerView list = twoAlbums();
        View ann = list.getChildAt(1);
        // A large scrollTo stands in for a swipe; the test only needs the row scrolled past zero.
        ann.scrollTo(10000, 0); // slid open
        assertTrue(ann.getScrollX() > 0);
        // Cancel must leave both files and both rows in place.
        confirm(ann, R.id.rl_delete, DialogInterface.BUTTON_NEGATIVE);
        // Runs 500 ms of main-looper time so the row can slide shut before its scroll is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, ann.getScrollX());
        assertTrue(external(ANN[0]).exists() && external(ANN[1]).exists());
        assertEquals(2, Albums.layout(list).getChildCount());

        // Confirming removes both media files, the avatar in internal storage, Ann's dao rows and
        // her list row, which leaves Bob at index 0.
        confirm(ann, R.id.rl_delete, DialogInterface.BUTTON_POSITIVE);
        assertFalse(external(ANN[0]).exists() || external(ANN[1]).exists());
        assertFalse(new File(list.getContext().getFilesDir(), "InstStoryUser/Instagram_profile_ann.png").exists());
        assertEquals(0, DownPageFragment.dao.selectImgTotal("ann"));
        assertNull(DownPageFragment.dao.selectUsernameImg("ann"));
        assertEquals(1, Albums.layout(list).getChildCount());
        assertEquals("Bob", texts(list.getChildAt(0), R.id.tv_name));
    }

    /**
     * Shared by both hide tests. Each file must have moved from /InstStory/ to
     * /.InstStoryDownloadHide/, the dao paths must point there (clip first, then photo, in
     * selectItemList order), and Ann's row must be gone.
     */
    private static void assertHiddenAndGone(RecyclerView list) {
        for (String path : ANN) {
            assertFalse(external(path).exists());
            assertTrue(external(path.replace("/InstStory/", "/.InstStoryDownloadHide/")).exists());
        }
        assertEquals("/.InstStoryDownloadHide/Instagram_ann_clip1.mp4", DownPageFragment.dao.selectItemList("ann").get(0).getVideoPath());
        assertEquals("/.InstStoryDownloadHide/Instagram_ann_photo1.jpg", DownPageFragment.dao.selectItemList("ann").get(1).getImgPath());
        assertEquals(1, Albums.layout(list).getChildCount());
        assertEquals("Bob", texts(list.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void hideWithSavedPasswordLocksTheAlbumAfterConfirm() throws Exception {
        RecyclerView list = twoAlbums();
        // With password.txt already saved, hiding completes at the dialog without starting another
        // activity.
        Files.write(new File(list.getContext().getFilesDir(), "password.txt").toPath(), "1234".getBytes());
        confirm(list.getChildAt(1), R.id.rl_hide, DialogInterface.BUTTON_POSITIVE);
        assertHiddenAndGone(list);
    }

    @Test
    public void hideWithoutPasswordSetsOneTypedTwiceThenLocksTheAlbum() throws Exception {
        RecyclerView list = twoAlbums();
        // Without password.txt, confirming starts an activity that carries the account; the test
        // then builds UnlockActivity from that intent itself.
        confirm(list.getChildAt(1), R.id.rl_hide, DialogInterface.BUTTON_POSITIVE);
        Intent lock = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("ann", lock.getStringExtra("account"));
        // MainActivity is paused and stopped as if covered by the unlock screen; restart and
        // resume later bring it back so it can act on the result.
        controller.pause().stop();
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, lock).setup().get();
        EditText password = unlock.findViewById(R.id.password);
        // Four digits move the screen to the confirm prompt; a different second entry shows the
        // mismatch error and leaves the files where they were.
        password.setText("1234");
        assertEquals(unlock.getString(R.string.lock_change_confirm_password), texts(password.getRootView(), R.id.tv));
        password.setText("5678");
        assertEquals(unlock.getString(R.string.lock_change_confirm_password_error), texts(password.getRootView(), R.id.tv));
        assertTrue(external(ANN[0]).exists());
        // The field is cleared before retyping, so the next four digits count as a new confirm
        // entry; a match writes them to password.txt.
        password.setText("");
        password.setText("1234");
        assertEquals("1234", new String(Files.readAllBytes(new File(unlock.getFilesDir(), "password.txt").toPath())));

        // After the password is set, the returning MainActivity finishes the hide, which leads to
        // the same checks as the saved-password case.
        controller.restart().resume(); // back on MainActivity
        assertHiddenAndGone(list);
    }
}
