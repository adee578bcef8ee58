/*
 * Runs the download screen. A pasted link is saved to info.txt and the clipboard, matched against
 * link patterns, and handed to an InstaGram downloader on a worker thread. The downloader's
 * DownloadedBack callbacks store the account, item number and progress in fields, then post
 * message codes to the main-thread handler. That handler shows or hides the round progress bar,
 * counts failures, and on success calls backResult, which fills the preview, caption and avatar
 * from ContactInfoDao and posts a notification. A settings popup toggles the silent flag in
 * silentMode.txt and the theme in theme.txt. Share, send, skip and preview-click actions do
 * nothing until a download has set backRes or backAccount.
 */
package dr.warwings2.baek.down.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.Interface.DownloadedBack;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.MyDB.ContactInfoDao;
import dr.warwings2.baek.Pojo.InstaGramItem;
import dr.warwings2.baek.R;
import dr.warwings2.baek.UnlockActivity.UnlockActivity;
import dr.warwings2.baek.base.BaseFragment;
import dr.warwings2.baek.base.DestroyActivity;
import dr.warwings2.baek.base.FileUtils;
import dr.warwings2.baek.base.StaticUtils;
import dr.warwings2.baek.common.BitmapCompress;
import dr.warwings2.baek.common.FunctionUtils;
import dr.warwings2.baek.common.GlideCircleTransform;
import dr.warwings2.baek.downUtils.InstaGram;
import dr.warwings2.baek.list.fragment.ListShowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import mobi.charmer.lib.rate.Feedback;
import mobi.charmer.lib.rate.dialog.RateDialog;

/**
 * The static fields downPath, downButton, dao and interAds are reassigned whenever initView or
 * initAds runs, so other classes that read them see the most recently built instance.
 */
public class DownPageFragment extends BaseFragment {
    /**
     * The download click copies this field's text into MainActivity.mText, writes an accepted link
     * back into it, and recolours it black. dialogShowWifi shows its current text inside the error
     * dialog.
     */
    public static EditText downPath;
    public static ImageView downButton;

    /**
     * baseUtils
     */
    private FunctionUtils mFunctionUtils;

    /**
     * Creates one FunctionUtils on first use and reuses it for every later share, send or skip
     * click.
     */
    private FunctionUtils getFunctionUtils() {
        if (mFunctionUtils == null) {
            mFunctionUtils = new FunctionUtils();
        }
        return mFunctionUtils;
    }

    /**
     * Created lazily by sendEmptyMessageDelayed and used only for the theme-switch animation
     * sequence (codes 513 and 514). It is separate from the public handler that serves download
     * messages.
     */
    private InternalHandler mHandler;

    private ImageView bt_send;
    private ImageView mBt_skip;
    private ImageView bt_share;
    private ImageView mIvSetting;

    public ImageView mIv_icon;
    public ImageView mHome_img;
    public TextView mHome_username;
    public ImageView mHome_userimg;
    public LinearLayout mRl_sss;
    public LinearLayout mRlHomeUser;
    public RelativeLayout mRlHomeImg;
    public RelativeLayout mRlHomeStep;
    public static ContactInfoDao dao;
    public ProgressBar mPbRound;
    public RelativeLayout rl_user_text;

    /**
     * Codes for the public handler. Download threads post them from background threads, so each
     * view change runs on the thread that built the handler instead of the worker.
     */
    private static final int OPEN_PB = 0;
    private static final int CLOSE_PB = 1;
    private static final int OPEN_DOWNLOADED = 2;
    private static final int SROLLVIEW_INDEX = 3;
    private static final int ERROR_CLOSE_PB = 4;
    private static final int PROGRESSBAR_UPDATE_MAX = 5;
    private static final int PROGRESSBAR_UPDATE_PROGREE = 6;
    private static final int PARSING_ERROR = 7;
    private static final int GET_ERROR = 8;
    private static final int GET_NO_EXISTS = 9;

    /**
     * Written by onDownloadMax and onDownloadProgress on the download thread, each just before the
     * matching PROGRESSBAR_UPDATE message is sent.
     */
    private int main_max = 0;
    private int main_progress = 0;
    /**
     * Item number reported by the last finished download. It is sent as the "number" extra to
     * ListShowActivity and parsed with Integer.valueOf in backResult, so it must hold digits.
     */
    private String backDownNumber;
    public TextView tv_user_content;
    public TextView tv_user_content_test;
    /**
     * True while the caption is expanded to its full measured line count, false while it is
     * clipped to two lines. Clicking tv_user_content flips it.
     */
    public static boolean testStatus = false;
    /**
     * Account name from the last onDownloaded callback, written on the download thread before
     * OPEN_DOWNLOADED is posted. While it is null, the preview click opens nothing.
     */
    private String backAccount;
    /**
     * Local path of the first file of the last download, set by backResult. Its extension selects
     * image or video handling, and a non-null value enables share, send and skip.
     */
    private String backRes;

    private ScrollView mSrollView;
    /**
     * Scroll distance used by SROLLVIEW_INDEX, set by initStep to the preview height plus 70 px so
     * the help steps below the preview come into view.
     */
    private int mSkipHeight;

    /**
     * View
     */
    @Override
    public View initView() {
        // Binds every view before any listener is wired. The result panels stay hidden until
        // backResult reveals them after a successful download.
        View v = View.inflate(mContext, R.layout.down_fragment, null);
        TextView title = (TextView) v.findViewById(R.id.title_download);
        title.setTypeface(ImageDownloaderApplication.TextFont);
        downPath = (EditText) v.findViewById(R.id.et_path);
        downPath.setTypeface(ImageDownloaderApplication.TextFont);
        downButton = (ImageView) v.findViewById(R.id.bt_down);
        mIvSetting = (ImageView) v.findViewById(R.id.iv_setting);
        rl_user_text = (RelativeLayout) v.findViewById(R.id.rl_user_text);
        tv_user_content_test = (TextView) v.findViewById(R.id.tv_user_content_test);
        tv_user_content = (TextView) v.findViewById(R.id.tv_user_content);
        tv_user_content.setTypeface(ImageDownloaderApplication.TextFont);
        mRl_sss = (LinearLayout) v.findViewById(R.id.rl_sss);
        mRl_sss.setVisibility(View.GONE);
        bt_share = (ImageView) v.findViewById(R.id.bt_share);
        bt_send = (ImageView) v.findViewById(R.id.bt_send);
        mBt_skip = (ImageView) v.findViewById(R.id.bt_skip);
        // The skip button is hidden below KitKat, so its click handler can only fire on KitKat and
        // later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mBt_skip.setVisibility(View.GONE);
        }
        mIv_icon = (ImageView) v.findViewById(R.id.iv_icon);
        mSrollView = (ScrollView) v.findViewById(R.id.sv_scroll);

