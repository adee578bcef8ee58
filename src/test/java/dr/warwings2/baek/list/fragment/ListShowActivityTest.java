/*
 * Robolectric tests of the full-screen viewer reached from an account's grid. openGrid saves Ann's
 * album of three items, starts MainActivity again and opens list row 0 as ListViewActivity. tap
 * then clicks a grid cell and builds ListShowActivity from the intent that click started. The
 * viewer is checked through its page counter, its info dialog and the intents its buttons start.
 * listAfterReturn pauses and resumes the kept MainActivity so the list page reloads, which shows
 * like and unlike adding or removing the favourites row.
 */
package dr.warwings2.baek.list.fragment;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.R;
import dr.warwings2.baek.RepostActivity.RepostActivity;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import static dr.warwings2.baek.list.fragment.Albums.external;
import static dr.warwings2.baek.list.fragment.Albums.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the viewer (ListShowActivity). */
@RunWith(RobolectricTestRunner.class)
public class ListShowActivityTest {
    /**
     * Paths relative to external storage, passed to Albums.external to reach the real file.
     */
    private static final String PHOTO2 = "/InstStory/Instagram_ann_photo2.jpg";
    private static final String CLIP1 = "/InstStory/Instagram_ann_clip1.mp4";
    /**
     * Kept so listAfterReturn can resume the same MainActivity whose list the grid was opened
     * from.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void resetFlags() {
        // Both flags are static, so each test resets them and no grid or reload state carries over
        // from an earlier test.
        ListViewActivity.isShow = false;
        ImageDownloaderApplication.listNeedsReload = false;
    }

    /** Ann's album from the list into the grid (clip1, photo2, photo1). */
    private ListViewActivity openGrid() {
        // The first MainActivity has to exist before saving; the second one lists the saved album
        // as row 0. The grid then shows clip1, photo2, photo1, newest first.
        Robolectric.buildActivity(MainActivity.class).setup();
        Albums.save("ann", "Ann", 1000, "photo1.jpg", "photo2.jpg", "clip1.mp4");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return Robolectric.buildActivity(ListViewActivity.class, Albums.openRow(controller.get(), 0)).setup().get();
    }

