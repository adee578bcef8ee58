/*
 * Starts MainActivity under Robolectric with and without a theme.txt file. It checks the chosen
 * theme, which page and tab are shown, and a startup pass that renames saved videos whose names
 * run past .mp4 along with their database rows. startWithTheme writes the file and re-runs the
 * application's onCreate before building the activity, so the stored theme is read.
 */
package dr.warwings2.baek;

import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import dr.warwings2.baek.down.fragment.DownPageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start opens the download page with the list tab, in the theme kept in theme.txt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A null theme writes no file, so the app keeps its default. Otherwise the file is written and
     * onCreate is run again so the application reloads mThemeId.
     */
    private MainActivity startWithTheme(String theme) throws Exception {
        ImageDownloaderApplication app = (ImageDownloaderApplication) RuntimeEnvironment.getApplication();
        if (theme != null) {
            FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "theme.txt"));
            out.write(theme.getBytes());
            out.close();
            app.onCreate();
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsInDayThemeWithoutThemeFile() throws Exception {
        MainActivity main = startWithTheme(null);
        // With no file, theme id 0 maps to the day style, and the download page (et_path) is the
        // one shown.
        assertEquals(0, ImageDownloaderApplication.mThemeId);
        assertEquals(R.style.MarioTheme_Day, (int) shadowOf(main).callGetThemeResId());
        assertTrue(main.findViewById(R.id.et_path).isShown());
        assertFalse(main.findViewById(R.id.lv_img).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.iv_list_red).getVisibility());
    }

    @Test
    public void startsInNightThemeFromThemeFile() throws Exception {
        MainActivity main = startWithTheme("1");
        assertEquals(1, ImageDownloaderApplication.mThemeId);
        assertEquals(R.style.MarioTheme_Night, (int) shadowOf(main).callGetThemeResId());
        // The list tab is clicked and the looper idled so the page switch takes effect before
        // visibility is checked.
        main.findViewById(R.id.rl_tab_list).performClick();
        TestHost.idle();
        assertTrue(main.findViewById(R.id.lv_img).isShown());
        assertFalse(main.findViewById(R.id.et_path).isShown());
    }

    @Test
    public void startRenamesSavedVideosCutAfterMp4AndTheirRows() throws Exception {
        startWithTheme(null);
        File saved = new File(Environment.getExternalStorageDirectory(), "InstStory/Instagram_a.com_clip.mp4.tmp");
        // Both the directory and the file must be newly created. A leftover file from an earlier
        // run would fail here.
        assertTrue(saved.getParentFile().mkdirs() && saved.createNewFile());
        // A photo next to the video, created only as another file in the same folder.
        assertTrue(new File(saved.getParentFile(), "Instagram_a_photo.jpg").createNewFile());
        // The database row points at the .tmp name, so the test can check that the rename also
        // updates the row.
        DownPageFragment.dao.addUserVideo("A", "a", "post", "/InstStory/" + saved.getName(), 0, 0, 0, 1);
        // A second start is what runs the rename pass on the file and row created above.
        startWithTheme(null);
        // Polls the looper for up to 5 seconds until the name cut after .mp4 exists as a file.
        assertTrue(TestHost.waitFor(() -> new File(saved.getParentFile(), "Instagram_a.com_clip.mp4").isFile(), 5000));
        assertEquals("/InstStory/Instagram_a.com_clip.mp4", DownPageFragment.dao.selectItemList("a").get(0).getVideoPath());
    }
}
