/*
 * Binds a list of InstaGramItem rows to a RecyclerView, drawing each row as an ad slot, a
 * favorites summary, or an account row with avatar, download count and cover image. An account
 * row's swipe menu offers hide and delete; each opens a confirmation dialog that locks the album,
 * starts UnlockActivity, or deletes the account's files and database rows. After a lock or delete,
 * the list is reloaded from ListPageFragment.initItems() and rebound. The adapter shares static
 * state with other classes: the row list mDatas, ImageDownloaderApplication.adStatus (which limits
 * ad loading) and ListPageFragment's empty-state views. It also tracks at most one open swipe
 * menu, so touching another row closes it first.
 */
package dr.warwings2.baek.list.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dr.warwings2.baek.AD.Ad;
import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.Pojo.InstaGramItem;
import dr.warwings2.baek.R;
import dr.warwings2.baek.UnlockActivity.UnlockActivity;
import dr.warwings2.baek.base.StaticUtils;
import dr.warwings2.baek.common.GlideCircleTransform;
import dr.warwings2.baek.common.ImageViewPlus;
import dr.warwings2.baek.common.MediaScannerUtils;
import dr.warwings2.baek.common.MyView.LeftSlideView;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Implements the sliding-button listener so every row's LeftSlideView reports to this adapter when
 * its menu opens or when it is touched.
 */
public class ListPageAdapter extends RecyclerView.Adapter<ListPageAdapter.MyViewHolder> implements LeftSlideView.IonSlidingButtonListener{

    /**
     * Used for inflating rows, Glide loads, resources, dialogs and starting activities, so it must
     * be an Activity-capable context for startActivity and AlertDialog.
     */
    private Context mContext;

    /**
     * The single swipe menu currently open, or null when none is; set by onMenuIsOpen and cleared
     * by closeMenu.
     */
    private LeftSlideView mMenu = null;

    /**
     * Static, so every adapter instance and any class reading ListPageAdapter.mDatas see the same
     * list; the constructor, update and both dialog actions replace it for all of them.
     */
    public static List<InstaGramItem> mDatas;

    private String repostUser = "/.InstStoryDownloadHide/";