        mHome_username = (TextView) v.findViewById(R.id.home_username);
        mHome_userimg = (ImageView) v.findViewById(R.id.home_userimg);
        mHome_img = (ImageView) v.findViewById(R.id.home_img);
        mRlHomeStep = (RelativeLayout) v.findViewById(R.id.rl_home_step);
        RelativeLayout rlHomeBottom = new RelativeLayout(getActivity());
        mIv_step1 = (ImageView) v.findViewById(R.id.iv_dowb_step1);
        mIv_step2 = (ImageView) v.findViewById(R.id.iv_dowb_step2);
        mRlHomeImg = (RelativeLayout) v.findViewById(R.id.rl_home_img);
        mRlHomeUser = (LinearLayout) v.findViewById(R.id.rl_home_user);
        // The preview image and user row start hidden. backResult makes them visible and hides the
        // help steps.
        mRlHomeImg.setVisibility(View.GONE);
        mRlHomeUser.setVisibility(View.GONE);
        mPbRound = (ProgressBar) v.findViewById(R.id.pb_round);
        // A fresh DAO is stored in the static field. The rename thread below and every click
        // handler read it from there.
        dao = new ContactInfoDao();
        // Order matters. initStep loads images into mIv_step1/2 and resizes mHome_img, so those
        // must already be bound. initButton wires listeners on views bound above. initStare then
        // schedules the launch counter one second later.
        initStep();
        initButton(v);
        initStare();

