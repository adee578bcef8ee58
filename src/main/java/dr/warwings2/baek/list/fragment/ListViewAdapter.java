/*
 * Binds ListViewActivity's grid cells: each cell gets a height of a third of the screen width and
 * shows either an image scaled by its aspect ratio or a video thumbnail with a play badge. Item
 * data comes from ListViewActivity.mItemList, re-read on every getItemCount call, while selection
 * mode and checked state come from ListViewActivity's static isShow and list. Clicks and long
 * presses are forwarded with the bound position to the listener given to setOnItemClickListener,
 * which must be set before the first tap. An IllegalArgumentException while binding deletes the
 * item's row, shows a deleted placeholder, can drop the account's data and sets listNeedsReload.
 */
package dr.warwings2.baek.list.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MainActivity;
import dr.warwings2.baek.Pojo.InstaGramItem;
import dr.warwings2.baek.R;
import dr.warwings2.baek.base.StaticUtils;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import java.io.File;
import java.util.List;

public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.MyViewHolder> {

    private Context context;
    private GridLayoutManager.LayoutParams params;
    private onItemClickListener onItemClickListener;
    private int screenWidth;
    private boolean likeStatus = false;
    /**
     * Item count at construction; only the IllegalArgumentException path lowers it.
     */
    private int size;
    private List<InstaGramItem> mItemList;

    public ListViewAdapter(Context context, List<InstaGramItem> mItemList, int screenWidth, boolean likeStatus) {
        this.context = context;
        this.mItemList = mItemList;
        this.screenWidth = screenWidth;
        this.likeStatus = likeStatus;
        size = mItemList.size();

    }


    @Override
    public ListViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ListViewAdapter.MyViewHolder holder, final int position) {
        try {
            InstaGramItem item = mItemList.get(position);
            params = (GridLayoutManager.LayoutParams) holder.mRlItem.getLayoutParams();
            // Example: a screenWidth of 1080 gives 360-pixel rows, matching three columns.
            params.height = screenWidth / 3;
            holder.mRlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick(v,position);
                }
            });
            holder.mRlItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onItemClickListener.onLongClick(view, position);
                }
            });
            String path = mItemList.get(position).getImgPath();
            holder.img_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Alpha is reset because a recycled holder may still be dimmed from a selection tap.
            holder.img_icon.setAlpha(1F);
            if (ListViewActivity.isShow) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setBackgroundResource(R.drawable.check_nosel);//默认未选中
                // Checked state comes from the activity's static list, the same list its click
                // handler edits.
                if (ListViewActivity.mItemList.get(position).isChecked()) {//若处于被选中状态
                    holder.checkBox.setBackgroundResource(R.drawable.check_sel);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            if (path != null) {
                //加载Img


                String imagePath = StaticUtils.subUrl(mItemList.get(position).getImgPath());
                Uri imageUri = Uri.fromFile(new File(imagePath));
                int width = MainActivity.ScreenWidth / 3;
                int[] width_height = StaticUtils.getImageWidthHeight(imagePath);
                // Target size keeps the aspect ratio at a third of the screen width, taking
                // element 0 as width and 1 as height. Example: ScreenWidth 1080 gives width 360; a
                // 1080x1350 image gives ratio 3.0 and height 450.
                float ratio = (float) (width_height[0] * 1.0 / (width * 1.0));
                int height = (int) (width_height[1] * 1.0 / ratio);
                holder.itemPlay.setVisibility(View.GONE);
                // DiskCacheStrategy.ALL caches both the original and the resized result.
                Glide.with(context).load(imageUri)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height)

                        .into(holder.img_icon);

            } else {
                //加载Video
                String viedeoPath = StaticUtils.subUrl(mItemList.get(position).getVideoPath());
                holder.itemPlay.setVisibility(View.VISIBLE);
                holder.itemPlay.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.list_view_item_play));
                // thumbnail(0.1f) shows a tenth-size version first while the full frame loads.
                Glide.with(context)
                        .load(viedeoPath)
                        .thumbnail(0.1f)
                        .into(holder.img_icon);
            }

        } catch (IllegalArgumentException IllegalArgumentE) {
            DownPageFragment.dao.deleteImage(mItemList.get(position).getId());
            Glide.with(MainActivity.mContext)
                    .load(R.mipmap.album_img_deleteed)
                    .into(holder.img_icon);
            // Example: an adapter built with one item whose load fails goes from size 1 to 0 and
            // the account's data is deleted; with three items size stays 3 and the account is
            // kept.
            if (size - 1 == 0) {
                size--;
                DownPageFragment.dao.deleteTotalData(mItemList.get(position).getAccountNumber());
            } else if (size == 0) {
                DownPageFragment.dao.deleteTotalData(mItemList.get(position).getAccountNumber());
            }

            // Makes ListPageFragment rebuild its list on its next resume.
            ImageDownloaderApplication.listNeedsReload = true;
            IllegalArgumentE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            // Re-reading the static list here lets a list replaced in the activity take effect on
            // the next layout.
            mItemList = ListViewActivity.mItemList;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return mItemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, used with the stable ids enabled by ListViewActivity.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_icon;
        public ImageView checkBox, itemPlay;
        private RelativeLayout mRlItem;
        public MyViewHolder(View itemView) {
            super(itemView);
            mRlItem = (RelativeLayout)itemView.findViewById(R.id.rl_view);
            img_icon = (ImageView) itemView.findViewById(R.id.img_icon);
            itemPlay = (ImageView) itemView.findViewById(R.id.itemPlay);
            checkBox = (ImageView) itemView.findViewById(R.id.checkBox);
        }
    }

    public void setOnItemClickListener(ListViewAdapter.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener{
        void onClick(View view,int pos);
        boolean onLongClick(View view,int pos );
    }
}