    /**
     * Assigning through this still writes the static list, so creating a second adapter replaces
     * the rows the first one binds.
     */
    public ListPageAdapter(Context context, List<InstaGramItem> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * Swaps in a new list and redraws every row; no per-item diff is computed.
     */
    public void update(List<InstaGramItem> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }
    /**
     * Chooses one of three row layouts: ad rows by isAdStatus, the favorites row at position 0
     * when ListPageFragment.likeShowStatus is set, and account rows for the rest.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder soundHolder, final int position) {
       // Any exception while binding is printed and swallowed, so a failing row is left partly
       // bound rather than crashing the list.
       try {
            // Ad rows hide the item views and show only the ad placeholder.
            if (mDatas.get(position).isAdStatus()) {
                soundHolder.fl.setVisibility(View.VISIBLE);
                soundHolder.ll_imgItem.setVisibility(View.GONE);
                soundHolder.ll.setVisibility(View.GONE);
                // adStatus works as a one-shot flag: the first ad row bound loads the ad and
                // clears it, so later binds and recycled ad rows do not reload; the lock and
                // delete dialogs set it back to true after changing the list.
                if (ImageDownloaderApplication.adStatus) {
                    Ad.getAdLoader(soundHolder.fl);  //首次加载广告
                    ImageDownloaderApplication.adStatus = false;
                }
            } else {
                soundHolder.fl.setVisibility(View.GONE);
                soundHolder.ll_imgItem.setVisibility(View.VISIBLE);
                soundHolder.ll.setVisibility(View.VISIBLE);
                // Holders are recycled, so a view may arrive with its menu still open from an
                // earlier row; closing it keeps a rebound row from showing another item's menu.
                soundHolder.leftSlideView.closeMenu();//关闭 自身的菜单

                // The item part is pinned to the full screen width in pixels, with height wrapping
                // its content.
                int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
                soundHolder.ll_imgItem.setLayoutParams(new LinearLayout.LayoutParams(widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
                soundHolder.history_name.setTypeface(ImageDownloaderApplication.TextFont);
                soundHolder.history_depict.setTypeface(ImageDownloaderApplication.TextFont);
                soundHolder.history_downNum.setTypeface(ImageDownloaderApplication.TextFont);

                soundHolder.history_name.setText("Inst Story");
                soundHolder.history_depict.setText("FAVORITES");

                soundHolder.iv_icon_like.setVisibility(View.VISIBLE);
                // The favorites summary only replaces position 0 while likeShowStatus is set; it
                // has no hide or delete buttons and takes its cover from the first item in the
                // list.
                if (ListPageFragment.likeShowStatus && position == 0) {
                    soundHolder.rlHide.setVisibility(View.GONE);
                    soundHolder.rlDelete.setVisibility(View.GONE);
                    soundHolder.history_img.setImageResource(R.mipmap.img_listpage_like);
                    // Counts of 0 or 1 take the singular "image" and larger counts the plural.
                    int likeTotal = DownPageFragment.dao.selectLikeImgTotal();
                    if (likeTotal > 1) {
                        soundHolder.history_downNum.setText("Liked " + likeTotal + " images");
                    } else {
                        soundHolder.history_downNum.setText("Liked " + likeTotal + " image");
                    }

                    soundHolder.history_sealPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Uses the first item's image as the cover when it has one, otherwise its
                    // video path.
                    if (mDatas.get(0).getImgPath() != null) {
                        String path = StaticUtils.subUrl(mDatas.get(0).getImgPath());
                        Uri fileUri = Uri.fromFile(new File(path));
                        // Cover is sized to a third of the screen width with height scaled to keep
                        // the image's aspect; e.g. ScreenWidth 1080 gives width 360, and a
                        // 1200x1600 image gives ratio 1200/360 ≈ 3.33 and height 1600/3.33 = 480.
                        int width = MainActivity.ScreenWidth / 3;
                        int[] width_height = StaticUtils.getImageWidthHeight(path);
                        float ratio = (float) (width_height[0] * 1.0 / (width * 1.0));
                        int height = (int) (width_height[1] * 1.0 / ratio);
                        Glide.with(mContext).load(fileUri).diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height).into(soundHolder.history_sealPage);
                    } else {
                        Glide.with(mContext).load(StaticUtils.subUrl(mDatas.get(0).getVideoPath())).into(soundHolder.history_sealPage);
                    }

                    // Opening the favorites row starts ListViewActivity with only the likeStatus
                    // extra, so it has no account to show.
                    soundHolder.ll_imgItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            intent.setClass(mContext, ListViewActivity.class);
                            intent.putExtra("likeStatus", "likeStatus");
                            mContext.startActivity(intent);
                        }
                    });

                } else {
                    // Account rows restore the hide and delete buttons and the avatar that the
                    // favorites branch hid, since the same holder may have been bound as the
                    // favorites row before.
                    soundHolder.iv_icon_like.setVisibility(View.INVISIBLE);
                    soundHolder.history_img.setVisibility(View.VISIBLE);
                    soundHolder.rlHide.setVisibility(View.VISIBLE);
                    soundHolder.rlDelete.setVisibility(View.VISIBLE);
                    // Hides the fragment's empty-state views that getItemCount shows when the list
                    // is empty; only account rows do this.
                    ListPageFragment.mIv_history.setVisibility(View.GONE);
                    ListPageFragment.mTv_content.setVisibility(View.GONE);
                    final InstaGramItem instaGramItem = mDatas.get(position);
                    soundHolder.history_name.setText(instaGramItem.getUsername());
                    soundHolder.history_depict.setText(instaGramItem.getAccountNumber());

                    // Defaults to 1 when the item has no account number, so such rows read
                    // "Downloaded 1 image" without a database query.
                    int mImgTotal = 1;
                    if (instaGramItem.getAccountNumber() != null) {
                        mImgTotal = DownPageFragment.dao.selectImgTotal(instaGramItem.getAccountNumber());
                    }
                    if (mImgTotal > 1) {
                        soundHolder.history_downNum.setText("Downloaded " + mImgTotal + " images");
                    } else {
                        soundHolder.history_downNum.setText("Downloaded " + mImgTotal + " image");
                    }
                    // The literal "systemImg" marks an item with no stored avatar and shows the
                    // bundled default picture.
                    if (instaGramItem.getImgPath().equals("systemImg")) {
                        soundHolder.history_img.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.history_userimg));
                    } else {
                        // Tries the path as processed by subUrl first; if that file is missing,
                        // falls back to the raw path appended to the app's files directory with no
                        // separator added, so the stored path must start with one.
                        String s = StaticUtils.subUrl(instaGramItem.getImgPath());
                        if (new File(s).exists()) {
                            s = StaticUtils.subUrl(instaGramItem.getImgPath());
                        } else {
                            s = mContext.getApplicationContext().getFilesDir() + instaGramItem.getImgPath();
                        }
                        // If neither candidate file exists, the default avatar is shown instead of
                        // a failed load.
                        if (new File(s).exists()) {
                            Uri uri = Uri.fromFile(new File(s));
                            Glide.with(mContext).load(uri).transform(new GlideCircleTransform(mContext)).into(soundHolder.history_img);
                        } else {
                            soundHolder.history_img.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.history_userimg));
                        }
                    }
                    // The account's cover item comes from the database; a null result, a failed
                    // load or any exception while measuring all show the deleted-album
                    // placeholder.
                    InstaGramItem item = DownPageFragment.dao.selectSealPage(instaGramItem.getAccountNumber());
                    soundHolder.history_sealPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (item != null) {
                        try {
                            if (item.getImgPath() != null) {
                                String path = StaticUtils.subUrl(item.getImgPath());
                                Uri fileUri = Uri.fromFile(new File(path));
                                // Same sizing as the favorites cover: a third of the screen width,
                                // height scaled by the image's width ratio.
                                int width = MainActivity.ScreenWidth / 3;
                                int[] width_height = StaticUtils.getImageWidthHeight(path);
                                float ratio = (float) (width_height[0] * 1.0 / (width * 1.0));
                                int height = (int) (width_height[1] * 1.0 / ratio);
                                Glide.with(mContext).load(fileUri).diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height).error(R.mipmap.album_img_deleteed).into(soundHolder.history_sealPage);
                            } else {
                                Glide.with(mContext).load(StaticUtils.subUrl(item.getVideoPath())).into(soundHolder.history_sealPage);
                            }
                        } catch (Exception e) {
                            Glide.with(mContext).load(R.mipmap.album_img_deleteed).into(soundHolder.history_sealPage);
                            e.printStackTrace();
                        }
                    } else {
                        Glide.with(mContext).load(R.mipmap.album_img_deleteed).into(soundHolder.history_sealPage);
                    }

                    // A show status of "1" gets a yellow border, any other a white one. Opening
                    // the row turns it white and stores "0".
                    if ("1".equals(instaGramItem.getShowStatus())) {
                        soundHolder.history_img.setBorderColor(ImageViewPlus.COLOR_YELLOW);
                    } else {
                        soundHolder.history_img.setBorderColor(ImageViewPlus.COLOR_WHITE);
                    }
                    // Tapping the row clears the yellow border on screen right away and stores "0"
                    // so later binds also draw it white, then opens ListViewActivity with the
                    // account number, username and avatar path.
                    soundHolder.ll_imgItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                soundHolder.history_img.setBorderColor(ImageViewPlus.COLOR_WHITE);
                                String accountNumber = instaGramItem.getAccountNumber();
                                String username = instaGramItem.getUsername();
                                DownPageFragment.dao.updateShowStatus(accountNumber, "0");
                                Intent intent = new Intent();
                                intent.setClass(mContext, ListViewActivity.class);
                                intent.putExtra("accountNumber", accountNumber);
                                intent.putExtra("username", username);
                                // The avatar path is read from the database at click time, not
                                // from the bound item, and passed through subUrl before being
                                // sent.
                                String UsernameImgPath = DownPageFragment.dao.selectUsernameImg(accountNumber);
                                UsernameImgPath = StaticUtils.subUrl(UsernameImgPath);
                                intent.putExtra("userImgPath", UsernameImgPath);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Click styling is reapplied on each bind because recycled holders reuse the
                    // same button views.
                    StaticUtils.setClickStyle(soundHolder.rlDelete);
                    StaticUtils.setClickStyle(soundHolder.rlHide);
                    // Below API 19 (KitKat) both swipe buttons are hidden, although their
                    // listeners are still attached.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        soundHolder.rlHide.setVisibility(View.GONE);
                        soundHolder.rlDelete.setVisibility(View.GONE);
                    }
                    soundHolder.rlHide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                StaticUtils.toFabric(StaticUtils.EXPECTD_SETTING,"Album lock");
                                // A password file in MainActivity.mFilesDir decides the flow: if
                                // it exists and is non-empty, the dialog locks the album directly;
                                // if it is missing or empty, the dialog sends the user to
                                // UnlockActivity for this account.
                                File file = new File(MainActivity.mFilesDir, "password.txt");
                                if (file.exists() && file.length() > 0) {
                                    FileInputStream fis = new FileInputStream(file);
                                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                    String password = br.readLine();
                                    br.close();
                                    String account = instaGramItem.getAccountNumber();
                                    // The first line is read; a file whose first line is empty
                                    // opens no dialog at all. Because the file length is above
                                    // zero, readLine returns at least an empty string here.
                                    if (password.length() > 0) {
                                        try {
                                            AlertDialogLockAlbum(R.string.album_lock, R.string.delete_no, R.string.delete_yes, account, position, soundHolder.leftSlideView);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    String account = instaGramItem.getAccountNumber();
                                    try {
                                        StaticUtils.toFabric(StaticUtils.EXPECTD_FIND,"Album delete");
                                        AlertDialogLockAlbumNoPassword(R.string.album_lock, R.string.delete_no, R.string.delete_yes, account, position, soundHolder.leftSlideView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    soundHolder.rlDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The account is read when the button is clicked, from the item
                            // captured at bind time.
                            String account = instaGramItem.getAccountNumber();
                            try {
                                //弹出对话框是否删除所有图片
                                AlertDialog(R.string.delete, R.string.delete_no, R.string.delete_yes, account, position, soundHolder.leftSlideView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation for locking when no password exists: confirming starts UnlockActivity with the
     * account as the "account" extra, and cancelling closes the row's swipe menu.
     */
    public void AlertDialogLockAlbumNoPassword(int content, int no, int yes, final String account, final int position, final LeftSlideView leftSlideView) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(content)
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        leftSlideView.closeMenu();
                    }
                })
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent lockIntent = new Intent();
                        lockIntent.setClass(mContext, UnlockActivity.class);
                        lockIntent.putExtra("account", account);
                        mContext.startActivity(lockIntent);
                    }
                }).create();
        dialog.show();
        // These lookups come after show(), because the dialog's message view and buttons are only
        // built once it is shown; restyling them sets the text size to 16 and gives each its own
        // color.
        TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
        tvMsg.setTextSize(16);
        tvMsg.setTextColor(Color.parseColor("#4E4E4E"));
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextSize(16);
        btnNegative.setTextColor(Color.parseColor("#8C8C8C"));
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setTextSize(16);
        btnPositive.setTextColor(Color.parseColor("#FF4081"));
        // Reaches the title view through the support AlertDialog's private mAlert controller and
        // its mTitleView field; any reflection failure is printed and the dialog keeps its default
        // title style.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);

            Field mTitleView = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitleView.setAccessible(true);
            TextView tvTitle = (TextView) mTitleView.get(mAlertController);
            // The null check covers a dialog whose title view was not created.
            if (tvTitle != null) {
                tvTitle.setTextSize(16);
                tvTitle.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation for locking when a password exists: confirming locks the account's images
     * through StaticUtils.imageToLock, and cancelling closes the row's swipe menu.
     */
    public void AlertDialogLockAlbum(int content, int no, int yes, final String account, final int position, final LeftSlideView leftSlideView) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(content)
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        leftSlideView.closeMenu();
                    }
                })
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // After locking, the rows are rebuilt from
                            // ListPageFragment.initItems() and fully redrawn, and adStatus is
                            // reset so the next bound ad row loads its ad again.
                            StaticUtils.imageToLock(mContext, account);
                            mDatas = ListPageFragment.initItems();
                            notifyDataSetChanged();
                            ImageDownloaderApplication.adStatus = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        dialog.show();
        TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
        tvMsg.setTextSize(16);
        tvMsg.setTextColor(Color.parseColor("#4E4E4E"));
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextSize(16);
        btnNegative.setTextColor(Color.parseColor("#8C8C8C"));
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setTextSize(16);
        btnPositive.setTextColor(Color.parseColor("#FF4081"));
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);

            Field mTitleView = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitleView.setAccessible(true);
            TextView tvTitle = (TextView) mTitleView.get(mAlertController);
            if (tvTitle != null) {
                tvTitle.setTextSize(16);
                tvTitle.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation for deleting an account: confirming removes all its media files, its avatar
     * file and its database rows, then reloads the list; cancelling closes the row's swipe menu.
     */
    public void AlertDialog(int content, int no, int yes, final String account, final int position, final LeftSlideView leftSlideView) {

        AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(content)
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        leftSlideView.closeMenu();
                    }
                })
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Each item's image path is used when present, otherwise its video path;
                        // only files that exist are deleted, and the media scanner is told about
                        // each one so the gallery drops it.
                        List<InstaGramItem> instaGramItems = DownPageFragment.dao.selectAllImg(account);
                        for (InstaGramItem item : instaGramItems) {
                            String path = item.getImgPath() != null ? item.getImgPath() : item.getVideoPath();
                            File file = new File(StaticUtils.subUrl(path));
                            if (file.exists()) {
                                file.delete();
                                //通知更新图库
                                MediaScannerUtils.scanner(mContext , file);
                            }
                        }
                        // The avatar file is looked up before deleteTotalData runs, since the
                        // lookup reads the same account's rows that are about to be removed.
                        String s = DownPageFragment.dao.selectUsernameImg(account);
                        File file = new File(StaticUtils.subUrl(s));
                        if (file.exists()) {
                            file.delete();
                        }
                        DownPageFragment.dao.deleteTotalData(account);
                        // Sets the shared reload flag for other screens, rebuilds the rows from
                        // ListPageFragment.initItems() and redraws them through update, then
                        // resets adStatus so an ad row loads again.
                        ImageDownloaderApplication.listNeedsReload = true;
                        mDatas = ListPageFragment.initItems();
                        update(mDatas);
                        ImageDownloaderApplication.adStatus = true;
                    }
                }).create();
        dialog.show();
        TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
        tvMsg.setTextSize(16);
        tvMsg.setTextColor(Color.parseColor("#4E4E4E"));
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextSize(16);
        btnNegative.setTextColor(Color.parseColor("#8C8C8C"));
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setTextSize(16);
        btnPositive.setTextColor(Color.parseColor("#FF4081"));
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);

            Field mTitleView = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitleView.setAccessible(true);
            TextView tvTitle = (TextView) mTitleView.get(mAlertController);
            if (tvTitle != null) {
                tvTitle.setTextSize(16);
                tvTitle.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The id is just the adapter position, so an id follows the slot rather than the item and
     * changes when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Besides counting, this shows the fragment's empty-state views when the list is null or
     * empty; RecyclerView calls it often, so that visibility is reapplied on every layout pass.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (mDatas == null || mDatas.size() == 0) {
            ListPageFragment.mIv_history.setVisibility(View.VISIBLE);
            ListPageFragment.mTv_content.setVisibility(View.VISIBLE);
        } else {
            count = mDatas.size();
        }
        return count;
    }

    /**
     * Inflates list_item without attaching it to the parent, leaving RecyclerView to add it.
     */
    @Override
    //返回 MyViewHolder 的内容
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Called when a row's swipe menu opens; it is remembered so it can be closed when another row
     * is touched.
     */
    @Override
    public void onMenuIsOpen(View view) {
        mMenu = (LeftSlideView) view;
    }

    /**
     * When a menu is open and a different row is touched or dragged, the open menu is closed
     * first, so at most one row shows its buttons at a time.
     */
    @Override
    public void onDownOrMove(LeftSlideView leftSlideView) {
        if (menuIsOpen()) {
            if (mMenu != leftSlideView) {
                closeMenu();
            }
        }
    }

    /**
     * Removes from the shared list and animates only that row; rows after index i shift down by
     * one.
     */
    public void removeData(int i) {
        mDatas.remove(i);
        notifyItemRemoved(i);
    }

    /**
     * Requires an open menu, since mMenu is dereferenced without a check; callers test menuIsOpen
     * first.
     */
    public void closeMenu() {
        mMenu.closeMenu();
        mMenu = null;
    }

    /**
     * Returns a boxed Boolean that is true exactly when a menu view has been recorded.
     */
    public Boolean menuIsOpen() {
        if (mMenu != null) {
            return true;
        }
        return false;
    }

    /**
     * Caches the row's views once per inflated layout, so binding avoids repeated findViewById
     * calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView history_name;
        private TextView history_depict;
        private ImageViewPlus history_img;
        private TextView history_downNum;
        private ImageView history_sealPage;
        private RelativeLayout rlDelete;
        private RelativeLayout rlHide;
        private LinearLayout ll_imgItem;
        private ImageView iv_icon_like;
        private LeftSlideView leftSlideView;
        private LinearLayout ll;
        private FrameLayout fl;


        /**
         * The inflated root must itself be a LeftSlideView, because it is cast and registered with
         * this adapter as its sliding listener; any other root type throws ClassCastException.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            history_name = (TextView) itemView.findViewById(R.id.tv_name);
            history_depict = (TextView) itemView.findViewById(R.id.tv_depict);
            history_img = (ImageViewPlus) itemView.findViewById(R.id.iv_user_img);
            history_downNum = (TextView) itemView.findViewById(R.id.tv_downNum);
            history_sealPage = (ImageView) itemView.findViewById(R.id.iv_sealPage);
            rlDelete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
            rlHide = (RelativeLayout) itemView.findViewById(R.id.rl_hide);
            ll_imgItem = (LinearLayout) itemView.findViewById(R.id.ll_imgItem);
            iv_icon_like = (ImageView) itemView.findViewById(R.id.iv_icon_like);
            leftSlideView = (LeftSlideView) itemView.findViewById(R.id.scrollView);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            fl = (FrameLayout) itemView.findViewById(R.id.fl_adplaceholder);
            ((LeftSlideView) itemView).setSlidingButtonListener(ListPageAdapter.this);
        }
    }
}
