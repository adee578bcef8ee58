/*
 * Runs a password screen whose behaviour is chosen by passwordMode, read from the integer
 * "password" intent extra. Mode 1 checks an entry against the first line of password.txt, modes
 * 2–4 (started from the change dialog) verify the old password, take a new one and confirm it, and
 * any other value is first-time setup. Every completed entry arrives in inputFinished, which
 * branches on passwordMode, so that field is the shared state that moves the flow forward. A
 * successful setup writes password.txt and calls lockAlbum with the account extra, while a
 * successful change only rewrites the file. A list from DownPageFragment.dao.selectLike() sits
 * alongside, and a text watcher clears red error styling once the field is back to three or fewer
 * characters.
 */
package dr.warwings2.baek.UnlockActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.Pojo.InstaGramItem;
import dr.warwings2.baek.R;
import dr.warwings2.baek.base.StaticUtils;
import dr.warwings2.baek.common.MyView.EditView.PayPsdInputView;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

public class UnlockActivity extends Activity {
    private UnlockItemAdapter adapter;

    private RelativeLayout inputPassword;
    private RelativeLayout inputSuccess;
    private ImageView changePassword;
    private RecyclerView mRecyclerView;
    private PayPsdInputView passwordInputView;
    private RelativeLayout rlPassword;
    private TextView tv;
    /**
     * First setup entry; stays null until the setup branch of inputFinished stores it, and
     * onDifference compares the second entry against it.
     */
    private String OnePassword = null;
    private String TwoPassword = null;
    /**
     * Flow state: 1 login check, 2 verify old password, 3 take new password, 4 confirm it,
     * anything else first-time setup. It is changed by the dialog's positive button and by
     * inputFinished.
     */
    private int passwordMode;
    private TextView tvPasswordTitle;
    private TextView tvPasswordContent;
    private ImageView ivLock;
    private TextView tvSuccessTitle;
    private TextView tvSuccessContent;
    private ImageView lockClose;
    /**
     * Kept between modes 3 and 4 so the confirmation entry can be compared with the new one.
     */
    private String newPassword;
    private String confirmNewPassword;
    /**
     * Passed to StaticUtils.imageToLock when first-time setup succeeds.
     */
    private String account;
    private String repostUser = "/.InstStoryDownloadHide/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        Intent lockIntent = getIntent();
        account = lockIntent.getStringExtra("account");
        // A missing extra defaults to 0, which lands in the setup branch of inputFinished.
        passwordMode = lockIntent.getIntExtra("password", 0);

