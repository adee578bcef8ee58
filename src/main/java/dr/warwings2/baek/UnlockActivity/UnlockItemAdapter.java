/*
 * Lists hidden albums, one row per account, in a RecyclerView with a swipe-out unlock button. Rows
 * are filled from the static mDatas list plus per-account queries on DownPageFragment.dao for the
 * download count, avatar and cover image. Tapping a row opens ListViewActivity for that account.
 * Tapping the unlock area asks for confirmation, moves the files back through
 * StaticUtils.imageToUnLock, then reloads mDatas from dao.selectLike() and redraws. The adapter
 * also listens to every row's LeftSlideView, so touching one row closes a menu left open on
 * another, and it calls the closeView callback whenever the list is empty.
 */
package dr.warwings2.baek.UnlockActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.Pojo.InstaGramItem;
import dr.warwings2.baek.R;
import dr.warwings2.baek.base.StaticUtils;
import dr.warwings2.baek.common.GlideCircleTransform;
import dr.warwings2.baek.common.ImageViewPlus;
import dr.warwings2.baek.common.MyView.LeftSlideView;
import dr.warwings2.baek.down.fragment.DownPageFragment;
import dr.warwings2.baek.list.fragment.ListViewActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class UnlockItemAdapter extends RecyclerView.Adapter<UnlockItemAdapter.MyViewHolder> implements LeftSlideView.IonSlidingButtonListener {

    private Context mContext;
    /**
     * The swipe menu that is open now, or null. onMenuIsOpen sets it, closeMenu clears it, and
     * menuIsOpen tests it.
     */
    private LeftSlideView mMenu = null;

    /**
     * Static, so every adapter instance and any other class share one list. The constructor and
     * the unlock dialog replace the reference instead of editing the old list.
     */
    public static List<InstaGramItem> mDatas;

    /**
     * Callback run when the list is empty. getItemCount and onBindViewHolder call it without a
     * null check, so setOnClose must be called before the adapter can see an empty list.
     */
    private UnlockItemAdapter.closeView close;


    public UnlockItemAdapter(Context context, List<InstaGramItem> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // An empty list hands control to the closeView callback instead of binding a row.
            if (mDatas.size() == 0) {
                close.close();
            } else {
                StaticUtils.setClickStyle(holder.rlUnlock);

                // Forces the row content to the full screen width, whatever width the parent
                // measures.
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                holder.ll_imgItem.setLayoutParams(new LinearLayout.LayoutParams(width,  ViewGroup.LayoutParams.WRAP_CONTENT));

                holder.history_name.setTypeface(ImageDownloaderApplication.TextFont);
                holder.history_depict.setTypeface(ImageDownloaderApplication.TextFont);
                holder.history_downNum.setTypeface(ImageDownloaderApplication.TextFont);

                // Holders are recycled, so a menu left open for an earlier row is closed before
                // this row is shown.
                holder.leftSlideView.closeMenu();

                final InstaGramItem instaGramItem = mDatas.get(position);
                holder.history_name.setText(instaGramItem.getUsername());

                holder.history_depict.setText(instaGramItem.getAccountNumber());

                // The count is queried from the database per account on every bind. Only a count
                // above 1 takes the plural, so 0 gives "Downloaded 0 image" and 3 gives
                // "Downloaded 3 images".
                int mImgTotal = DownPageFragment.dao.selectImgTotal(instaGramItem.getAccountNumber());
                if (mImgTotal > 1) {
                    holder.history_downNum.setText("Downloaded " + mImgTotal + " images");
                } else {
                    holder.history_downNum.setText("Downloaded " + mImgTotal + " image");
                }

                // The literal "systemImg" marks an account with no saved avatar and shows the
                // bundled default. Otherwise subUrl resolves the stored relative path and the
                // avatar is drawn as a circle, falling back to the default when the file is gone.
                if (instaGramItem.getImgPath().equals("systemImg")) {
                    holder.history_img.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.history_userimg));
                } else {
                    String imgPath = StaticUtils.subUrl(instaGramItem.getImgPath());
                    File file = new File(imgPath);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        Glide.with(mContext).load(uri).transform(new GlideCircleTransform(mContext)).into(holder.history_img);
                    } else {
                        Glide.with(mContext).load(R.mipmap.history_userimg).into(holder.history_img);
                    }
                }

                // The cover comes from a separate per-account query. An entry with no image path
                // is treated as a video and is loaded through subUrl from its video path.
                InstaGramItem item = DownPageFragment.dao.selectSealPage(instaGramItem.getAccountNumber());

                holder.history_sealPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (item.getImgPath() != null) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + item.getImgPath();
                    Uri coverUri = Uri.fromFile(new File(path));
                    // Scales the cover to one third of the screen width and keeps the aspect ratio
                    // from the file's decoded bounds. Example: a 1080 px screen gives coverWidth
                    // 360, and a 1080x1350 image then gives ratio 3.0 and coverHeight 450.
                    int coverWidth = MainActivity.ScreenWidth / 3;
                    int[] width_height = StaticUtils.getImageWidthHeight(path);
                    float ratio = (float) (width_height[0] * 1.0 / (coverWidth * 1.0));
                    int coverHeight = (int) (width_height[1] * 1.0 / ratio);
                    Glide.with(mContext).load(coverUri).diskCacheStrategy(DiskCacheStrategy.ALL).override(coverWidth, coverHeight).into(holder.history_sealPage);
                } else {
                    Glide.with(mContext).load(StaticUtils.subUrl(item.getVideoPath())).into(holder.history_sealPage);
                }

                // Opening an account clears its highlight: the avatar border turns white and its
                // show status is stored as "0". ListViewActivity then starts with the account
                // number, username and resolved avatar path as extras.
                holder.ll_imgItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            holder.history_img.setBorderColor(ImageViewPlus.COLOR_WHITE);
                            String accountNumber = instaGramItem.getAccountNumber();
                            String username = instaGramItem.getUsername();
                            DownPageFragment.dao.updateShowStatus(accountNumber, "0");
                            Intent intent = new Intent();
                            intent.setClass(mContext, ListViewActivity.class);
                            intent.putExtra("accountNumber", accountNumber);
                            intent.putExtra("username", username);
                            String UsernameImgPath = DownPageFragment.dao.selectUsernameImg(accountNumber);
                            intent.putExtra("userImgPath", StaticUtils.subUrl(UsernameImgPath));
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The row's LeftSlideView is passed along so that choosing No in the dialog can
                // slide the menu shut.
                holder.rlUnlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialogUnlockAlbum(mContext, R.string.locked_album_unlock, R.string.delete_no, R.string.delete_yes, instaGramItem.getAccountNumber(), holder.leftSlideView);
                    }
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    //解锁专辑
    public void AlertDialogUnlockAlbum(Context context, int rid, int ncId, int posId, String account, LeftSlideView view) {

        // rid is the message, and ncId and posId are the No and Yes labels. Yes moves the
        // account's files back to the visible folder, replaces mDatas with a fresh
        // dao.selectLike() result, redraws every row and then raises the unlockStatus and adStatus
        // flags on ImageDownloaderApplication. An exception in those steps is only printed and
        // skips the steps after it.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(rid).setNegativeButton(ncId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.closeMenu();
            }
        }).setPositiveButton(posId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    StaticUtils.imageToUnLock(context, account);
                    mDatas = DownPageFragment.dao.selectLike();
                    notifyDataSetChanged();
                    ImageDownloaderApplication.unlockStatus = true;
                    ImageDownloaderApplication.adStatus = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).create();
        dialog.show();

        // Styling comes after show() because the message view and the buttons are looked up on the
        // live dialog.
        TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
        tvMsg.setTextSize(16);
        tvMsg.setTextColor(Color.parseColor("#4E4E4E"));

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextSize(16);
        negativeButton.setTextColor(Color.parseColor("#8C8C8C"));

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextSize(16);
        positiveButton.setTextColor(Color.parseColor("#FF4081"));

        try {
            // The title view is private, so it is reached by reflection through the dialog's
            // mAlert controller. No title is set here, so the view may be null, and any reflection
            // failure is only printed.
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

    @Override
    public int getItemCount() {
        // A null list counts as zero rows without calling close. An empty list fires the callback
        // every time RecyclerView asks for the count.
        if (mDatas == null) {
            return 0;
        }
        if (mDatas.size() == 0) {
            close.close();
        }
        return mDatas.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever rows shift.
        return position;
    }

    /**
     * Registers the empty-list callback. See the close field for when it must be set.
     */
    public void setOnClose(UnlockItemAdapter.closeView close) {
        this.close = close;
    }

    /**
     * Implemented by the owner to react when no locked albums remain.
     */
    public interface closeView {
        void close();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_unlock, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * Caches the row's views once per inflated layout, so binding only sets data.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView history_name;

        private ImageViewPlus history_img;
        private TextView history_depict;
        private ImageView history_sealPage;
        private TextView history_downNum;

        private LinearLayout ll_imgItem;
        private RelativeLayout rlUnlock;
        private LeftSlideView leftSlideView;

        public MyViewHolder(View itemView) {
            super(itemView);
            history_name = (TextView) itemView.findViewById(R.id.tv_name);
            history_depict = (TextView) itemView.findViewById(R.id.tv_depict);
            history_img = (ImageViewPlus) itemView.findViewById(R.id.iv_user_img);
            history_downNum = (TextView) itemView.findViewById(R.id.tv_downNum);
            history_sealPage = (ImageView) itemView.findViewById(R.id.iv_sealPage);

            ll_imgItem = (LinearLayout) itemView.findViewById(R.id.ll_imgItem);
            rlUnlock = (RelativeLayout) itemView.findViewById(R.id.rl_unlock);
            // The holder keeps the inner LeftSlideView (id scrollView) for closing its menu. The
            // next statement also casts the root itemView to LeftSlideView, so the list_unlock
            // root must be of that type. Registering on it routes the root's open and touch events
            // to this adapter.
            leftSlideView = (LeftSlideView) itemView.findViewById(R.id.scrollView);
            ((LeftSlideView) itemView).setSlidingButtonListener(UnlockItemAdapter.this);

        }
    }

    @Override
    public void onMenuIsOpen(View view) {
        // Remembers the menu that just opened, so a later touch on another row can close it.
        mMenu = (LeftSlideView) view;
    }

    @Override
    public void onDownOrMove(LeftSlideView leftSlideView) {
        // Touching a row other than the one with the open menu closes that menu first. Touching
        // the open row itself leaves it as it is.
        if (menuIsOpen()) {
            if (mMenu != leftSlideView) {
                closeMenu();
            }
        }
    }

    public void removeData(int position) {
        // Edits the shared static list, so every holder of that reference sees the change.
        // position must be in range, or remove throws.
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    public void closeMenu() {
        // Expects an open menu, because mMenu is dereferenced directly. Callers check menuIsOpen
        // first, as onDownOrMove does.
        mMenu.closeMenu();
        mMenu = null;
    }

    public Boolean menuIsOpen() {
        // An open menu simply means mMenu is non-null. The result is boxed as a Boolean.
        if (mMenu != null) {
            return true;
        }
        return false;
    }

}
