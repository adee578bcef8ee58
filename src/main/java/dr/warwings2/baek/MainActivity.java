/*
 * Main screen with two tabs, a download page and a list page, stacked in one container. Switching
 * tabs shows one fragment and hides the other. onCreate publishes the activity, context, files
 * dir, clipboard, package name and screen width through static fields for other classes. The list
 * page hands its adapter back through SendMessageValue. The list is then rebuilt from
 * ListPageFragment.initItems in two cases: when a download reports in through sendContent, or on
 * resume when the unlock flag in ImageDownloaderApplication is set.
 */
package dr.warwings2.baek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import dr.warwings2.baek.common.Theme.ThemeUtil;
import dr.warwings2.baek.down.fragment.DownPageFragment;
import dr.warwings2.baek.downUtils.InstaGram;
import dr.warwings2.baek.list.fragment.ListPageAdapter;
import dr.warwings2.baek.list.fragment.ListPageFragment;

/**
 * 主界面：下载页与列表页两个标签
 */
public class MainActivity extends FragmentActivity implements InstaGram.MyListener, ListPageFragment.CallBackValue {
    @SuppressLint("StaticFieldLeak")
    public static Context mContext;
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    public static String mText;
    public static File mFilesDir;
    public static ClipboardManager myClipboard;
    @SuppressLint("StaticFieldLeak")
    public static RelativeLayout rlTheme;
    @SuppressLint("StaticFieldLeak")
    public static ImageView ivTheme;
    @SuppressLint("StaticFieldLeak")
    public static ImageView mListRed;
    public static String mPackageName;
    public static String mLocalClassName;
    public static int ScreenWidth;
    public static boolean adsStatus = true;

    private DownPageFragment mDownPage;
    private ListPageFragment mListPage;
    private ListPageAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 主题必须在 setContentView 之前设置
        ThemeUtil.setTheme(this, ImageDownloaderApplication.mThemeId);
        super.onCreate(savedInstanceState);
        mContext = this;
        activity = this;
        mFilesDir = getFilesDir();
        myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mPackageName = getPackageName();
        mLocalClassName = getLocalClassName();
        ScreenWidth = getResources().getDisplayMetrics().widthPixels;
        setContentView(R.layout.activity_main);
        rlTheme = (RelativeLayout) findViewById(R.id.rl_theme);
        ivTheme = (ImageView) findViewById(R.id.iv_theme);
        mListRed = (ImageView) findViewById(R.id.iv_list_red);

        // 下载页先创建，列表页用到它的 dao；隐藏放在另一个事务里，否则列表页会先创建
        mDownPage = new DownPageFragment();
        mListPage = new ListPageFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, mDownPage)
                .add(R.id.fl_content, mListPage)
                .commit();
        // Transactions commit asynchronously but run in order, so this hide lands after both adds
        // and the download tab is shown first.
        showPage(mDownPage, mListPage);

        findViewById(R.id.tab_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(mDownPage, mListPage);
            }
        });
        findViewById(R.id.rl_tab_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the list tab clears the red dot on it.
                mListRed.setVisibility(View.GONE);
                showPage(mListPage, mDownPage);
            }
        });
    }

    private void showPage(Fragment show, Fragment hide) {
        // Both fragments stay added, so switching keeps their views and state instead of
        // recreating them.
        getSupportFragmentManager().beginTransaction().show(show).hide(hide).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 专辑加密或解锁后重新加载列表
        if (ImageDownloaderApplication.unlockStatus) {
            reloadList();
            // The flag is reset after reloading, so later resumes skip the reload until something
            // sets it again.
            ImageDownloaderApplication.unlockStatus = false;
        }
    }

    /**
     * 下载完成（可能在子线程回调），在主线程刷新列表
     */
    @Override
    public void sendContent(String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadList();
            }
        });
    }

    private void reloadList() {
        try {
            // The adapter is null until the list page calls SendMessageValue, so a reload before
            // that does nothing.
            if (mListAdapter != null) {
                mListAdapter.update(ListPageFragment.initItems());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SendMessageValue(ListPageAdapter myListAdapter) {
        mListAdapter = myListAdapter;
    }
}
