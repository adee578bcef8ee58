/*
 * Builds the saved-accounts list page: initView loads a banner ad, purges duplicate rows through
 * the shared DownPageFragment.dao, binds views and hands off to initListView. initListView deletes
 * accounts whose image count is zero, with their stored profile image file, shows the empty hint
 * if nothing remains and attaches a ListPageAdapter fed by initItems. initItems puts liked items
 * ahead of all list items, may insert an ad marker and publishes the result in the static
 * ListPageAdapter.mDatas. The host activity must implement CallBackValue, and onResume rebuilds
 * the data when listNeedsReload is set.
 */
package dr.warwings2.baek.list.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.Pojo.InstaGramItem;
import dr.warwings2.baek.R;
import dr.warwings2.baek.base.BaseFragment;
import dr.warwings2.baek.common.MediaScannerUtils;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import java.io.File;
import java.util.List;

/**
 *支持保存的图片列表页面
 */

public class ListPageFragment extends BaseFragment {
    public RecyclerView mRecyclerView;
    public ListPageAdapter mMyListAdapter;
    public  static  ImageView  mIv_history;
    CallBackValue callBackValue;  //将Adapter传给Activity的回调
    public List<InstaGramItem> item;
    /**
     * Scroll anchor of the first visible row: its adapter position and top offset. -1 means none
     * was recorded, and onResume then skips restoring the scroll.
     */
    public int mPosition=-1,mTop;
    public static  TextView mTv_content;
    /**
     * Set by initItems: true when at least one liked item exists.
     */
    public static boolean likeShowStatus;
    @Override
    public View initView() {
        View contentView = View.inflate(mContext, R.layout.list_fragment,null);
        AdView adView = (AdView) contentView.findViewById(R.id.iv_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Any failure below is only printed; the inflated view is still returned, possibly with
        // the view fields left null.
        try{
            // Duplicates are removed in two steps: a general pass, then one pass per account
            // number the dao reports as repeated.
            DownPageFragment.dao.deleteRepeat();
            List<String> repeatAccountNumbers = DownPageFragment.dao.selectRepeatAccountNumber();
            for (String  accountNumber : repeatAccountNumbers) {
                DownPageFragment.dao.deleteRepeat(accountNumber);
            }
            mTv_content = (TextView) contentView.findViewById(R.id.tv_content);
            mIv_history = (ImageView) contentView.findViewById(R.id.iv_history);
            mRecyclerView = (RecyclerView) contentView.findViewById(R.id.lv_img);
            TextView tv = (TextView) contentView.findViewById(R.id.title_about);
            tv.setTypeface(ImageDownloaderApplication.TextFont);
            initListView();
        }catch (Exception e){
            e.printStackTrace();
        }
        return contentView;
    }

    private void initListView() {
        try{
            item = DownPageFragment.dao.selectListAll();
            for (InstaGramItem i : item) {
                int num = DownPageFragment.dao.selectImgTotal(i.getAccountNumber());
                // An entry with no images left is dropped: by row id when it has no account
                // number, otherwise together with all of its account's data.
                if (num == 0){
                    if (i.getAccountNumber() == null){
                        DownPageFragment.dao.deleteImage(i.getId());
                    }else {
                        String storage =DownPageFragment.dao.selectUsernameImg(i.getAccountNumber());
                        // The stored path is joined to the external storage root by plain
                        // concatenation, with no separator added.
                        String del =Environment.getExternalStorageDirectory()+storage;
                        File delFromStorage = new File(del);
                        if (delFromStorage.exists()){
                            delFromStorage.delete();
                            MediaScannerUtils.scanner(mContext, delFromStorage);
                        }
                        DownPageFragment.dao.deleteTotalData(i.getAccountNumber());
                    }
                }
            }                 //列表为空时，显示提示界面
            // Queried again because the loop above may have deleted rows.
            if (DownPageFragment.dao.selectListAll().size() == 0){
                mTv_content .setVisibility(View.VISIBLE);
                mIv_history.setVisibility(View.VISIBLE);
            }
            mMyListAdapter = new ListPageAdapter(MainActivity.mContext,  initItems());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.mContext));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mMyListAdapter);
            // callBackValue was set in onAttach, which runs before the view is created, so the
            // host receives the new adapter here.
            callBackValue.SendMessageValue(mMyListAdapter);
            LinearLayoutManager layoutManager = (LinearLayoutManager)  mRecyclerView.getLayoutManager();
            // Right after setAdapter no layout pass may have run, so there can be no child;
            // mPosition then stays -1.
            View v=layoutManager.getChildAt(0);
            if(null!=v){
                mTop=v.getTop();        //获取第一个item上边缘的坐标
                mPosition=layoutManager.getPosition(v);        //获取第一个item的position
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        }

    /**
     * Result order is liked items first, then every list item. Example with 300 combined entries
     * on an SDK other than LOLLIPOP_MR1: the ad marker goes in at index 2, giving 301 entries with
     * the ad third.
     */
    public  static List<InstaGramItem> initItems() {                  //将需要展示的列表加载到Adapter上
        List<InstaGramItem> list = DownPageFragment.dao.selectLikeImageAll();
        if (list.size() == 0){
            likeShowStatus = false;//没有喜欢的图片
        }else {
            likeShowStatus = true;
        }

        List<InstaGramItem> instaGrams = DownPageFragment.dao.selectListAll();
        if (instaGrams.size() == 0){
            instaGrams = DownPageFragment.dao.selectListAll();
        }
        list.addAll(instaGrams);
            InstaGramItem ad =new InstaGramItem();
            ad.setAdStatus(true);
            // No ad when running on LOLLIPOP_MR1 or when fewer than 238 entries exist; the size
            // check also keeps index 2 in range.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1
                    ||list == null ||list.size() < 238){
            }else {
                list.add(2, ad);
            }
        // Shared static data source, replaced on each call, which is how onResume refreshes
        // without using the return value.
        ListPageAdapter.mDatas = list;
        return list;
    }
    public interface CallBackValue {
        void SendMessageValue(ListPageAdapter myListAdapter);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement CallBackValue.
        callBackValue = (CallBackValue) getActivity();
    }
    @Override
    public void onResume() {
        super.onResume();
        try{
            // listNeedsReload is set after deletions elsewhere; the reload runs once and the flag is then
            // cleared.
            if (ImageDownloaderApplication.listNeedsReload) {
               // The result is discarded; the refresh relies on the ListPageAdapter.mDatas that
               // initItems replaces.
               initItems();
                mMyListAdapter.notifyDataSetChanged();
                if(mRecyclerView.getLayoutManager()!=null&&mPosition>=0) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(mPosition,mTop);
                }
                ImageDownloaderApplication.listNeedsReload = false;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