        // 重命名视频文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Scans the InstStory folder on external storage off the main thread. Any
                    // exception, including the one raised when the folder is absent and list()
                    // gives null, is printed and ends the scan without touching other files.
                    File file = new File(Environment.getExternalStorageDirectory() + "/InstStory");
                    String[] files = file.list();
                    String filess = Arrays.toString(files);
                    // The rename pass runs only when the folder holds two or more entries, and
                    // only names containing both ".com" and "mp4" are changed.
                    if (files.length > 1) {
                        for (int i = 0; i < files.length; i++) {
                            String fileName = files[i];
                            if (fileName.contains(".com") && fileName.contains("mp4")) {
                                File oldFile = new File(Environment.getExternalStorageDirectory() + "/InstStory/" + fileName);
                                // Cuts the name at its first "mp4" and re-appends "mp4", so
                                // "a.com_x.mp4.tmp" becomes "a.com_x.mp4". Names without "mp4"
                                // are left as they are.
                                String nameBeforeMp4 = fileName.substring(0, fileName.indexOf("mp4"));
                                if (dao != null) {
                                    // The DB row is found by the path relative to external storage
                                    // ("/InstStory/" plus the old name). That row is pointed at
                                    // the trimmed name before the file itself is renamed.
                                    int itemId = dao.selectItemForVideo("/InstStory/" + fileName);
                                    dao.updateItemForVideo(itemId, "/InstStory/" + nameBeforeMp4 + "mp4");
                                    oldFile.renameTo(new File(Environment.getExternalStorageDirectory() + "/InstStory/" + nameBeforeMp4 + "mp4"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        //广告加载
        AdView download_ad = (AdView) v.findViewById(R.id.iv_ad);
        // Requests a banner ad for the view in the layout. The interstitial is configured
        // separately in initAds.
        AdRequest request = new AdRequest.Builder().build();
        download_ad.loadAd(request);
        return v;
    }

    private void initButton(View v) {
        // Opens the profile URL in the app named by StaticUtils.INSTAGRAM_APP_NAME. If that start
        // throws, it tries the package's launch intent. If that also throws, it shows a dialog
        // whose positive button opens StaticUtils.GOOGLE_INSTAGRAM.
        ImageView instagram = (ImageView) v.findViewById(R.id.instagram);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    StaticUtils.toFabric(StaticUtils.EXPECTD, "click skip Instagram");
                    Uri uri = Uri.parse(StaticUtils.INSTAGRAM_PATH);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.setPackage(StaticUtils.INSTAGRAM_APP_NAME);
                    mContext.startActivity(it);
                } catch (Exception e) {
                    try {
                        Intent intent = MainActivity.mContext.getPackageManager().getLaunchIntentForPackage(StaticUtils.INSTAGRAM_APP_NAME);
                        mContext.startActivity(intent);
                    } catch (Exception e1) {
                        AlertDialog(R.string.instagram_not_installed, R.string.install_instagram, R.string.instagram_close, R.string.instagram_install, StaticUtils.GOOGLE_INSTAGRAM);
                    }
                }
            }
        });
        tv_user_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_user_content_test holds the same caption and is used only to measure how many
                // lines the full text needs. Each click alternates between that count and two
                // lines.
                if (tv_user_content_test.getText() != null && tv_user_content_test.getText() != "") {
                    if (testStatus) {
                        tv_user_content.setLines(2);
                        testStatus = false;
                    } else {
                        int lineCount = tv_user_content_test.getLineCount();
                        tv_user_content.setLines(lineCount);
                        testStatus = true;
                    }
                }
            }
        });
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is published to MainActivity.mText first because the branches below
                // read it from there. It is also written to info.txt in the app files dir and set
                // as the clipboard text. A failure while saving is printed and the download still
                // proceeds.
                MainActivity.mText = downPath.getText().toString();
                FileUtils.setNewline();
                // Shows the interstitial only if it has already loaded and MainActivity.adsStatus
                // is true. Otherwise the click goes straight on.
                showAds();
                downPath.setTextColor(Color.BLACK);
                try {
                    File followFile = new File(MainActivity.mFilesDir,
                            "info.txt");
                    FileOutputStream followStream = new FileOutputStream(
                            followFile);
                    followStream.write(MainActivity.mText.getBytes());
                    followStream.close();
                    //记录剪切板
                    ClipData myClip = ClipData.newPlainText("Label", MainActivity.mText);
                    MainActivity.myClipboard.setPrimaryClip(myClip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The first matching test wins, so IGTV detection runs before the
                // "instagram.com/s/", profile, stories, generic and private tests. Links
                // containing "/s/" or "com/stories" both use downloadImgS. "source=ig_profile" and
                // private links both use downloadImgSource. Each branch resets
                // InstaGram.mDownloadNumber to 0 before its thread starts.
                if (StaticUtils.goToDownloadIGTV(MainActivity.mText)) {
                    downPath.setText(MainActivity.mText);
                    InstaGram.mDownloadNumber = 0;
                    FileUtils.setLog("下载页面-进入IGTV方法");
                    downloadIG(MainActivity.mText);
                } else if (MainActivity.mText.contains("instagram.com/s/")) {
                    downPath.setText(MainActivity.mText);
                    InstaGram.mDownloadNumber = 0;
                    FileUtils.setLog("下载页面-进入推送方法");
                    downloadImgS(MainActivity.mText);
                } else if (MainActivity.mText.contains("source=ig_profile")) {
                    downPath.setText(MainActivity.mText);
                    InstaGram.mDownloadNumber = 0;
                    FileUtils.setLog("下载页面-进入个人主页方法");
                    downloadImgSource(MainActivity.mText);
                } else if(MainActivity.mText.contains("com/stories")){
                    downPath.setText(MainActivity.mText);
                    FileUtils.setLog("下载页面-进入网页方法");
                    InstaGram.mDownloadNumber = 0;
                    downloadImgS(MainActivity.mText);
                } else if (StaticUtils.goToDownload(MainActivity.mText) == true) {
                    downPath.setText(MainActivity.mText);
                    InstaGram.mDownloadNumber = 0;
                    FileUtils.setLog("下载页面-进入Instagram方法");
                    downloadInstagram(MainActivity.mText);
                } else if (StaticUtils.goToDownloadPrivate(MainActivity.mText)) {
                    downPath.setText(MainActivity.mText);
                    InstaGram.mDownloadNumber = 0;
                    FileUtils.setLog("下载页面-进入个人主页方法");
                    downloadImgSource(MainActivity.mText);
                } else {
                    downPath.setTextColor(getResources().getColor(R.color.black));
                    handler.sendEmptyMessage(CLOSE_PB);
                    Toast.makeText(mContext, R.string.no_is, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mRlHomeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 设置意图链接
                    String username = mHome_username.getText().toString().trim();
                    String url = StaticUtils.INSTAGRAM_PATH + username;
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.setPackage(StaticUtils.INSTAGRAM_APP_NAME);
                    MainActivity.mContext.startActivity(it);
                    // 链接到指定的应用 进入详情界面执行后续操作
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mHome_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // backAccount stays null until the first download completes, so earlier taps on
                // the preview do nothing. ListShowActivity receives both the account and the item
                // number.
                if (backAccount != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ListShowActivity.class);
                    intent.putExtra("accountNumber", backAccount);
                    intent.putExtra("number", backDownNumber);
                    mContext.startActivity(intent);
                }
            }
        });

        mBt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String skip_path = downPath.getText().toString();
                // The text currently in the input box is passed on, not the last downloaded link.
                // A later edit to the box therefore changes what skipToInstagram receives.
                if (backRes != null) {
                    getFunctionUtils().skipToInstagram(mContext, skip_path);
                }
            }
        });
        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //                 分享
                if (backRes != null) {
                    // Shares the first item the DAO lists for the account. The image path is used
                    // when present, otherwise the video path. An empty list does nothing.
                    List<InstaGramItem> instaGramItems = dao.selectItemList(backAccount);
                    if (instaGramItems.size() > 0) {
                        if (instaGramItems.get(0).getImgPath() != null) {
                            getFunctionUtils().shareImageToAll(mContext, StaticUtils.subUrl(instaGramItems.get(0).getImgPath()));
                        } else {
                            getFunctionUtils().shareVideoToAll(mContext, StaticUtils.subUrl(instaGramItems.get(0).getVideoPath()));
                        }
                    }
                }
            }
        });
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //                 传输
                try {
                    // With a caption stored in evaluate, the four-argument send overloads pass it
                    // along; without one, the three-argument overloads are used. Both paths need
                    // backRes set. Any exception is printed.
                    List<InstaGramItem> instaGramItems = dao.selectItemList(backAccount);
                    if (instaGramItems.size() > 0) {
                        InstaGramItem instaGramItem = instaGramItems.get(0);
                        if (evaluate != null) {
                            if (backRes != null) {
                                if (instaGramItem.getImgPath() != null) {
                                    getFunctionUtils().sendImageToInstagram(mContext, StaticUtils.subUrl(instaGramItem.getImgPath()), backAccount, evaluate);
                                } else {
                                    getFunctionUtils().sendVideoToInstagram(mContext, StaticUtils.subUrl(instaGramItem.getVideoPath()), backAccount, evaluate);
                                }
                            }
                        } else {
                            if (backRes != null) {
                                if (instaGramItem.getImgPath() != null) {
                                    getFunctionUtils().sendImageToInstagram(mContext, StaticUtils.subUrl(instaGramItem.getImgPath()), backAccount);
                                } else {
                                    getFunctionUtils().sendVideoToInstagram(mContext, StaticUtils.subUrl(instaGramItem.getVideoPath()), backAccount);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mIvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The night-styled wrapper is built once and reused. It is passed to the popup
                // only when ImageDownloaderApplication.mThemeId is 1.
                if (wrapper == null) {
                    wrapper = new ContextThemeWrapper(MainActivity.mContext, R.style.PopupMenuStyle_night);
                }
                // The menu with the locked-album entry is offered only when dao.selectLockImage
                // returns at least one item. Otherwise the no-lock menu is shown.
                List<InstaGramItem> instaGramItems = dao.selectLockImage();
                if (instaGramItems.size() > 0) {
                    if (ImageDownloaderApplication.mThemeId == 1) {
                        showPopupMenu(wrapper, v);
                    } else {
                        showPopupMenu(MainActivity.mContext, v);
                    }
                } else {
                    if (ImageDownloaderApplication.mThemeId == 1) {
                        showPopupMenuNoLock(wrapper, v);
                    } else {
                        showPopupMenuNoLock(MainActivity.mContext, v);
                    }
                }

            }
        });
        // initAds must run before loadAds, which calls loadAd on the interAds instance that
        // initAds creates.
        initAds();
        loadAds();
    }

    private ImageView mIv_step1;
    private ImageView mIv_step2;
    /**
     * Menu item whose checkmark mirrors the silent flag. Both popup builders set it from
     * silentMode.txt before showing.
     */
    private int checkedItemId = R.id.music;
    private Context wrapper = null;

    /**
     * 打开加密相册解锁界面
     */
    private void clickUnlockActivity() {
        // Opens the locked-album unlock screen with the "password" extra set to 1.
        Intent lockIntent = new Intent();
        lockIntent.setClass(mContext, UnlockActivity.class);
        lockIntent.putExtra("password", 1);
        startActivity(lockIntent);
    }

    /**
     * 给5星好评转接FEEDBACK
     */
    private void clickStart() {
        // Shows the rate dialog in Like mode. If the user picks feedback, the callback opens the
        // same mail chooser as the settings entry.
        Feedback fb = new Feedback() {
            @Override
            public void startFeedback() {
                toMailFeedback();
            }
        };
        RateDialog rd = new RateDialog(mContext, RateDialog.Mode.Like, fb);
        rd.show();
    }

    /**
     * 主题切换功能
     */
    private void clickTheme() {
        // The first line of theme.txt only signals whether a theme was saved before. With none
        // saved, mThemeId becomes 1. Otherwise the in-memory id flips: 0 becomes 1 and any other
        // value becomes 0. The new id is written back, the theme overlay is shown, and code 513 is
        // queued after 500 ms to start the animation.
        try {
            FileInputStream inp = null;
            BufferedReader br = null;
            String status = null;
            File followFile = new File(MainActivity.mFilesDir, "theme.txt");
            if (followFile.exists()
                    && followFile.length() > 0) {// 若文件存在则读取保存的主题状态
                inp = new FileInputStream(followFile);
                br = new BufferedReader(new InputStreamReader(inp));
                status = br.readLine();
            }
            // The streams are closed only when the file was opened, so a missing or empty file
            // skips the close calls.
            if (inp != null) {
                inp.close();
                br.close();
            }
            if (status == null) {
                ImageDownloaderApplication.mThemeId = 1;
            } else {
                if (ImageDownloaderApplication.mThemeId == 0) {
                    ImageDownloaderApplication.mThemeId = 1;
                } else {
                    ImageDownloaderApplication.mThemeId = 0;
                }
            }
            followFile = new File(MainActivity.mFilesDir, "theme.txt");
            FileOutputStream followStream = new FileOutputStream(followFile);
            String name = String.valueOf(ImageDownloaderApplication.mThemeId);
            followStream.write(name.getBytes());
            followStream.close();
            Log.i("psd:", name);
            MainActivity.rlTheme.setVisibility(View.VISIBLE);
            sendEmptyMessageDelayed(513, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 静默功能
     */
    private void clickSilent(Context context) {
        // silentMode.txt holds "1" while silent. A stored "1" becomes "2" with the closeSilent
        // toast. Any other value, including "2", becomes "1" with the openSilent toast. A missing
        // or empty file counts as not silent and is created with "1".
        try {
            File fileTime = new File(MainActivity.mFilesDir, "silentMode.txt");
            if (fileTime.exists() && fileTime.length() > 0) {
                FileInputStream fps = new FileInputStream(fileTime);
                InputStreamReader inputStreamReader = new InputStreamReader(fps);
                BufferedReader bufferedReader = new BufferedReader(
                        inputStreamReader);
                String s = bufferedReader.readLine();
                bufferedReader.close();
                if ("1".equals(s)) {
                    s = "2";
                    Toast.makeText(context, R.string.closeSilent,
                            Toast.LENGTH_SHORT).show();
                    File followFile = new File(MainActivity.mFilesDir,
                            "silentMode.txt");
                    FileOutputStream followStream = new FileOutputStream(
                            followFile);
                    followStream.write(s.getBytes());
                    followStream.close();
                } else {
                    s = "1";
                    Toast.makeText(context, R.string.openSilent,
                            Toast.LENGTH_SHORT).show();
                    File followFile = new File(MainActivity.mFilesDir,
                            "silentMode.txt");
                    FileOutputStream followStream = new FileOutputStream(
                            followFile);
                    followStream.write(s.getBytes());
                    followStream.close();
                }
            } else {
                String s = "1";
                Toast.makeText(context, R.string.openSilent, Toast.LENGTH_SHORT)
                        .show();
                File followFile = new File(MainActivity.mFilesDir,
                        "silentMode.txt");
                FileOutputStream followStream = new FileOutputStream(followFile);
                followStream.write(s.getBytes());
                followStream.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开关注页面
     */
    private void clickFollow() {
        // Tries StaticUtils.INSTAGRAM_SQUARE_QUICK in the app package first. If that start throws,
        // the same URI goes to any app that handles it.
        try {
            String url = StaticUtils.INSTAGRAM_SQUARE_QUICK;
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setPackage(StaticUtils.INSTAGRAM_APP_NAME);
            mContext.startActivity(it);
        } catch (Exception e) {
            Uri uri = Uri.parse(StaticUtils.INSTAGRAM_SQUARE_QUICK);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * 帮助页面
     */
    private void clickHelp() {
        // Reveals the help steps and queues the SROLLVIEW_INDEX scroll instead of scrolling
        // inline, so it runs after this menu callback returns.
        mRlHomeStep.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(SROLLVIEW_INDEX);
    }

    /**
     * 邮箱反馈
     */
    public void toMailFeedback() {
        // Builds an ACTION_SEND with StaticUtils.EMAIL, StaticUtils.EMAIL_SUBJECT, an empty body
        // and crash.log under external storage. The log is attached through a FileProvider URI
        // whose authority is the package name. Any exception is printed and no chooser appears.
        try {
            Intent data = new Intent(Intent.ACTION_SEND);
            data.setType("application/octet-stream");
            data.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{StaticUtils.EMAIL});
            data.putExtra(Intent.EXTRA_SUBJECT, StaticUtils.EMAIL_SUBJECT);
            data.putExtra(Intent.EXTRA_TEXT, "");
            File file = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/log/crash/crash.log");
            Uri uri = FileProvider.getUriForFile(mContext, MainActivity.mContext.getPackageName(), file);
            data.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(data, "EMail"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates InternalHandler on first use, on the calling thread's looper, then queues the code
     * after the delay in milliseconds.
     */
    private void sendEmptyMessageDelayed(int what, long delay) {
        if (mHandler == null) {
            mHandler = new InternalHandler();
        }
        mHandler.sendEmptyMessageDelayed(what, delay);
    }

    /**
     * 设置菜单（含加密相册）
     */
    @SuppressLint("RestrictedApi")
    private void showPopupMenu(final Context context, View ancher) {
        // Inflates the full menu including hide_album. The music item's checkmark is set from
        // silentMode.txt: "1" checks it, and any other value or a missing or empty file unchecks
        // it. The context argument is also used for clickSilent's toasts.
        try {
            PopupMenu popupMenu = new PopupMenu(context, ancher, Gravity.RIGHT);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            File fileTime = new File(MainActivity.mFilesDir, "silentMode.txt");
            if (fileTime.exists() && fileTime.length() > 0) {
                FileInputStream fps = new FileInputStream(fileTime);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fps));
                String s = bufferedReader.readLine();
                bufferedReader.close();
                if ("1".equals(s)) {
                    popupMenu.getMenu().findItem(checkedItemId).setChecked(true);
                } else {
                    popupMenu.getMenu().findItem(checkedItemId).setChecked(false);
                }
            } else {
                popupMenu.getMenu().findItem(checkedItemId).setChecked(false);
            }
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                }
            });
            // Every selection first logs a generic "Setting" event. The music and theme entries
            // send no event of their own. Returning true marks each click as handled.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting");
                    switch (item.getItemId()) {
                        case R.id.feedback:
                            StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting feedback");
                            toMailFeedback();
                            break;
                        case R.id.follow:
                            StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting follow");
                            clickFollow();
                            break;
                        case R.id.help:
                            StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting help");
                            clickHelp();
                            break;
                        case R.id.hide_album:
                            StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting Locked Album");
                            clickUnlockActivity();
                            break;
                        case R.id.music:
                            clickSilent(context);
                            break;
                        case R.id.stars:
                            StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting Stars");
                            clickStart();
                            break;
                        case R.id.theme:
                            clickTheme();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            // 通过反射强制显示菜单图标
            try {
                // Reads the private mPopup field of the support PopupMenu to force icons on. If
                // the field is absent or unreadable, the error is printed and the menu still
                // shows, without forced icons.
                Field field = popupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                MenuPopupHelper helper = (MenuPopupHelper) field.get(popupMenu);
                helper.setForceShowIcon(true);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置菜单（无加密相册）
     */
    @SuppressLint("RestrictedApi")
    private void showPopupMenuNoLock(final Context context, View ancher) {
        // Works like showPopupMenu, but inflates menu_popup_no_lock, whose handler has no
        // hide_album case.
        try {
            PopupMenu popupMenu = new PopupMenu(context, ancher, Gravity.RIGHT);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup_no_lock, popupMenu.getMenu());
            File fileTime = new File(MainActivity.mFilesDir, "silentMode.txt");
            if (fileTime.exists() && fileTime.length() > 0) {
                FileInputStream fps = new FileInputStream(fileTime);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fps));
                String s = bufferedReader.readLine();
                bufferedReader.close();
                if ("1".equals(s)) {
                    popupMenu.getMenu().findItem(checkedItemId).setChecked(true);
                } else {
                    popupMenu.getMenu().findItem(checkedItemId).setChecked(false);
                }
            } else {
                popupMenu.getMenu().findItem(checkedItemId).setChecked(false);
            }
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                }
            });
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting");
                    switch (item.getItemId()) {
                        case R.id.feedback:
                            StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting feedback");
                            toMailFeedback();
                            break;
                        case R.id.follow:
                            StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting follow");
                            clickFollow();
                            break;
                        case R.id.help:
                            StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting help");
                            clickHelp();
                            break;
                        case R.id.music:
                            clickSilent(context);
                            break;
                        case R.id.stars:
                            StaticUtils.toFabric(StaticUtils.EVENT_NAME, "Setting Stars");
                            clickStart();
                            break;
                        case R.id.theme:
                            clickTheme();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            // 通过反射强制显示菜单图标
            try {
                Field field = popupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                MenuPopupHelper helper = (MenuPopupHelper) field.get(popupMenu);
                helper.setForceShowIcon(true);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延时统计启动次数，第二次时弹出评分对话框
     */
    private void initStare() {
        // Runs one second after the view is built. It reads a counter from assess.txt, taking 1
        // when the file is missing or empty. Below 2 the counter is increased by one. At exactly 2
        // the rating dialog shows and 3 is stored. At 3 or more nothing changes, so the dialog
        // appears on the run that finds 2. A non-numeric value makes Integer.valueOf throw, and
        // the error is printed.
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String status = null;
                try {
                    File fileTime = new File(MainActivity.mFilesDir, "assess.txt");
                    if (fileTime.exists() && fileTime.length() > 0) {
                        FileInputStream fps = new FileInputStream(fileTime);
                        InputStreamReader inputStreamReader = new InputStreamReader(fps);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        status = bufferedReader.readLine();
                        bufferedReader.close();
                    }
                    if (status == null) {
                        status = "1";
                    }
                    Integer indexInt = Integer.valueOf(status);
                    // indexInt is unboxed for the comparison, so this tests the numeric value
                    // rather than the Integer instance.
                    if (indexInt == 2) {
                        Feedback fb = new Feedback() {
                            @Override
                            public void startFeedback() {
                                toMailFeedback();
                            }
                        };
                        RateDialog rd = new RateDialog(mContext, RateDialog.Mode.Like, fb);
                        rd.show();
                        File followFile = new File(MainActivity.mFilesDir, "assess.txt");
                        FileOutputStream followStream = new FileOutputStream(
                                followFile);
                        followStream.write(Integer.valueOf(indexInt + 1).toString().getBytes());
                        followStream.close();
                    } else if (indexInt < 2) {
                        File followFile = new File(MainActivity.mFilesDir, "assess.txt");
                        FileOutputStream followStream = new FileOutputStream(followFile);
                        followStream.write(Integer.valueOf(indexInt + 1).toString().getBytes());
                        followStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000L);
    }

    /**
     * 初始化帮助步骤图片与尺寸
     */
    private void initStep() {
        // When ImageDownloaderApplication.countryCode is "ID", the help steps use the step1_id and
        // step2_id drawables. Any other code, or null, uses the default pair.
        if ("ID".equals(ImageDownloaderApplication.countryCode)) {
            Glide.with(mContext).load(R.drawable.step1_id)
                    .into(mIv_step1);
            Glide.with(mContext).load(R.drawable.step2_id)
                    .into(mIv_step2);
        } else {
            Glide.with(mContext).load(R.drawable.step1)
                    .into(mIv_step1);
            Glide.with(mContext).load(R.drawable.step2)
                    .into(mIv_step2);
        }
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Multiplying before dividing keeps the percentage exact; 94 / 100 alone would be 0 in
        // integer maths. On a 1080 px screen: preview 1015x1015, step images 972 wide with heights
        // 1042 (×1.073) and 1141 (×1.174), and mSkipHeight 1085.
        int perWidth = screenWidth * 94 / 100;
        int perHeight = perWidth;
        ViewGroup.LayoutParams homeImgLayoutParams = mHome_img.getLayoutParams();
        homeImgLayoutParams.width = perWidth;
        homeImgLayoutParams.height = perHeight;
        mHome_img.setLayoutParams(homeImgLayoutParams);
        //==
        int stepWidth = screenWidth * 90 / 100;
        int stepHeight = stepWidth;
        double step1HeightRatio = 1.073;
        ViewGroup.LayoutParams step1LayoutParams = mIv_step1.getLayoutParams();
        step1LayoutParams.width = stepWidth;
        step1LayoutParams.height = (int) (stepHeight * step1HeightRatio);
        mIv_step1.setLayoutParams(step1LayoutParams);
        //==
        int step2Width = screenWidth * 90 / 100;
        int step2Height = step2Width;
        double step2HeightRatio = 1.174;
        ViewGroup.LayoutParams step2LayoutParams = mIv_step2.getLayoutParams();
        step2LayoutParams.width = step2Width;
        step2LayoutParams.height = (int) (step2Height * step2HeightRatio);
        mIv_step2.setLayoutParams(step2LayoutParams);
        mSkipHeight = perHeight + 70;
    }

    /**
     * Shows the spinner through OPEN_PB, registers callbacks, then runs imgIG on this worker
     * thread. onDownloaded stores the account and number before posting OPEN_DOWNLOADED. Parsing
     * errors and thrown exceptions both post PARSING_ERROR. Net-error and not-exist callbacks post
     * nothing.
     */
    public void downloadIG(final String path) {
        Thread mThread = new Thread() {

            @Override
            public void run() {
                try {
                    InstaGram down = new InstaGram();
                    handler.sendEmptyMessage(OPEN_PB);
                    down.onDwonloader(new DownloadedBack() {

                        @Override
                        public void onDownloaded(String account, String downNumber) {
                            backAccount = account;
                            backDownNumber = downNumber;
                            handler.sendEmptyMessage(OPEN_DOWNLOADED);
                        }

                        @Override
                        public void onDownloadMax(int progress) {
                            main_max = progress;
                            handler.sendEmptyMessage(PROGRESSBAR_UPDATE_MAX);
                        }

                        @Override
                        public void onDownloadProgress(int progress) {
                            main_progress = progress;
                            handler.sendEmptyMessage(PROGRESSBAR_UPDATE_PROGREE);
                        }

                        @Override
                        public void onDownloadNetError() {
                        }

                        @Override
                        public void onDownloadParsingError() {
                            handler.sendEmptyMessage(PARSING_ERROR);
                        }

                        @Override
                        public void onDownloadNoExist() {
                        }
                    });
                    down.imgIG(path, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PARSING_ERROR);
                }
            }

        };
        mThread.start();
    }

    /**
     * Same flow as downloadIG, but it runs down.img. Its onDownloadNoExist posts GET_NO_EXISTS, so
     * that case shows the no_topic toast instead of leaving the spinner running.
     */
    public void downloadInstagram(final String path) {
        Thread mThread = new Thread() {

            @Override
            public void run() {
                try {
                    InstaGram down = new InstaGram();
                    handler.sendEmptyMessage(OPEN_PB);
                    down.onDwonloader(new DownloadedBack() {

                        @Override
                        public void onDownloaded(String account, String downNumber) {
                            backAccount = account;
                            backDownNumber = downNumber;
                            handler.sendEmptyMessage(OPEN_DOWNLOADED);
                        }

                        @Override
                        public void onDownloadMax(int progress) {
                            main_max = progress;
                            handler.sendEmptyMessage(PROGRESSBAR_UPDATE_MAX);
                        }

                        @Override
                        public void onDownloadProgress(int progress) {
                            main_progress = progress;
                            handler.sendEmptyMessage(PROGRESSBAR_UPDATE_PROGREE);
                        }

                        @Override
                        public void onDownloadNetError() {
                        }

                        @Override
                        public void onDownloadParsingError() {
                            handler.sendEmptyMessage(PARSING_ERROR);
                        }

                        @Override
                        public void onDownloadNoExist() {
                            handler.sendEmptyMessage(GET_NO_EXISTS);
                        }
                    });
                    down.img(path, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PARSING_ERROR);
                }
            }

        };
        mThread.start();
    }

    /**
     * Same flow as downloadIG, but it runs down.imgSource for profile and private links. Net-error
     * and not-exist callbacks post nothing.
     */
    public void downloadImgSource(final String path) {
        Thread mThread = new Thread() {

            @Override
            public void run() {
                try {
                    InstaGram down = new InstaGram();
                    handler.sendEmptyMessage(OPEN_PB);
                    down.onDwonloader(new DownloadedBack() {

                        @Override
                        public void onDownloaded(String account, String downNumber) {
                            backAccount = account;
                            backDownNumber = downNumber;
                            handler.sendEmptyMessage(OPEN_DOWNLOADED);
                        }

                        @Override
                        public void onDownloadMax(int progress) {
                            main_max = progress;
                            handler.sendEmptyMessage(PROGRESSBAR_UPDATE_MAX);
                        }

                        @Override
                        public void onDownloadProgress(int progress) {
                            main_progress = progress;
                            handler.sendEmptyMessage(PROGRESSBAR_UPDATE_PROGREE);
                        }

                        @Override
                        public void onDownloadNetError() {
                        }

                        @Override
                        public void onDownloadParsingError() {
                            handler.sendEmptyMessage(PARSING_ERROR);
                        }

                        @Override
                        public void onDownloadNoExist() {
                        }
                    });
                    down.imgSource(path, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PARSING_ERROR);
                }
            }

        };
        mThread.start();
    }

    /**
     * Same callbacks as downloadIG, but it runs down.imgS for "/s/" and stories links. The thread
     * wraps a Runnable instead of overriding run.
     */
    public void downloadImgS(final String path) {
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    InstaGram down = new InstaGram();
                    handler.sendEmptyMessage(OPEN_PB);
                    down.onDwonloader(new DownloadedBack() {

                        @Override
                        public void onDownloaded(String account, String downNumber) {
                            backAccount = account;
                            backDownNumber = downNumber;
                            handler.sendEmptyMessage(OPEN_DOWNLOADED);
                        }

                        @Override
                        public void onDownloadMax(int progress) {
                            main_max = progress;
                            handler.sendEmptyMessage(PROGRESSBAR_UPDATE_MAX);
                        }

                        @Override
                        public void onDownloadProgress(int progress) {
                            main_progress = progress;
                            handler.sendEmptyMessage(PROGRESSBAR_UPDATE_PROGREE);
                        }

                        @Override
                        public void onDownloadNetError() {
                        }

                        @Override
                        public void onDownloadParsingError() {
                            handler.sendEmptyMessage(PARSING_ERROR);
                        }

                        @Override
                        public void onDownloadNoExist() {
                        }
                    });
                    down.imgS(path, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(PARSING_ERROR);
                }
            }
        });
        mThread.start();
    }

    /**
     * Receives the codes posted by the download threads and the help menu. As a non-static
     * anonymous Handler it keeps the fragment reachable while messages are queued.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN_PB:
                    mPbRound.setVisibility(View.VISIBLE);

                    break;
                case ERROR_CLOSE_PB:
                    mPbRound.setVisibility(View.INVISIBLE);
                    downPath.setTextColor(getResources().getColor(R.color.black));
                    Toast.makeText(mContext, R.string.EXCEPTION, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case CLOSE_PB:
                    mPbRound.setVisibility(View.INVISIBLE);
                    break;
                case OPEN_DOWNLOADED:
                    // A failure while filling the result views is printed and the spinner is
                    // hidden, so the screen never stays busy.
                    try {
                        backResult(backAccount, backDownNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPbRound.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SROLLVIEW_INDEX:
                    // Scrolls by mSkipHeight relative to the current position, not to an absolute
                    // offset.
                    mSrollView.smoothScrollBy(0, mSkipHeight);
                    break;
                case PROGRESSBAR_UPDATE_MAX:
                    break;
                case PROGRESSBAR_UPDATE_PROGREE:
                    break;
                // error_num is app-wide and shared by PARSING_ERROR, GET_ERROR and GET_NO_EXISTS.
                // Successes do not reset it. When it reaches exactly 3, the help dialog opens and
                // dialogShowWifi sets it back to 0, so the dialog recurs on every third failure.
                case PARSING_ERROR:
                    ImageDownloaderApplication.error_num++;
                    mPbRound.setVisibility(View.INVISIBLE);
                    downPath.setTextColor(getResources().getColor(R.color.black));
                    if (ImageDownloaderApplication.error_num == 3) {
                        dialogShowWifi();
                    }
                    Toast.makeText(MainActivity.mContext, R.string.reDownload, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case GET_ERROR:
                    ImageDownloaderApplication.error_num++;
                    mPbRound.setVisibility(View.INVISIBLE);
                    downPath.setTextColor(getResources().getColor(R.color.black));
                    if (ImageDownloaderApplication.error_num == 3) {
                        dialogShowWifi();
                    }
                    Toast.makeText(MainActivity.mContext, R.string.reDownload, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case GET_NO_EXISTS:
                    downPath.setTextColor(getResources().getColor(R.color.black));
                    ImageDownloaderApplication.error_num++;
                    mPbRound.setVisibility(View.INVISIBLE);
                    if (ImageDownloaderApplication.error_num == 3) {
                        dialogShowWifi();
                    }
                    Toast.makeText(MainActivity.mContext, R.string.no_topic, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caption of the last download: the text after "@@" in the item's downPath. The send click
     * uses it to choose between the send overloads.
     */
    String evaluate = null;

    /**
     * Reveals the result panels and shows the completion toast. It then loads the first item
     * stored under this account and number, avatar, caption and preview, posts the notification
     * and shows the list badge. Any failure is printed and the spinner hidden.
     */
    private void backResult(String account, String number) {
        String userPhoto = dao.selectUsernameImg(account);
        mIv_icon.setVisibility(View.VISIBLE);
        mRl_sss.setVisibility(View.VISIBLE);
        rl_user_text.setVisibility(View.VISIBLE);
        mRlHomeImg.setVisibility(View.VISIBLE);
        mRlHomeUser.setVisibility(View.VISIBLE);
        mRlHomeStep.setVisibility(View.GONE);
        mHome_username.setText(account);
        Toast.makeText(mContext, R.string.download_complete, Toast.LENGTH_LONG).show();
        try {
            List<InstaGramItem> itemListByNumber = dao.selectItemListByNumber(account, String.valueOf(number));
            // Cleared before the lookup so a stale path from an earlier download never survives a
            // failed lookup.
            backRes = null;
            if (itemListByNumber != null) {
                if (itemListByNumber.get(0).getImgPath() != null) {
                    backRes = StaticUtils.subUrl(itemListByNumber.get(0).getImgPath());
                } else {
                    backRes = StaticUtils.subUrl(itemListByNumber.get(0).getVideoPath());
                }
                try {
                    dao = new ContactInfoDao();
                    String userImgPath = dao.selectUsernameImg(account);
                    if (userImgPath != null) {
                        // The stored avatar path is relative to the app's files dir. A load error
                        // falls back to the default avatar drawable, and a null path uses that
                        // drawable without the circle transform.
                        File file = new File(mContext.getApplicationContext().getFilesDir() + userImgPath);
                        Uri uri = Uri.fromFile(file);
                        Glide.with(mContext)
                                .load(uri)
                                .error(R.mipmap.history_userimg)
                                .transform(new GlideCircleTransform(mContext))
                                .into(mHome_userimg);
                    } else {
                        Glide.with(mContext)
                                .load(R.mipmap.history_userimg)
                                .into(mHome_userimg);
                    }
                } catch (Exception e) {
                    Glide.with(mContext)
                            .load(R.mipmap.history_userimg)
                            .into(mHome_userimg);
                    e.printStackTrace();
                }
                String downPath = itemListByNumber.get(0).getDownPath();
                // A post without a caption leaves none to repost, and hides the view until one has.
                evaluate = null;
                tv_user_content.setVisibility(View.VISIBLE);
                if (downPath != null) {
                    // Only text after the first "@@" becomes the caption. For example, "p@@Nice
                    // #day" gives "Nice #day". A downPath without "@@" hides the caption view.
                    int i = downPath.indexOf("@@");
                    if (i != -1) {
                        evaluate = downPath.substring(i + 2);
                        tv_user_content_test.setText(evaluate);
                        tv_user_content.setLines(2);
                        tv_user_content.setText(evaluate);
                        if (evaluate.indexOf("#") == -1) {
                        } else {
                        }
                    } else {
                        tv_user_content.setVisibility(View.GONE);
                    }
                } else {
                    tv_user_content.setVisibility(View.GONE);
                }
                // Only the exact extension "jpg" takes the image path: "a.jpg" loads as a local
                // file and hides the overlay icon. Anything else is treated as video and shows the
                // video icon over a 10% thumbnail.
                if ("jpg".equals(backRes.substring(backRes.lastIndexOf(".") + 1))) {
                    mHome_img.setBackgroundColor(Color.WHITE);
                    Uri uri = Uri.fromFile(new File(backRes));
                    Glide.with(mContext)
                            .load(uri)
                            .into(mHome_img);
                    mIv_icon.setVisibility(View.GONE);
                } else {
                    Drawable draw = ContextCompat.getDrawable(mContext, R.mipmap.icon_video);
                    mIv_icon.setImageDrawable(draw);
                    Glide.with(mContext)
                            .load(backRes)
                            .thumbnail(0.1f)
                            .into(mHome_img);
                }
                // A download of more than one item swaps the overlay to the multi-image icon and
                // shows it even for a jpg. A non-numeric number throws here and lands in the outer
                // catch.
                if (Integer.valueOf(number) > 1) {
                    Drawable draw2 = ContextCompat.getDrawable(mContext, R.mipmap.icon_image);
                    mIv_icon.setVisibility(View.VISIBLE);
                    mIv_icon.setImageDrawable(draw2);
                }
                // The notification is posted before the spinner is hidden. NotificationField
                // catches its own errors, so a failed notification does not stop the rest of this
                // method.
                NotificationField();
                mPbRound.setVisibility(View.INVISIBLE);
                StaticUtils.toFabric(StaticUtils.EXPECTD, "Download images number");
                MainActivity.mListRed.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPbRound.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 通知栏
     */
    private void NotificationField() {
        // On Android O and later, the "chat" channel is created first, because the builder below
        // posts to that channel id.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "chat";
                String channelName = "聊天消息";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                createNotificationChannel(channelId, channelName, importance);
            }
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
            Notification notification = new NotificationCompat.Builder(mContext, "chat")
                    .setContentTitle("Download complete")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.notification_imagedownloader)
                    .setLargeIcon(BitmapFactory.decodeResource(this.mContext.getResources(), R.mipmap.notification_imagedownloader))
                    .setAutoCancel(true)
                    .build();
            // Replaces the builder's large icon with the same drawable decoded at a sample size of
            // 3, so a smaller bitmap is kept.
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 3;
            Bitmap bitmap = BitmapFactory.decodeResource(this.mContext.getResources(), R.mipmap.notification_imagedownloader, options2);
            notification.largeIcon = bitmap;
            String tickerText = mContext.getResources().getString(R.string.notification_success);
            notification.tickerText = tickerText;
            long when = System.currentTimeMillis();
            notification.when = when;
            // Plain assignment drops any flags the builder set. Auto-cancel and show-lights are
            // then set explicitly.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            // A stored "1" means silent and adds no sound. Any other value, or a missing or empty
            // file, adds DEFAULT_SOUND.
            File fileTime = new File(MainActivity.mFilesDir, "silentMode.txt");
            if (fileTime.exists() && fileTime.length() > 0) {
                FileInputStream fps = new FileInputStream(fileTime);
                InputStreamReader inputStreamReader = new InputStreamReader(fps);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String s = bufferedReader.readLine();
                bufferedReader.close();
                if ("1".equals(s)) {
                } else {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            } else {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            // Tapping the notification relaunches the launcher activity, named from
            // MainActivity.mPackageName and mLocalClassName. Request code 0 with
            // FLAG_UPDATE_CURRENT makes repeated downloads reuse one PendingIntent.
            Intent notifIntent = new Intent(Intent.ACTION_MAIN);
            notifIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notifIntent.setComponent(new ComponentName(MainActivity.mPackageName,
                    MainActivity.mPackageName + "." + MainActivity.mLocalClassName));
            notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews contentView = new RemoteViews(MainActivity.mPackageName, R.layout.activity_notification);
            View view = View.inflate(mContext, R.layout.activity_notification, null);
            DestroyActivity.destoryAllActivity();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ImageView ivImg = (ImageView) view.findViewById(R.id.iv_img);
                ivImg.setVisibility(View.GONE);
            } else {
                // Uses the same "jpg" extension test as backResult to pick a still image or a
                // video frame for the custom layout's preview.
                if ("jpg".equals(backRes.substring(backRes.lastIndexOf(".") + 1))) {
                    Bitmap theImage = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 3;
                        theImage = BitmapFactory.decodeFile(backRes, options);
                        // The preview is a quarter of the screen wide, and its height keeps the
                        // image's proportions. On a 1080 px screen with a 1080x1350 image, width
                        // is 270, scale is 4.0 and height is 337.
                        int width = MainActivity.ScreenWidth / 4;
                        int[] imgWH = StaticUtils.getImageWidthHeight(backRes);
                        float scale = (float) (imgWH[0] * 1.0 / (width * 1.0));
                        int height = (int) (imgWH[1] * 1.0 / (scale * 1.0));
                        Bitmap reqBitmap = BitmapCompress.decodeSampledBitmapFromFile(backRes, width, height);
                        BitmapCompress.recycleBitmap(theImage);
                        contentView.setImageViewBitmap(R.id.iv_img, reqBitmap);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } else {
                    // For non-jpg files, the preview is the frame that getFrameAtTime returns with
                    // no time argument. The retriever is released before the bitmap is used.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(new File(backRes).getAbsolutePath());
                    Bitmap theImage = mmr.getFrameAtTime();
                    mmr.release();
                    contentView.setImageViewBitmap(R.id.iv_img, theImage);
                }
            }
            notification.contentView = contentView;
            notification.contentIntent = contentIntent;
            // Posts with the fixed id 1, so each new download replaces the previous notification.
            mNotificationManager.notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the theme switch. Code 513 starts the overlay's AnimationDrawable and, only if it is
     * one, queues 514 after 1760 ms. Code 514 opens AnimatorActivity with a fade and queues 323
     * after 360 ms.
     */
    private class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 513:
                        Drawable drawable = MainActivity.ivTheme.getDrawable();
                        if (drawable != null && drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).start();
                            sendEmptyMessageDelayed(514, 1760);
                        }
                        break;
                    case 514:
                        Intent intent = new Intent();
                        intent.setClass(mContext, AnimatorActivity.class);
                        startActivity(intent);
                        MainActivity.activity.overridePendingTransition(
                                android.R.anim.fade_in,
                                android.R.anim.fade_out);
                        sendEmptyMessageDelayed(323, 360);
                        break;
                }

            }
        }
    }

    /**
     * 提示对话框，确认后打开指定链接
     */
    public void AlertDialog(int title, int message, int negativeButtonText, int positiveButtonText, final String path) {
        // Builds a two-button dialog. The negative button only dismisses, and the positive one
        // opens path with ACTION_VIEW. The styling below runs after show(), once the message view
        // and buttons exist.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(path);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(it);
                    }
                }).create();
        alertDialog.show();
        TextView mMessage = (TextView) alertDialog.findViewById(android.R.id.message);
        mMessage.setTextSize(16.0f);
        mMessage.setTextColor(Color.parseColor("#4E4E4E"));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16.0f);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16.0f);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#FF4081"));
        // 通过反射修改标题样式
        try {
            // Reaches the AlertDialog's private mAlert controller and its mTitleView to restyle
            // the title. Any reflection failure is printed and the title keeps its default look.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alertDialog);
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            if (mTitleView != null) {
                mTitleView.setTextSize(16.0f);
                mTitleView.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        // Registers the channel with the system. Repeating the call with the same id does not add
        // a second channel.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(ns);
        notificationManager.createNotificationChannel(channel);
    }

    private void dialogShowWifi() {
        // Resets the shared failure counter first, so the next dialog needs three more failures.
        // The dialog shows the error heading, the current link text and the app version.
        ImageDownloaderApplication.error_num = 0;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.update_wifi_dialog, null);
        TextView error_url = (TextView) view.findViewById(R.id.error_url);
        TextView error_content = (TextView) view.findViewById(R.id.error_content);
        error_content.setTypeface(ImageDownloaderApplication.TextFont);
        Button bt_send = (Button) view.findViewById(R.id.bt_send);
        bt_send.setTypeface(ImageDownloaderApplication.TextFont);
        TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
        tv_version.setTypeface(ImageDownloaderApplication.TextFont);
        tv_version.setText("Version:" + ImageDownloaderApplication.version);
        String errorUrl = mContext.getResources().getString(R.string.error_url);
        String message = "<font color='#F96F73'><big>" + errorUrl + "</big></font>";
        // The link is HTML-escaped before Html.fromHtml, so characters such as < or & in the
        // user's text show literally. For example, "a&b" becomes "a&amp;b". Only the error heading
        // is styled markup.
        message = message + TextUtils.htmlEncode(downPath.getText().toString());
        error_url.setTypeface(ImageDownloaderApplication.TextFont);
        error_url.setText(Html.fromHtml(message));
        StaticUtils.setClickStyle(bt_send);
        final Dialog dialog = builder.create();
        dialog.show();
        // The custom view replaces the window content after show(), when the window exists. The
        // button inside it only dismisses the dialog.
        dialog.getWindow().setContentView(view);
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static InterstitialAd interAds;

    /**
     * Creates the interstitial for the hosting activity and stores it in the static interAds field
     * that showAds reads. The listener callbacks take no action.
     */
    public void initAds() {
        FragmentActivity activity = getActivity();
        interAds = new InterstitialAd(activity);
        interAds.setAdUnitId("YOUR_AD_UNIT_ID");
        interAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
            }
        });
    }

    /**
     * Requests the interstitial. Any exception, such as interAds not yet created, is swallowed.
     */
    public void loadAds() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interAds.loadAd(adRequest);
        } catch (Exception e) {
        }

    }

    /**
     * Shows the interstitial only when it is loaded and MainActivity.adsStatus is true. Any
     * exception is swallowed, so the download click continues either way.
     */
    public void showAds() {
        try {
            InterstitialAd ads = DownPageFragment.interAds;
            if (ads.isLoaded() && MainActivity.adsStatus) {
                ads.show();
            }
        } catch (Exception e) {
        }
    }
}
