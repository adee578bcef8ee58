/*
 * Test helper that plants albums as the downloader leaves them. It copies sample media from the
 * classpath folder /site/media into the app's folders and adds matching rows through
 * DownPageFragment.dao. It also shows the list tab, lays out its RecyclerView, taps rows and joins
 * view texts. It has only static members and a private constructor.
 */
package dr.warwings2.baek.list.fragment;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.R;
import dr.warwings2.baek.TestHost;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import static org.robolectric.Shadows.shadowOf;

/** Saved albums as the downloader leaves them (files in its folders, rows through ContactInfoDao), and the list. */
public final class Albums {
    /**
     * Every planted row records this post link.
     */
    static final String POST = "https://www.instagram.com/p/POST1/";

    private Albums() {
    }

    /** Avatar in files/InstStoryUser, then a file and row per sample in /InstStory, each newer than the last. */
    public static void save(String account, String name, long time, String... media) {
        // The path is relative to the files directory, and every account gets a copy of the same
        // sample avatar.
        String avatar = "/InstStoryUser/Instagram_profile_" + account + ".png";
        copy("avatar_4242.jpg", new File(RuntimeEnvironment.getApplication().getFilesDir() + avatar));
        // The avatar row is written with the given time and carries 1 where media rows carry 0.
        DownPageFragment.dao.addUserImg(name, account, POST, avatar, 1, 0, 0, time);
        for (String sample : media) {
            String path = "/InstStory/Instagram_" + account + "_" + sample;
            copy(sample, external(path));
            // Samples ending in .mp4 become video rows, and all other samples become image rows.
            if (sample.endsWith(".mp4")) {
                // ++time gives each media row a time one above the last; with time 100 and two
                // samples, the rows get 101 and 102. The link stored is the post link and "Nice
                // day" joined by "@@".
                DownPageFragment.dao.addUserVideo(name, account, POST + "@@Nice day", path, 0, 0, 0, ++time);
            } else {
                DownPageFragment.dao.addUserImg(name, account, POST + "@@Nice day", path, 0, 0, 0, ++time);
            }
        }
    }

    public static File external(String path) {
        // Paths start with "/", so they are appended to the storage directory's path by string
        // concatenation.
        return new File(Environment.getExternalStorageDirectory() + path);
    }

    /** The list tab's rows, laid out. */
    static RecyclerView listPage(MainActivity main) {
        main.findViewById(R.id.rl_tab_list).performClick();
        return layout((RecyclerView) main.findViewById(R.id.lv_img));
    }

    /** Taps list row {@code row}; the grid's intent. */
    static Intent openRow(MainActivity main, int row) {
        listPage(main).getChildAt(row).findViewById(R.id.ll_imgItem).performClick();
        // Returns null if the tap started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Rows exist only after layout. */
    static RecyclerView layout(RecyclerView rv) {
        TestHost.idle();
        // The width comes from the display metrics, and the 4000 pixel height leaves room for
        // several rows to be created.
        int width = rv.getResources().getDisplayMetrics().widthPixels;
        rv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, width, 4000);
        return rv;
    }

    /** The views' texts, joined by spaces. */
    static String texts(View root, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            // A space is added only between texts, never before the first one.
            all.append(all.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return all.toString();
    }

    public static void copy(String sample, File to) {
        // Creates the missing parent folders. Files.copy fails if the target already exists, and
        // that IOException is rethrown unchecked so that callers need no throws clause.
        to.getParentFile().mkdirs();
        try (InputStream in = Albums.class.getResourceAsStream("/site/media/" + sample)) {
            Files.copy(in, to.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