        // initView must run first: initRcy and initPassword use the view fields it fills and would
        // throw NullPointerException otherwise.
        initView();
        initRcy();
        initPassword();
    }

    /**
     * Focuses the password field and switches to login wording only in mode 1, the only case where
     * the change button is shown. It then wires the change button, the text watcher and the
     * compare listener.
     */
    private void initPassword() {
        changePassword.setVisibility(View.GONE);
        passwordInputView.setFocusable(true);
        passwordInputView.setFocusableInTouchMode(true);
        passwordInputView.requestFocus();
        if (passwordMode == 1) {
            tv.setText(R.string.lock_login_password);
            ivLock.setImageResource(R.mipmap.img_lock_icon_unlock);
            tvPasswordTitle.setText(R.string.lock_login_title);
            tvPasswordContent.setVisibility(View.GONE);
            changePassword.setVisibility(View.VISIBLE);
        }
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogChangePassword(UnlockActivity.this, R.string.locked_album_change_password, R.string.delete_no, R.string.delete_yes);
            }
        });
        passwordInputView.addTextChangedListener(mTextWatcher);
        // inputFinished handles each mode, while onDifference and onEqual act on setup state: the
        // first entry, saving the password and locking.
        passwordInputView.setComparePassword(new PayPsdInputView.onPasswordListener() {
            @Override
            public void onDifference(String oldPsd, String newPsd) {
                // Only shows the red error; the mode and OnePassword stay as they are, so the
                // confirmation can be tried again.
                TwoPassword = newPsd;
                if (!OnePassword.equals(TwoPassword)) {
                    tv.setText(R.string.lock_change_confirm_password_error);
                    tv.setTextColor(Color.RED);
                    passwordInputView.setBottomLinePaint(Color.RED);
                }
            }

            @Override
            public void onEqual(String psd) {
                try {
                    // FileOutputStream truncates the file, so it ends up holding just this
                    // password with no line break; readers take it back with readLine.
                    File passwordFile = new File(UnlockActivity.this.getFilesDir(), "password.txt");
                    FileOutputStream fos = new FileOutputStream(passwordFile);
                    fos.write(psd.getBytes());
                    fos.close();
                    // If the write throws, these UI changes and lockAlbum are skipped and the
                    // input screen stays in place.
                    inputPassword.setVisibility(View.GONE);
                    inputSuccess.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) passwordInputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordInputView.getWindowToken(), 0);
                    lockAlbum();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void inputFinished(String inputPsd) {
                try {
                    if (passwordMode == 1) {
                        File file = new File(MainActivity.mFilesDir, "password.txt");
                        // A missing or empty file makes this branch do nothing, with no message
                        // shown.
                        if (file.exists() && file.length() > 0) {
                            FileInputStream fis = new FileInputStream(file);
                            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                            String storedPassword = br.readLine();
                            br.close();
                            // The whole first line must equal the entry exactly: a stored "1234"
                            // matches the entry "1234" but not "12345".
                            if (storedPassword.equals(inputPsd)) {
                                // A correct login hides the rlPassword layer and the keyboard;
                                // passwordMode stays 1.
                                rlPassword.setVisibility(View.GONE);
                                InputMethodManager imm = (InputMethodManager) passwordInputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(passwordInputView.getWindowToken(), 0);
                            } else {
                                // The red text and underline remain until the watcher sees three
                                // or fewer characters.
                                tv.setText(R.string.lock_login_password_error);
                                tv.setTextColor(Color.RED);
                                passwordInputView.setBottomLinePaint(Color.RED);
                            }
                        }
                    } else if (passwordMode == 2) {
                        File file = new File(MainActivity.mFilesDir, "password.txt");
                        if (file.exists() && file.length() > 0) {
                            FileInputStream fis = new FileInputStream(file);
                            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                            String storedPassword = br.readLine();
                            br.close();
                            if (storedPassword.equals(inputPsd)) {
                                // Clearing before switching to mode 3 means the next completed
                                // entry is taken as the new password.
                                passwordInputView.cleanPsd();
                                tv.setText(R.string.lock_change_new_password);
                                passwordMode = 3;
                            } else {
                                tv.setText(R.string.lock_change_old_password_error);
                                tv.setTextColor(Color.RED);
                                passwordInputView.setBottomLinePaint(Color.RED);
                            }
                        }
                    } else if (passwordMode == 3) {
                        newPassword = inputPsd;
                        tv.setText(R.string.lock_change_new_confirm_password);
                        passwordMode = 4;
                        passwordInputView.cleanPsd();
                    } else if (passwordMode == 4) {
                        // A mismatch returns to mode 3 so both new entries are asked for again. A
                        // match rewrites password.txt and shows the success panel without calling
                        // lockAlbum.
                        confirmNewPassword = inputPsd;
                        if (newPassword.equals(confirmNewPassword)) {
                            File passwordFile = new File(UnlockActivity.this.getFilesDir(), "password.txt");
                            FileOutputStream fos = new FileOutputStream(passwordFile);
                            fos.write(confirmNewPassword.getBytes());
                            fos.close();
                            tvSuccessTitle.setText(R.string.lock_change_success);
                            tvSuccessContent.setVisibility(View.GONE);
                            inputPassword.setVisibility(View.GONE);
                            inputSuccess.setVisibility(View.VISIBLE);
                        } else {

                            Toast.makeText(UnlockActivity.this, R.string.lock_change_new_confirm_error, Toast.LENGTH_SHORT).show();
                            tv.setText(R.string.lock_change_new_password);
                            passwordInputView.cleanPsd();
                            passwordMode = 3;
                        }
                    } else {
                        // Setup mode: each completed entry becomes the view's comparison value and
                        // the field is cleared. Only the first entry is kept in OnePassword, and
                        // the prompt switches to the confirmation text at that point.
                        passwordInputView.setComparePassword(inputPsd);
                        passwordInputView.cleanPsd();
                        if (OnePassword == null) {
                            tv.setText(R.string.lock_change_confirm_password);
                            OnePassword = inputPsd;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The adapter is built even for an empty list but attached only when there are items, so an
     * empty result leaves the RecyclerView without an adapter. The adapter's close callback
     * finishes this activity.
     */
    private void initRcy() {
        List<InstaGramItem> item = DownPageFragment.dao.selectLike();
        String s1 = "值是：" + item;
        adapter = new UnlockItemAdapter(this, item);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (item.size() != 0) {
            mRecyclerView.setAdapter(adapter);
        }
        adapter.setOnClose(new UnlockItemAdapter.closeView() {
            @Override
            public void close() {
                finish();
            }
        });
    }

    /**
     * Looks up every view the other methods use and gives the close and change buttons the shared
     * click style.
     */
    private void initView() {
        TextView titleLockedAlbum = (TextView) findViewById(R.id.title_locked_album);
        titleLockedAlbum.setTypeface(ImageDownloaderApplication.TextFont);
        passwordInputView = (PayPsdInputView) findViewById(R.id.password);
        inputPassword = (RelativeLayout) findViewById(R.id.input_password);
        inputSuccess = (RelativeLayout) findViewById(R.id.input_success);
        changePassword = (ImageView) findViewById(R.id.change_password);
        mRecyclerView = (RecyclerView) findViewById(R.id.rcy);
        tvPasswordTitle = (TextView) findViewById(R.id.tv_password_title);
        tvPasswordContent = (TextView) findViewById(R.id.tv_password_content);
        ivLock = (ImageView) findViewById(R.id.iv_lock);
        tvSuccessTitle = (TextView) findViewById(R.id.tv_success_title);
        tvSuccessContent = (TextView) findViewById(R.id.tv_success_content);
        rlPassword = (RelativeLayout) findViewById(R.id.rl_password);
        lockClose = (ImageView) findViewById(R.id.lock_close);

        lockClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish() so the exit uses R.anim.activity_close with no enter
                // animation.
                overridePendingTransition(0, R.anim.activity_close);
            }
        });
        StaticUtils.setClickStyle(lockClose);
        StaticUtils.setClickStyle(changePassword);
        StaticUtils.returnMethod(this, (ImageButton) findViewById(R.id.history_btn_return));
        tv = (TextView) findViewById(R.id.tv);
    }

    /**
     * unlockStatus is set only when imageToLock returns without throwing; on failure the exception
     * is printed and the flag keeps its earlier value.
     */
    private void lockAlbum() {
        try {
            StaticUtils.imageToLock(this, account);
            ImageDownloaderApplication.unlockStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 输入密码监听类
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Kept so afterTextChanged can check the current length.
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = passwordInputView.getSelectionStart();
            editEnd = passwordInputView.getSelectionEnd();
            // At three characters or fewer the error look is reset: white text and underline, and
            // the prompt text is restored.
            if (temp.length() <= 3) {
                tv.setTextColor(Color.WHITE);
                String title = tv.getText().toString();
                if (title!=null) {
                    // Strips the English and Chinese error markers and surrounding spaces, for
                    // example "Error! Try again" becomes "Try again".
                    title = title.replaceAll("Error!","").trim().replaceAll("錯誤!","").trim();
                    // A prompt still containing "不匹配" or "match" (which also catches "mismatch")
                    // is replaced entirely by the confirm-password prompt.
                    if (title.indexOf("不匹配") != -1) {
                        title = getResources().getText(R.string.lock_confirm_password).toString();
                    }
                    if (title.indexOf("match") != -1) {
                        title = getResources().getText(R.string.lock_confirm_password).toString();
                    }
                }
                tv.setText(title);
                passwordInputView.setBottomLinePaint(Color.WHITE);
            }

        }
    };

    /**
     * Asks before a password change. The negative button only closes the dialog, and the positive
     * one sets mode 2 so the next completed entry is checked as the old password.
     */
    public void AlertDialogChangePassword(Context context, int context_id, int button_no, int button_yes) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(context_id)
                .setNegativeButton(button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton(button_yes, new DialogInterface.OnClickListener() {
                    //输入旧密码
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            passwordMode = 2;
                            tv.setText(R.string.lock_change_old_password);
                            ivLock.setImageResource(R.mipmap.img_lock_icon_change);
                            tvPasswordTitle.setText(R.string.lock_change_tile);
                            tvPasswordContent.setVisibility(View.GONE);
                            tv.setTextColor(Color.WHITE);
                            passwordInputView.setBottomLinePaint(Color.WHITE);
                            // Clearing the field and restoring white styling removes any red login
                            // error left over from mode 1.
                            passwordInputView.cleanPsd();
                            changePassword.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        dialog.show();
        // Styling is applied after show(), since the message view and buttons are looked up from
        // the dialog once it is shown.
        TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);

        tvMsg.setTextSize(16);
        tvMsg.setTextColor(Color.parseColor("#4E4E4E"));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF4081"));

        // 通过反射修改对话框标题样式
        try {
            // Reads the support AlertDialog's private mAlert and its controller's mTitleView by
            // reflection. If a field is not found, the exception is printed and the title keeps
            // its default style. The builder sets no title, so the view may be null, which the
            // check covers.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);

            if (mTitleView != null) {
                mTitleView.setTextSize(16);
                mTitleView.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
