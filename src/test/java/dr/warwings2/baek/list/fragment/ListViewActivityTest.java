/*
 * Robolectric tests of an account's grid screen. openRow starts MainActivity again and builds
 * ListViewActivity from the intent for one list row, keeping both controllers so a test can go
 * back to the list or cycle the grid. delete long-presses a cell to enter selection mode, ticks
 * cells and presses iv_delete, and checks along the way that ticking opens no viewer. Results are
 * read from the grid's children, the intents the activity starts, files on storage and
 * DownPageFragment.dao.
 */
package dr.warwings2.baek.list.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.R;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import static dr.warwings2.baek.list.fragment.Albums.external;
import static dr.warwings2.baek.list.fragment.Albums.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: an account's grid (ListViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class ListViewActivityTest {
    /**
     * The list screen the grid was opened from; resuming it shows the list reloaded.
     */
    private ActivityController<MainActivity> controller;
    private ListViewActivity activity;
    /**
     * Lets a test stop and restart the grid so it reloads its items.
     */
    private ActivityController<ListViewActivity> gridController;

    /**
     * The flags are static, so they are cleared before each test.
     */
    @Before
    public void resetFlags() {
        ListViewActivity.isShow = false;
        ImageDownloaderApplication.listNeedsReload = false;
    }

    private static void start() {
        // Runs before any Albums.save; its activity is dropped because the list shows what was
        // saved only on a later start.
        Robolectric.buildActivity(MainActivity.class).setup(); // makes the dao
    }

    /** From a fresh start, list row {@code row}'s grid. */
    private RecyclerView openRow(int row) {
        // A new MainActivity replaces controller, so a later pause and resume acts on the one that
        // opened this grid.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        gridController = Robolectric.buildActivity(ListViewActivity.class, Albums.openRow(controller.get(), row)).setup();
        activity = gridController.get();
        return grid();
    }

    /** Ann's album; the grid shows the newest first. */
    private RecyclerView openAnn() {
        start();
        // Ann is the only album, so she is row 0; newest first, the cells are clip1, photo2,
        // photo1.
        Albums.save("ann", "Ann", 1000, "photo1.jpg", "photo2.jpg", "clip1.mp4");
        return openRow(0);
    }

    private RecyclerView grid() {
        return Albums.layout((RecyclerView) activity.findViewById(R.id.rcv));
    }

    /** Long press, tick the cells, delete. */
    private void delete(int... cells) {
        // The long press turns on selection mode, shown by iv_delete and the checkboxes becoming
        // visible. The loop then clicks every listed cell, the first included.
        grid().getChildAt(cells[0]).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, grid().getChildAt(0).findViewById(R.id.checkBox).getVisibility());
        for (int cell : cells) {
            grid().getChildAt(cell).performClick();
        }
        // In selection mode a click ticks a cell instead of opening the viewer, so no activity has
        // started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.iv_delete).performClick();
    }

    @Test
    public void gridShowsThreeColumnsOpensTheViewerAndDeletesTickedItemsTheLastWithTheAccount() {
        RecyclerView rv = openAnn(); // clip1, photo2, photo1
        assertEquals("Ann ann", texts(rv.getRootView(), R.id.tv_view_username, R.id.tv_view_account));
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(3, rv.getChildCount());

        // Outside selection mode, cell 1 opens ListShowActivity with the account and position "1"
        // as string extras.
        rv.getChildAt(1).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListShowActivity.class.getName() + " ann 1", show.getComponent().getClassName() + " "
                + show.getStringExtra("accountNumber") + " " + show.getStringExtra("position"));

        // Records the start index of each removal notice the adapter sends.
        final List<Integer> removed = new ArrayList<>();
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed.add(start);
            }
        });
        delete(0, 1);
        // The adapter reports index 1 before index 0.
        assertEquals("[1, 0]", removed.toString()); // each ticked cell once
        // clip1 and photo2 are deleted from storage, photo1 stays, the dao count drops to 1, and
        // leaving selection mode hides iv_delete again.
        assertFalse(external("/InstStory/Instagram_ann_clip1.mp4").exists());
        assertFalse(external("/InstStory/Instagram_ann_photo2.jpg").exists());
        assertTrue(external("/InstStory/Instagram_ann_photo1.jpg").exists());
        assertEquals(1, DownPageFragment.dao.selectImgTotal("ann"));
        assertEquals(1, grid().getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_delete).getVisibility());

        delete(0);
        controller.pause().resume(); // back on the list: Ann's row went with her last item
        // With no albums left, the reloaded list has no rows and shows tv_content.
        assertEquals(0, Albums.layout((RecyclerView) controller.get().findViewById(R.id.lv_img)).getChildCount());
        assertTrue(controller.get().findViewById(R.id.tv_content).isShown());
    }

    @Test
    public void favouritesRowShowsTheLikedItemsOfEveryAccount() {
        start();
        Albums.save("ann", "Ann", 1000, "photo1.jpg");
        Albums.save("bob", "Bob", 2000, "photo2.jpg", "clip1.mp4");
        // Ann's only item and Bob's first-listed item are liked; the favourites row then takes
        // list row 0, and its grid holds both items, from two accounts.
        DownPageFragment.dao.updateLikeStatus(DownPageFragment.dao.selectItemList("ann").get(0).getId(), 1);
        DownPageFragment.dao.updateLikeStatus(DownPageFragment.dao.selectItemList("bob").get(0).getId(), 1);
        RecyclerView rv = openRow(0);
        assertEquals("Inst Story FAVORITES", texts(rv.getRootView(), R.id.tv_view_username, R.id.tv_view_account));
        assertEquals(2, rv.getChildCount());

        rv.getChildAt(1).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        // A favourites cell passes the string "likeStatus" under the likeStatus key in place of an
        // account, with position "1".
        assertEquals("likeStatus 1", show.getStringExtra("likeStatus") + " " + show.getStringExtra("position"));

        DownPageFragment.dao.updateLikeStatus(DownPageFragment.dao.selectItemList("ann").get(0).getId(), 0); // as the viewer unlikes
        // Stopping and restarting the grid makes it reload, so the unliked item drops out.
        gridController.pause().stop().restart().resume();
        assertEquals(1, grid().getChildCount());
    }

    @Test
    public void avatarOpensTheProfileAndFotoCollageOpensTheAppOrItsStore() {
        openAnn();
        // The avatar opens the account's profile page as ACTION_VIEW aimed at the Instagram
        // package.
        activity.findViewById(R.id.iv_user_img).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " com.instagram.android https://www.instagram.com/ann/",
                profile.getAction() + " " + profile.getPackage() + " " + profile.getDataString());

        // With the collage app absent, its button falls back to the app's store page.
        activity.findViewById(R.id.iv_fotocollage).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=mobi.charmer.fotocollage",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // A launcher activity with a MAIN/LAUNCHER filter makes the package manager report the app
        // as installed, and the same click now starts that component.
        ComponentName launcher = new ComponentName("mobi.charmer.fotocollage", "mobi.charmer.fotocollage.Launcher");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(launcher); // installs the app
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
        activity.findViewById(R.id.iv_fotocollage).performClick();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
