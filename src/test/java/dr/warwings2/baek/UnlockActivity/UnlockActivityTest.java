/*
 * Tests the locked-album screen opened with password=1. A setup step saves one photo for account
 * acc, locks it and writes password.txt with 1234. The tests enter the password by setting the
 * text of the password field and idling the looper, then check the prompt, the album list and the
 * screens opened from it. They cover login, the change-password steps, and unlocking, which moves
 * files back and refreshes the main list.
 */
package dr.warwings2.baek.UnlockActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.R;
import dr.warwings2.baek.TestHost;
import dr.warwings2.baek.base.StaticUtils;
import dr.warwings2.baek.list.fragment.Albums;
import dr.warwings2.baek.down.fragment.DownPageFragment;
import dr.warwings2.baek.list.fragment.ListViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the locked album behind the settings menu (UnlockActivity with password=1). */
@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {

    /** Saves a photo of the account as a download does, then locks the album as the list page does. */
    public static void lockAlbum(Context context, String account) throws Exception {
        // Saves the account's photo the way a download does, so the locking call below has a file
        // and a row to move.
        Albums.save(account, "Name " + account, System.currentTimeMillis(), "photo1.jpg");
        // After this, the photo sits in the hidden folder (checked in the unlock test).
        StaticUtils.imageToLock(context, account);
    }

    private ActivityController<MainActivity> main;

    /** The app with one locked album "acc" and the password 1234 (password.txt, as the set-password screen saves it). */
    private void startWithLockedAlbum() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        lockAlbum(main.get(), "acc");
        // The password is written as plain digits to password.txt in the files directory, where
        // UnlockActivity reads it.
        FileOutputStream out = new FileOutputStream(new File(main.get().getFilesDir(), "password.txt"));
        out.write("1234".getBytes());
        out.close();
    }

    /** UnlockActivity as the menu's "locked album" item opens it. */
    private UnlockActivity openLockedAlbum() {
        // The password=1 extra opens UnlockActivity in login mode for the locked albums.
        return Robolectric.buildActivity(UnlockActivity.class,
                new Intent(main.get(), UnlockActivity.class).putExtra("password", 1)).setup().get();
    }

    private static void type(UnlockActivity unlock, String digits) {
        ((TextView) unlock.findViewById(R.id.password)).setText(digits);
        TestHost.idle();
    }

    private static TextView prompt(UnlockActivity unlock) {
        return (TextView) unlock.findViewById(R.id.tv);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    @Test
    public void loginShowsLockedAlbumsAndOpensTheirGrid() throws Exception {
        startWithLockedAlbum();
        UnlockActivity unlock = openLockedAlbum();

        // A wrong code shows the error prompt in red and leaves the password panel visible.
        type(unlock, "1111");
        assertEquals(unlock.getString(R.string.lock_login_password_error), prompt(unlock).getText().toString());
        assertEquals(Color.RED, prompt(unlock).getCurrentTextColor());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.rl_password).getVisibility());

        // The right code hides the panel and lists one album per locked account, here only acc.
        type(unlock, "1234");
        assertEquals(View.GONE, unlock.findViewById(R.id.rl_password).getVisibility());
        RecyclerView albums = (RecyclerView) unlock.findViewById(R.id.rcy);
        assertEquals(1, albums.getAdapter().getItemCount());
        View row = albums.getChildAt(0);
        assertEquals("Name acc", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // Tapping an album row opens ListViewActivity with the account and the user image path as
        // extras.
        row.findViewById(R.id.ll_imgItem).performClick();
        Intent grid = shadowOf(unlock).getNextStartedActivity();
        assertEquals(ListViewActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("acc", grid.getStringExtra("accountNumber"));
        assertTrue(new File(grid.getStringExtra("userImgPath")).exists());
        // The grid is built from that same intent and shows the name, the account and the one
        // saved photo.
        ListViewActivity album = Robolectric.buildActivity(ListViewActivity.class, grid).setup().get();
        assertEquals("Name acc acc", ((TextView) album.findViewById(R.id.tv_view_username)).getText() + " "
                + ((TextView) album.findViewById(R.id.tv_view_account)).getText());
        assertEquals(64, ((ImageView) album.findViewById(R.id.iv_user_img)).getDrawable().getIntrinsicWidth());
        assertEquals(1, ((RecyclerView) album.findViewById(R.id.rcv)).getAdapter().getItemCount());
    }

    @Test
    public void changePasswordChecksOldAndConfirmation() throws Exception {
        startWithLockedAlbum();
        UnlockActivity unlock = openLockedAlbum();
        // Change password asks for confirmation in a dialog before prompting for the old password.
        unlock.findViewById(R.id.change_password).performClick();
        confirm();
        assertEquals(unlock.getString(R.string.lock_change_old_password), prompt(unlock).getText().toString());

        type(unlock, "9999");
        assertEquals(unlock.getString(R.string.lock_change_old_password_error), prompt(unlock).getText().toString());
        assertEquals(Color.RED, prompt(unlock).getCurrentTextColor());

        type(unlock, "1234");
        assertEquals(unlock.getString(R.string.lock_change_new_password), prompt(unlock).getText().toString());
        type(unlock, "5555");
        assertEquals(unlock.getString(R.string.lock_change_new_confirm_password), prompt(unlock).getText().toString());
        // A confirmation that differs from the new password shows a toast and returns to the
        // new-password step. It does not return to the old-password step.
        type(unlock, "6666");
        assertEquals(unlock.getString(R.string.lock_change_new_confirm_error), ShadowToast.getTextOfLatestToast());
        assertEquals(unlock.getString(R.string.lock_change_new_password), prompt(unlock).getText().toString());

        // The new password is entered and then confirmed, ending on the success view.
        type(unlock, "5555");
        type(unlock, "5555");
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.input_success).getVisibility());
        assertEquals(unlock.getString(R.string.lock_change_success),
                ((TextView) unlock.findViewById(R.id.tv_success_title)).getText().toString());

        // A fresh login rejects the old 1234 and accepts 5555, so the change was saved.
        UnlockActivity later = openLockedAlbum();
        type(later, "1234");
        assertEquals(View.VISIBLE, later.findViewById(R.id.rl_password).getVisibility());
        type(later, "5555");
        assertEquals(View.GONE, later.findViewById(R.id.rl_password).getVisibility());
    }

    @Test
    public void unlockMovesFilesBackAndReturnsToTheList() throws Exception {
        startWithLockedAlbum();
        // After locking, the photo exists only under the hidden folder. Unlocking must reverse
        // that.
        File visible = new File(Environment.getExternalStorageDirectory(), "InstStory/Instagram_acc_photo1.jpg");
        File hidden = new File(Environment.getExternalStorageDirectory(), ".InstStoryDownloadHide/Instagram_acc_photo1.jpg");
        assertTrue(hidden.exists());
        assertFalse(visible.exists());
        UnlockActivity unlock = openLockedAlbum();
        type(unlock, "1234");

        RecyclerView albums = (RecyclerView) unlock.findViewById(R.id.rcy);
        // The row's unlock button asks for confirmation. Confirming moves the file back, clears
        // the locked rows from the database and finishes the screen.
        albums.getChildAt(0).findViewById(R.id.rl_unlock).performClick();
        confirm();
        assertTrue(visible.exists());
        assertFalse(hidden.exists());
        assertTrue(DownPageFragment.dao.selectLockImage().isEmpty());
        assertTrue(unlock.isFinishing());

        // Pausing and resuming MainActivity makes its list reload, and the unlocked photo appears
        // as one row.
        main.pause().resume();
        RecyclerView list = (RecyclerView) main.get().findViewById(R.id.lv_img);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
