/*
 * Shows a three-column grid of saved media, either for one account (accountNumber extra) or for
 * favourites (likeStatus extra), backed by the static mItemList that ListViewAdapter reads in
 * getItemCount. onCreate must run initView, initRcy and initButton in that order: initRcy needs
 * the bound views and creates the adapter in refreshUI, and initButton attaches click handlers to
 * that adapter. In account mode a long press toggles the static isShow selection mode, taps then
 * flip each item's checked flag, and the delete button removes checked items from the dao and from
 * external storage before reloading. Outside selection mode, and always in favourites mode, a tap
 * opens ListShowActivity at the tapped position.
 */
package dr.warwings2.baek.list.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.Pojo.InstaGramItem;
import dr.warwings2.baek.R;
import dr.warwings2.baek.base.DestroyActivity;
import dr.warwings2.baek.base.StaticUtils;
import dr.warwings2.baek.common.FunctionUtils;
import dr.warwings2.baek.common.ImageViewPlus;
import dr.warwings2.baek.common.MediaScannerUtils;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import java.io.File;
import java.util.List;

public class ListViewActivity extends Activity {

    private ImageButton mBtn_return;                          //返回
    private LinearLayout mRL_return;
    private ImageViewPlus mIv_user_img;
    private TextView mTvViewAccount;
    private TextView mTvViewUsername;
    private RecyclerView mMRcv;
    private ListViewAdapter adapter;
    private ImageView mIvDelete;
    private int screenWidth;
    /**
     * Static so ListViewAdapter can read it; replaced by initRcy, re() and the delete handler.
     */
    public static List<InstaGramItem> mItemList; //列表数据源
    private FunctionUtils mFunctionUtils;
    private String mAccountNumber,mUserImgPath,mUsername,likeStatus,mNumber;
    /**
     * Selection mode flag, also read by ListViewAdapter when binding; static, so it is cleared on
     * return, delete and onDestroy to keep it from carrying over to the next opening.
     */
    public static boolean isShow = false;
    /**
     * Created on first use and reused afterwards.
     */
    private FunctionUtils getFunctionUtils() {//首次使用时创建
        if (mFunctionUtils == null) {
            return mFunctionUtils = new FunctionUtils();
        } else {
            return mFunctionUtils;
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        StaticUtils.toFabric(StaticUtils.EXPECTD, "click Album");
        DestroyActivity.addDestoryActivity(this, "ListViewActivity");
        Intent intent = getIntent();
        mAccountNumber = intent.getStringExtra("accountNumber");
        // The account number and number extras together select which rows the dao returns in
        // account mode.
        mNumber = intent.getStringExtra("number");
        mUserImgPath = intent.getStringExtra("userImgPath");
        mUsername = intent.getStringExtra("username");
        likeStatus = intent.getStringExtra("likeStatus");

        initView();
        initRcy();
        initButton();
    }
    private void initRcy() {
        try {
            DisplayMetrics dm =new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Kept for the adapter, which sizes each row to a third of this width.
            screenWidth = dm.widthPixels;
            // Account mode wins when both extras are present; with neither, no adapter is created
            // and initButton's adapter calls fail inside its try.
            if (mAccountNumber != null){
                mItemList = DownPageFragment.dao.selectItemListByNumber(mAccountNumber, mNumber);
                if (new File(mUserImgPath).exists()) {
                    Uri userImg = Uri.fromFile(new File(mUserImgPath));
                    mIv_user_img.setImageURI(userImg);
                }else {
                    // Falls back to a bundled placeholder when the stored profile image file no
                    // longer exists.
                    mIv_user_img.setImageDrawable(getResources().getDrawable(R.mipmap.history_userimg));
                }
                mTvViewAccount.setText(mAccountNumber);
                mTvViewUsername.setText(mUsername);
                mMRcv.setLayoutManager(new GridLayoutManager(MainActivity.mContext, 3, GridLayoutManager.VERTICAL, false));
                refreshUI(false);
            }else if (likeStatus != null){
                mItemList = DownPageFragment.dao.selectItemListByNumber();
                mIv_user_img.setImageResource(R.mipmap.img_listpage_like);
                mTvViewAccount.setText("FAVORITES");
                mTvViewUsername.setText("Inst Story");
                mMRcv.setLayoutManager(new GridLayoutManager(MainActivity.mContext, 3, GridLayoutManager.VERTICAL, false));
                refreshUI(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView() {
        mRL_return = (LinearLayout) findViewById(R.id.history_return);
        mBtn_return = (ImageButton) findViewById(R.id.history_btn_return);
        mIv_user_img = (ImageViewPlus) findViewById(R.id.iv_user_img);
        mTvViewAccount = (TextView) findViewById(R.id.tv_view_account);
        mTvViewUsername = (TextView) findViewById(R.id.tv_view_username);
        mIvDelete = (ImageView) findViewById(R.id.iv_delete);
        mMRcv = (RecyclerView) findViewById(R.id.rcv);

        ((SimpleItemAnimator) mMRcv.getItemAnimator()).setSupportsChangeAnimations(false);
        mMRcv.getItemAnimator().setChangeDuration(0);
    }

    /**
     * 重新加载列表
     */
    public List<InstaGramItem> re() {
        // mItemList ends as the result of the last query that completes; if both throw, the
        // previous list is returned.
        try {
            mItemList = DownPageFragment.dao.selectItemListByNumber();
            mItemList = DownPageFragment.dao.selectItemListByNumber(mAccountNumber, mNumber);
        }catch (Exception e){
            e.printStackTrace();
        }
        return mItemList;
    }

    private void initButton() {
        try {
            // Only account mode supports selection and deletion; favourites get a plain
            // open-on-tap handler.
            if (mAccountNumber != null){
                adapter.setOnItemClickListener(new ListViewAdapter.onItemClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        ImageView checkBox = (ImageView) view.findViewById(R.id.checkBox);
                        ImageView img = (ImageView) view.findViewById(R.id.img_icon);

                        if (isShow) {
                            // Selected cells are dimmed to half opacity with a checked box; the
                            // flag on the item is what the delete handler reads.
                            if (mItemList.get(position).isChecked()) {//若处于被选中状态
                                img.setAlpha(1F);
                                checkBox.setBackgroundResource(R.drawable.check_nosel);
                                mItemList.get(position).setChecked(false);
                            } else {
                                img.setAlpha(0.5F);
                                checkBox.setBackgroundResource(R.drawable.check_sel);
                                mItemList.get(position).setChecked(true);

                            }
                        } else {//否则跳页面



                            Intent intent = new Intent();                    //点击跳转到查看大图的页面
                            intent.setClass(ListViewActivity.this, ListShowActivity.class);
                            intent.putExtra("accountNumber", mItemList.get(position).getAccountNumber());
                            // The position travels as a String extra.
                            intent.putExtra("position", String.valueOf(position));
                            startActivity(intent);

                        }
                    }
                    @Override
                    public boolean onLongClick(View view, int pos) {    //设置长按
                        // Each long press flips the whole grid between normal and selection mode;
                        // notifyDataSetChanged rebinds every cell so checkboxes appear or hide.
                        // Returning true consumes the long press.
                        if (isShow) {
                            isShow = false;
                            mIvDelete.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            isShow = true;
                            mIvDelete.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                        return  true;
                    }

                });
            }else {
                adapter.setOnItemClickListener(new ListViewAdapter.onItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        Intent intent = new Intent();                    //点击跳转到查看大图的页面
                        intent.setClass(ListViewActivity.this, ListShowActivity.class);
                        // The viewer gets a marker extra instead of an account number in
                        // favourites mode.
                        intent.putExtra("likeStatus", "likeStatus");
                        intent.putExtra("position", String.valueOf(position));
                        startActivity(intent);
                    }

                    @Override
                    public boolean onLongClick(View view, int pos) {
                        // Consumes long presses without any action, so favourites never enter
                        // selection mode.
                        return  true;
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Bound outside the try, so the return controls work even if attaching the adapter
        // listener failed.
        mRL_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShow = false;
                ListViewActivity.this.finish();
            }
        });
        mBtn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShow = false;
                ListViewActivity.this.finish();
            }
        });
        mBtn_return.setLongClickable(true);
        findViewById(R.id.iv_fotocollage).setOnClickListener(new FotoCollageOpenListener(this));
        mIv_user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile link is only opened in account mode, built from the account number.
                if (likeStatus==null){
                    getFunctionUtils().skipToInstagram(ListViewActivity.this,
                            "https://www.instagram.com/" + mAccountNumber + "/");
                }

            }
        });
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    StaticUtils.toFabric(StaticUtils.EXPECTD_SETTING, "Delete Img");
                    String account =null;
                    // First pass only notifies removals, walking from the last index down so each
                    // notice leaves lower indices unchanged.
                    for (int i = mItemList.size()-1; i > -1; i--) {
                        if(mItemList.get(i).isChecked()) {
                            adapter.notifyItemRemoved(i);
                        }
                    }
                    for (int i = mItemList.size()-1; i > -1; i--) {
                        if (mItemList.get(i).isChecked()){
                            // account keeps the last processed match, which is the lowest checked
                            // index; with nothing checked it stays null and is passed on as null.
                            account = mItemList.get(i).getAccountNumber();
                            DownPageFragment.dao.deleteImage(mItemList.get(i).getId());
                            // Images use their image path, videos their video path; either is
                            // appended to the external storage root without an added separator.
                            String s = mItemList.get(i).getImgPath() == null? mItemList.get(i).getVideoPath():mItemList.get(i).getImgPath();
                            String del =Environment.getExternalStorageDirectory()+s;
                            File delFromStorage = new File(del);
                            if (delFromStorage.exists()){
                                delFromStorage.delete();
                                MediaScannerUtils.scanner(ListViewActivity.this, delFromStorage);
                            }
                            adapter.notifyItemRangeChanged(0, mItemList.size());
                        }
                    }
                    // When the account has no images left, its summary data is removed as well.
                    int total = DownPageFragment.dao.selectImgTotal(account);
                    if (total == 0){
                        DownPageFragment.dao.deleteTotalData(account);
                    }
                    // listNeedsReload makes ListPageFragment reload its list on its next resume.
                    ImageDownloaderApplication.listNeedsReload = true;
                    isShow = false;
                    mIvDelete.setVisibility(View.GONE);
                    mItemList = re();
                    // Rebinds every position against the reloaded list, which the adapter picks up
                    // through getItemCount.
                    adapter.notifyItemRangeChanged(0, mItemList.size());
                    ImageDownloaderApplication.adStatus = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Back from the viewer: a like there moves the item to the front of the stored list, and an
     * unlike drops it from the favourites, so the grid is built again for its positions to match.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Nulling the adapter makes refreshUI build a new one, and initButton must then run again
        // to give it click handlers.
        adapter = null;
        initRcy();
        initButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShow = false;
    }

    /**
     * The first call builds the adapter; setHasStableIds must come before setAdapter because
     * RecyclerView rejects it once observers are registered. Later calls only notify a full
     * change.
     */
    private void refreshUI(boolean likeStatus) {
        if(adapter == null){
            adapter = new ListViewAdapter(this,mItemList, screenWidth,likeStatus);
            adapter.setHasStableIds(true);
            mMRcv.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
}
