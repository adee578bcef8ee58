/*
 * Drives MainActivity's download page end to end under Robolectric: each test types a link,
 * presses download and waits for the toast that answers it. It then checks the rows reachable
 * through DownPageFragment.dao, the media files under external storage's InstStory, the avatar
 * under files/InstStoryUser, the result panel's views and the intents its buttons start. Answers
 * arrive asynchronously, so the helpers poll through TestHost.waitFor with long timeouts instead
 * of asserting at once. setUp runs before every test, so each test starts from a newly started
 * host.
 */
package dr.warwings2.baek.down.fragment;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.Pojo.InstaGramItem;
import dr.warwings2.baek.R;
import dr.warwings2.baek.RepostActivity.RepostActivity;
import dr.warwings2.baek.TestHost;
import dr.warwings2.baek.list.fragment.ListShowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-8 (and job 9's silent notification): links typed into the download page, served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The tests expect this post to give account sunny_days two photos, one clip and the caption
     * "Beach day with friends #summer".
     */
    private static final String POST = "https://www.instagram.com/p/POST1/";
    private MainActivity main;
    private File ext;

    @Before
    public void setUp() throws Exception {
        // The field is static, so it would otherwise carry its value over from earlier tests in
        // the same JVM; it is reset before the host starts.
        ImageDownloaderApplication.error_num = 0;
        main = TestHost.start();
        ext = Environment.getExternalStorageDirectory();
    }

    @Test
    public void postLinkStoresMediaAndAvatarShowsResultAndSilentModeMutesNotification() throws Exception {
        // The frame is registered before the download so that the clip's preview can be decoded
        // when the result panel loads it.
        givePreviewFrame(new File(ext, "InstStory/Instagram_sunny_days_clip1.mp4"));
        assertEquals(str(R.string.download_complete), download(POST));
        waitForAvatar("sunny_days");
        // Three rows, one for each of the two photos and one for the clip.
        assertEquals(3, DownPageFragment.dao.selectItemList("sunny_days").size());
        for (String name : new String[]{"photo1.jpg", "photo2.jpg", "clip1.mp4"}) {
            assertTrue(name, new File(ext, "InstStory/Instagram_sunny_days_" + name).isFile());
        }
        assertTrue(main.findViewById(R.id.rl_home_user).isShown());
        assertEquals("sunny_days", text(R.id.home_username));
        assertEquals("Beach day with friends #summer", text(R.id.tv_user_content));
        assertTrue(main.findViewById(R.id.rl_home_img).isShown());
        assertTrue(main.findViewById(R.id.iv_icon).isShown());
        // The icon is identified by the resource id its drawable was created from, since drawables
        // cannot be compared directly.
        assertEquals(R.mipmap.icon_image, shadowOf(image(R.id.iv_icon).getDrawable()).getCreatedFromResId());
        assertTrue(TestHost.waitFor(() -> image(R.id.home_img).getDrawable() != null, 10000));
        // Notification id 1 must play the default sound while silent mode is off; the same check
        // is negated after silent mode is switched on.
        assertTrue((notification().defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue(main.findViewById(R.id.iv_list_red).isShown());

        main.findViewById(R.id.rl_tab_list).performClick();
        TestHost.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_img);
        // A RecyclerView creates child views only after measure and layout. An exact 1080 by 4000
        // size gives the single row room to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list.getChildAt(0)).contains("sunny_days"));

        // Silent mode, then the same post again: no new rows, a notification without sound.
        FileOutputStream out = new FileOutputStream(new File(MainActivity.mFilesDir, "silentMode.txt"));
        out.write("1".getBytes());
        out.close();
        // Clears the earlier notification so that notification() reads the one from the repeated
        // download.
        notificationManager().cancelAll();
        // Returns to the download tab, which the list tab click left.
        main.findViewById(R.id.tab_down).performClick();
        assertEquals(str(R.string.download_complete), download(POST));
        // Downloading the same post again must add no media rows and keep a single user entry.
        assertEquals(3, DownPageFragment.dao.selectItemList("sunny_days").size());
        assertEquals(1, DownPageFragment.dao.selectUserInfo("sunny_days"));
        assertEquals(0, notification().defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void igtvLinkStoresOnlyTheVideos() throws Exception {
        assertEquals(str(R.string.download_complete), download("https://www.instagram.com/tv/TV1/"));
        waitForAvatar("video.maker");
        List<InstaGramItem> rows = DownPageFragment.dao.selectItemList("video.maker");
        assertEquals(2, rows.size());
        for (InstaGramItem row : rows) {
            // IGTV rows hold only a video path. That path starts with "/", so it is joined to the
            // external storage path by plain concatenation.
            assertNull(row.getImgPath());
            assertTrue(new File(ext + row.getVideoPath()).isFile());
        }
        assertTrue(new File(ext, "InstStory/Instagram_video.maker_tv1.mp4").isFile());
        assertTrue(new File(ext, "InstStory/Instagram_video.maker_tv2.mp4").isFile());
        assertFalse(new File(ext, "InstStory/Instagram_video.maker_photo1.jpg").exists());
        // The second IGTV link has no videos, and the answer is the reDownload toast instead of
        // download_complete.
        assertEquals(str(R.string.reDownload), download("https://www.instagram.com/tv/TV2/")); // no videos
    }

    @Test
    public void storyAndShareLinksStoreTheOgImage() throws Exception {
        assertEquals(str(R.string.download_complete), download("https://www.instagram.com/stories/story.user/12345/"));
        assertOneImageStored("story.user", "/InstStory/Instagram_story.user_story1.jpg");
        // Share links carry the story id in the story_media_id query parameter, yet they must
        // still store the og image under the owner's name.
        assertEquals(str(R.string.download_complete), download("https://www.instagram.com/s/SHARE1/?story_media_id=7"));
        assertOneImageStored("share.user", "/InstStory/Instagram_share.user_story1.jpg");
    }

    @Test
    public void profileLinksStoreTheHdAvatar() throws Exception {
        String hd = "/InstStory/Instagram_profile.user_profile_hd.jpg";
        assertEquals(str(R.string.download_complete), download("https://www.instagram.com/profile.user/"));
        assertOneImageStored("profile.user", hd);

        // Removes the row, the stored image and the avatar so the second download starts from the
        // same empty state. This proves that the link with the utm query resolves to the same
        // profile.
        DownPageFragment.dao.deleteTotalData("profile.user");
        assertTrue(new File(ext + hd).delete());
        assertTrue(new File(main.getFilesDir(), "InstStoryUser/Instagram_profile_profile.user.png").delete());
        assertEquals(str(R.string.download_complete),
                download("https://www.instagram.com/profile.user/?utm_source=ig_profile_share"));
        assertOneImageStored("profile.user", hd);
    }

    @Test
    public void emptyFieldAndTextThatIsNoLinkAreRefused() throws Exception {
        // Both an empty field and text without a scheme are refused with the no_is toast.
        assertEquals(str(R.string.no_is), download(""));
        assertEquals(str(R.string.no_is), download("instagram.com/p/POST1/"));
        // The condition never holds, so this is a plain one-second wait that gives any background
        // work time to write rows or files before the checks below.
        TestHost.waitFor(() -> false, 1000);
        assertTrue(DownPageFragment.dao.selectListAll().isEmpty());
        String[] saved = new File(ext, "InstStory").list();
        // list() returns null when the InstStory folder was never created, which also counts as
        // nothing saved.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void missingPagesToastAndTheThirdFailureShowsTheLink() throws Exception {
        assertEquals(str(R.string.no_topic), download("https://www.instagram.com/p/MISSING/"));
        assertEquals(str(R.string.no_topic), download("https://www.instagram.com/p/MISSING/"));
        // The first two failures show only a toast and no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        String profile = "https://www.instagram.com/nobody.here/";
        // The third failure in a row opens the dialog, whose error_url view shows the error text
        // followed by the failing link.
        assertEquals(str(R.string.reDownload), download(profile));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(str(R.string.error_url) + profile, ((TextView) dialog.findViewById(R.id.error_url)).getText().toString());
    }

    @Test
    public void resultPanelButtonsOpenViewerShareRepostAndTheApp() throws Exception {
        download(POST);
        waitForAvatar("sunny_days");
        Intent viewer = clickAndGetStarted(R.id.home_img);
        assertEquals(ListShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("sunny_days", viewer.getStringExtra("accountNumber"));
        // The viewer gets the media count as the string "3", not as an int extra.
        assertEquals("3", viewer.getStringExtra("number"));

        Intent chooser = clickAndGetStarted(R.id.bt_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getLastPathSegment().startsWith("Instagram_sunny_days_"));
        // Opening the stream proves the shared content URI resolves to a readable file.
        main.getContentResolver().openInputStream(stream).close();

        Intent repost = clickAndGetStarted(R.id.bt_send);
        assertEquals(RepostActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals("sunny_days", repost.getStringExtra("accountNumber"));
        assertTrue(new File(repost.getStringExtra("imgPath")).isFile());
        assertEquals("Beach day with friends #summer", repost.getStringExtra("userContent"));

        assertOpensInApp(clickAndGetStarted(R.id.bt_skip), POST);
        assertOpensInApp(clickAndGetStarted(R.id.rl_home_user), "https://www.instagram.com/sunny_days");
        assertOpensInApp(clickAndGetStarted(R.id.instagram), "https://www.instagram.com/");

        // With checkActivities on, a start for an intent that no activity handles fails, as it
        // would without Instagram installed. Nothing is recorded, and the install dialog appears
        // instead.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        assertNull(clickAndGetStarted(R.id.instagram));
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.install_instagram),
                ((TextView) install.findViewById(android.R.id.message)).getText().toString());
        // Switched back off before the positive click so the Play Store intent can start and be
        // recorded.
        shadowOf(app).checkActivities(false);
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"),
                shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void aPostWithoutCaptionRepostsNoneAndTheNextCaptionShowsAgain() throws Exception {
        download(POST);
        // POST2 has no caption. Its panel hides the caption view, and repost then sends no
        // userContent extra at all.
        download("https://www.instagram.com/p/POST2/");
        assertFalse(main.findViewById(R.id.tv_user_content).isShown());
        assertNull(clickAndGetStarted(R.id.bt_send).getStringExtra("userContent"));
        // Loading a post with a caption afterwards must show the caption view again, so hiding it
        // is not permanent.
        download(POST);
        assertTrue(main.findViewById(R.id.tv_user_content).isShown());
    }

    /**
     * Robolectric decodes no video: the host's media retriever gets the frame it would read from the clip.
     * Glide reads it through a file descriptor, which the host keys by the path it is open on, and asks
     * for no time, which the host looks up as time 1.
     */
    private static void givePreviewFrame(File clip) {
        // Maps a descriptor to the path it is open on. The transform reads FileDescriptor's
        // private int field "fd" by reflection, then resolves the symlink /proc/self/fd/<n>, which
        // relies on Linux's /proc. Any failure is rethrown as IllegalStateException.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                Field number = FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The frame is keyed by the clip's path at time 1, matching how the descriptor and the
        // time are looked up above; the 64 by 64 bitmap is only a size that decodes.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
    }

    /** Types the link, presses download and waits for the answer's toast, which it returns. */
    private String download(String link) throws Exception {
        // Counts toasts before the click so that a toast left from an earlier step is not taken as
        // this link's answer; it waits up to 30 seconds.
        final int before = ShadowToast.shownToastCount();
        ((TextView) main.findViewById(R.id.et_path)).setText(link);
        main.findViewById(R.id.bt_down).performClick();
        assertTrue("no answer for " + link, TestHost.waitFor(() -> ShadowToast.shownToastCount() > before, 30000));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The avatar arrives on its own download; its row points to files/InstStoryUser once it is done. */
    private void waitForAvatar(final String account) throws Exception {
        // The user row's avatar path changes to this files/InstStoryUser path only when the avatar
        // download is finished. The path is relative, so it is joined to getFilesDir to check the
        // file.
        assertTrue(TestHost.waitFor(() -> ("/InstStoryUser/Instagram_profile_" + account + ".png")
                .equals(DownPageFragment.dao.selectUsernameImg(account)), 30000));
        assertTrue(new File(main.getFilesDir() + DownPageFragment.dao.selectUsernameImg(account)).isFile());
    }

    /**
     * Expects exactly one row with the given image path, the file at external storage plus that
     * path, and the account's name on the result panel.
     */
    private void assertOneImageStored(String account, String path) throws Exception {
        waitForAvatar(account);
        List<InstaGramItem> rows = DownPageFragment.dao.selectItemList(account);
        assertEquals(1, rows.size());
        assertEquals(path, rows.get(0).getImgPath());
        assertTrue(new File(ext + path).isFile());
        assertEquals(account, text(R.id.home_username));
    }

    private Intent clickAndGetStarted(int id) {
        main.findViewById(id).performClick();
        TestHost.idle();
        // Returns null when the click started no activity, which tests use to check that nothing
        // opened.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpensInApp(Intent intent, String link) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(link), intent.getData());
        // The intent is pinned to the Instagram app's package instead of being left to any
        // browser.
        assertEquals("com.instagram.android", intent.getPackage());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        // Every notification the tests check is posted under id 1.
        Notification notification = shadowOf(notificationManager()).getNotification(1);
        assertTrue("no notification", notification != null);
        return notification;
    }

    private String str(int id) {
        return main.getString(id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ImageView image(int id) {
        return (ImageView) main.findViewById(id);
    }

    /**
     * Walks the view tree depth first and adds the text of every TextView, each followed by a
     * newline, so a row's texts can be searched as one string.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
