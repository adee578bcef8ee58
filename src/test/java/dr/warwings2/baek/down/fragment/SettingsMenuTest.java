/*
 * Checks the settings popup behind iv_setting on a freshly built MainActivity by picking its items
 * by id, as a user would, and then checking each effect. The effects covered are the feedback mail
 * with crash.log attached, the follow link, help scrolling, the rate dialog, the locked-album
 * item, the silent toggle, the theme switch through AnimatorActivity and the rate dialog that
 * opens on the second start. Delayed work on the paused main looper runs only when run(millis)
 * advances its clock, so the timed steps are driven explicitly.
 */
package dr.warwings2.baek.down.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.R;
import dr.warwings2.baek.TestHost;
import dr.warwings2.baek.UnlockActivity.UnlockActivity;
import dr.warwings2.baek.UnlockActivity.UnlockActivityTest;
import dr.warwings2.baek.base.FileUtils;
import dr.warwings2.baek.base.StaticUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the settings menu behind iv_setting on the download page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    /**
     * setup() takes the activity through create, start and resume; idle then drains the tasks
     * these posted.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
        return main;
    }

    /** Opens the menu with iv_setting and returns the list the support PopupMenu shows. */
    private ListView openMenu(MainActivity main) {
        main.findViewById(R.id.iv_setting).performClick();
        TestHost.idle();
        // The popup is read from the application shadow as the most recent popup window, and its
        // content view is the menu's list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    private List<Integer> menuIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((MenuItem) list.getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }

    /** Taps the menu row of the item, as a user would. */
    private void pick(MainActivity main, int itemId) {
        ListView list = openMenu(main);
        // The row position is found from the adapter's item ids, so the tests do not depend on the
        // order of the menu.
        int position = menuIds(list).indexOf(itemId);
        // No row view is needed; performItemClick passes the position and id to the list's click
        // listener.
        list.performItemClick(null, position, position);
        TestHost.idle();
    }

    private boolean silentChecked(MainActivity main) {
        ListView menu = openMenu(main);
        // The menu is opened again for every read, so the check mark reflects the menu as it is
        // built at that moment.
        return ((MenuItem) menu.getAdapter().getItem(menuIds(menu).indexOf(R.id.music))).isChecked();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private void run(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task posted with a
        // delay up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The mail chooser just started: ACTION_SEND to the feedback address with crash.log attached. */
    private void assertMailWithCrashLog(MainActivity main) throws Exception {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(StaticUtils.EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        InputStream in = main.getContentResolver().openInputStream(log);
        // The "\A" delimiter makes the scanner return the whole stream as one token.
        String text = new Scanner(in).useDelimiter("\\A").next();
        in.close();
        assertTrue(text, text.contains("-->settings test"));
    }

    @Test
    public void feedbackFollowHelpAndStars() throws Exception {
        final File log = new File(Environment.getExternalStorageDirectory(), "log/crash/crash.log");
        // Writes a log line first and waits up to 5 seconds for the file to be non-empty, so the
        // attached crash.log has an entry to check. The wait's result is not asserted; the
        // attachment check below fails instead if the line never arrives.
        FileUtils.setLog("settings test");
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return log.length() > 0;
            }
        }, 5000);
        MainActivity main = start();

        pick(main, R.id.feedback);
        assertMailWithCrashLog(main);

        pick(main, R.id.follow);
        Intent follow = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals(StaticUtils.INSTAGRAM_SQUARE_QUICK, follow.getDataString());
        assertEquals(StaticUtils.INSTAGRAM_APP_NAME, follow.getPackage());

        View steps = main.findViewById(R.id.rl_home_step);
        steps.setVisibility(View.GONE); // as a finished download leaves the page
        pick(main, R.id.help);
        assertEquals(View.VISIBLE, steps.getVisibility());
        View scroll = main.findViewById(R.id.sv_scroll);
        run(1000);
        scroll.computeScroll(); // the frame that moves a smooth scroll; Robolectric draws none
        assertTrue(scroll.getScrollY() > 0);

        pick(main, R.id.stars);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The rate dialog's negative button also leads to the feedback mail with the log.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertMailWithCrashLog(main);
    }

    @Test
    public void lockedAlbumItemOnlyWhenAnAlbumIsLocked() throws Exception {
        MainActivity main = start();
        assertFalse(menuIds(openMenu(main)).contains(R.id.hide_album));

        // The item appears only after an album is locked; before that the menu lacks it.
        UnlockActivityTest.lockAlbum(main, "acc");
        assertTrue(menuIds(openMenu(main)).contains(R.id.hide_album));
        pick(main, R.id.hide_album);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), login.getComponent().getClassName());
        // The unlock screen is started with the int extra password set to 1.
        assertEquals(1, login.getIntExtra("password", 0));
    }

    @Test
    public void silentTogglesFileToastAndCheckMark() throws Exception {
        MainActivity main = start();
        File silent = new File(main.getFilesDir(), "silentMode.txt");
        pick(main, R.id.music);
        // The file holds "1" when silent mode is on and "2" after it is switched off again.
        assertEquals("1", read(silent));
        assertEquals(main.getString(R.string.openSilent), ShadowToast.getTextOfLatestToast());
        assertTrue(silentChecked(main));

        pick(main, R.id.music);
        assertEquals("2", read(silent));
        assertEquals(main.getString(R.string.closeSilent), ShadowToast.getTextOfLatestToast());
        assertFalse(silentChecked(main));
    }

    @Test
    public void themeSwitchesThroughAnimatorActivity() throws Exception {
        ImageDownloaderApplication app = (ImageDownloaderApplication) RuntimeEnvironment.getApplication();
        File theme = new File(app.getFilesDir(), "theme.txt");
        // Writes the night value, then runs the application's onCreate again so the theme is read
        // before the activity is built.
        Files.write(theme.toPath(), "1".getBytes());
        app.onCreate();
        MainActivity main = start();
        assertEquals(R.style.MarioTheme_Night, (int) shadowOf(main).callGetThemeResId());

        pick(main, R.id.theme);
        // The pick flips the stored theme to "0" and the static theme id to 0 at once, before any
        // animation.
        assertEquals("0", read(theme));
        assertEquals(0, ImageDownloaderApplication.mThemeId);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_theme).getVisibility());
        // After 500 ms the frame animation is running but nothing has been started. By 2260 ms in
        // total, AnimatorActivity has been started, so the delay falls between the two.
        run(500);
        ImageView themeImage = (ImageView) main.findViewById(R.id.iv_theme);
        assertTrue(((AnimationDrawable) themeImage.getDrawable()).isRunning());
        assertNull(shadowOf(main).getNextStartedActivity());
        run(1760);
        Intent animator = shadowOf(main).getNextStartedActivity();
        assertEquals(AnimatorActivity.class.getName(), animator.getComponent().getClassName());

        // AnimatorActivity finishes within 660 ms and starts MainActivity again, which is then
        // built with the day theme.
        AnimatorActivity animation = Robolectric.buildActivity(AnimatorActivity.class, animator).setup().get();
        run(660);
        assertTrue(animation.isFinishing());
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity day = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(R.style.MarioTheme_Day, (int) shadowOf(day).callGetThemeResId());
    }

    @Test
    public void rateDialogOpensByItselfOnTheSecondStart() throws Exception {
        // assess.txt counts starts. The first start writes "2" and shows no dialog, and the second
        // writes "3" and opens the rate dialog by itself.
        MainActivity first = start();
        run(1000);
        assertEquals("2", read(new File(first.getFilesDir(), "assess.txt")));
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity second = start();
        run(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3", read(new File(second.getFilesDir(), "assess.txt")));
    }
}