    /**
     * Cell indices follow the grid order, so cell 1 is photo2; the viewer is built from the exact
     * intent the grid started.
     */
    private static ListShowActivity tap(ListViewActivity grid, int cell) {
        Albums.layout((RecyclerView) grid.findViewById(R.id.rcv)).getChildAt(cell).performClick();
        return Robolectric.buildActivity(ListShowActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    private static String counter(ListShowActivity show) {
        // Current page and total joined by a space, e.g. "2 3" for the second of three items.
        return texts(show.getWindow().getDecorView(), R.id.tv_now, R.id.tv_total);
    }

    private static Intent click(ListShowActivity show, int id) {
        // The returned intent is null when the click started nothing.
        show.findViewById(id).performClick();
        return shadowOf(show).getNextStartedActivity();
    }

    private static String info(ListShowActivity show) {
        // Opens the info dialog and joins file name, pixel size, file size and path with spaces.
        show.findViewById(R.id.history_info).performClick();
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_filename, R.id.tv_pixel, R.id.tv_size, R.id.tv_path);
    }

    /** Back on MainActivity: the list page reloads; its first row and row count. */
    private String listAfterReturn() {
        // Pause then resume is enough for MainActivity to reload its list. The result joins row
        // 0's three texts with the row count, e.g. "Ann ann Downloaded 3 images, 1".
        controller.pause().resume();
        RecyclerView list = Albums.layout((RecyclerView) controller.get().findViewById(R.id.lv_img));
        return texts(list.getChildAt(0), R.id.tv_name, R.id.tv_depict, R.id.tv_downNum) + ", " + list.getChildCount();
    }

    @Test
    public void viewerOpensAtTheTappedItemAndLikeThenUnlikeMovesTheFavouritesRow() {
        // Cell 1 is photo2, so the viewer opens on page 2 of 3.
        ListShowActivity show = tap(openGrid(), 1);
        assertEquals("2 3", counter(show));

        // Liking adds a favourites row ahead of Ann's, for two rows, and photo2 becomes the first
        // item selectItemListByNumber returns.
        show.findViewById(R.id.history_like).performClick();
        assertEquals("Inst Story FAVORITES Liked 1 image, 2", listAfterReturn());
        assertEquals(PHOTO2, DownPageFragment.dao.selectItemListByNumber().get(0).getImgPath());
        // A second click unlikes, the favourites row goes away, and Ann's row is left alone.
        show.findViewById(R.id.history_like).performClick();
        assertEquals("Ann ann Downloaded 3 images, 1", listAfterReturn());
    }

    @Test
    public void aFileGoneFromStorageLeavesTheViewerAndTheButtonsActOnThePageShown() {
        ListViewActivity grid = openGrid();
        // With photo2 deleted from storage, tapping cell 2 (photo1) gives page 2 of 2, and the
        // dao's total for ann drops from 3 to 2.
        external(PHOTO2).delete();
        ListShowActivity show = tap(grid, 2);
        assertEquals("2 2", counter(show));
        assertEquals(2, DownPageFragment.dao.selectImgTotal("ann"));
        // Info and like act on photo1, the page on screen, not on the position the grid passed in.
        assertTrue(info(show).startsWith("Instagram_ann_photo1.jpg 96x120 "));
        show.findViewById(R.id.history_like).performClick();
        assertEquals("/InstStory/Instagram_ann_photo1.jpg", DownPageFragment.dao.selectItemListByNumber().get(0).getImgPath());
    }

    @Test
    public void aFileGoneBeforeTheTappedItemStillOpensTheTappedItem() {
        ListViewActivity grid = openGrid();
        // Deleting clip1, which comes before the tapped photo2, makes the viewer show photo2 as
        // page 1 of 2.
        external(CLIP1).delete();
        ListShowActivity show = tap(grid, 1);
        assertEquals("1 2", counter(show));
        assertTrue(info(show).startsWith("Instagram_ann_photo2.jpg "));
    }

    @Test
    public void aVideoThatCannotBeReadStillLeavesEveryPage() {
        // The shadow retriever throws for clip1's source, yet the adapter still holds all three
        // pages.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(external(CLIP1).getPath()), new IllegalArgumentException());
        ListShowActivity show = tap(openGrid(), 1);
        assertEquals(3, ((ViewPager) show.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void infoDialogShowsNamePixelsSizeAndPathOfAVideoAndAnImage() {
        // Robolectric reads no media: the retriever reports what the platform reads from clip1.mp4.
        ShadowMediaMetadataRetriever.addMetadata(external(CLIP1).getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(external(CLIP1).getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        // Cell 0 is clip1. The dialog gives its size as 2.67KB and photo2's as 296B, and it ends
        // with the full external path.
        ListShowActivity show = tap(openGrid(), 0);
        assertEquals("Instagram_ann_clip1.mp4 64x64 2.67KB " + external(CLIP1), info(show));
        ((ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("Instagram_ann_photo2.jpg 120x96 296B " + external(PHOTO2), info(show));
    }

    @Test
    public void buttonsShareRepostOpenEditAndPlay() {
        ListShowActivity show = tap(openGrid(), 1);
        // Share starts a chooser whose inner intent carries photo2 as a content URI under the
        // app's own authority, not a file path.
        Intent share = click(show, R.id.history_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Uri photo = Uri.parse("content://dr.warwings2.baek/external" + PHOTO2);
        assertEquals(photo, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Repost opens RepostActivity with the account, a caption and the full photo path as
        // string extras.
        Intent repost = click(show, R.id.history_send);
        assertEquals(RepostActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals("ann Nice day " + external(PHOTO2), repost.getStringExtra("accountNumber") + " "
                + repost.getStringExtra("userContent") + " " + repost.getStringExtra("imgPath"));
        // history_skip aims the post link at the Instagram package.
        Intent open = click(show, R.id.history_skip);
        assertEquals("com.instagram.android " + Albums.POST, open.getPackage() + " " + open.getDataString());

        // While activity checks are off, the edit button's intent is simply recorded. With
        // checkActivities(true), only resolvable activities start, so the same click starts
        // nothing and shows rl_squarequick_close instead; its square_quick button leads to the
        // store page.
        assertEquals("club.magicphoto.squarequicknew", click(show, R.id.history_edit).getPackage());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // now only installed apps start
        assertNull(click(show, R.id.history_edit));
        assertEquals(View.VISIBLE, show.findViewById(R.id.rl_squarequick_close).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("https://play.google.com/store/apps/details?id=club.magicphoto.squarequicknew",
                click(show, R.id.square_quick).getDataString());

        ViewPager pager = show.findViewById(R.id.viewPager);
        pager.setCurrentItem(0);
        // The pager's child order need not match page order, so the test takes the child whose
        // video_layout is shown to find clip1's page.
        View page = pager.getChildAt(pager.getChildAt(0).findViewById(R.id.video_layout).isShown() ? 0 : 1);
        // Pressing play makes the VideoView visible and hands it clip1's path.
        page.findViewById(R.id.player).performClick();
        VideoView video = page.findViewById(R.id.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(external(CLIP1).getPath(), shadowOf(video).getVideoPath());
    }
}
