/*
 * Shows media thumbnails in a RecyclerView grid and tracks which of them are selected. Two lists
 * drive it: the media on screen and the media currently selected. Each bind checks whether the
 * item is in the selected list to choose the checkmark drawable and the mask. A tap on the cell
 * goes to the abstract onClickItem. A tap on the checkmark area goes to the fragment's
 * selectImageFromGrid instead. setData clears the selection, so setDefaultSelected must run after
 * setData for a preselection to survive.
 */
package callara.client.android.petstar.ui.media.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.entity.Media;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorFragment;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageGridViewHodler> {

    private LayoutInflater mInflater;
    /**
     * This flag is read only inside bindView, so changing it leaves cells already on screen as
     * they are until they are rebound.
     */
    private boolean showSelectIndicator = true;

    private List<Media> mMedias = new ArrayList<>();
    /**
     * contains and remove go through Media.equals, so any media equal to a grid item counts as
     * selected, not only the same instance.
     */
    private List<Media> mSelectedMedias = new ArrayList<>();

    private MultiMediaSelectorFragment mMultiMediaSelectorFragment;

    public ImageGridAdapter(Context context, MultiMediaSelectorFragment multiMediaSelectorFragment) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMultiMediaSelectorFragment = multiMediaSelectorFragment;
    }

    @Override
    public ImageGridViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageGridViewHodler(mInflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageGridViewHodler holder, int position) {
        holder.bindView(getItem(position));
    }

    public void showSelectIndicator(boolean showSelectIndicator) {
        this.showSelectIndicator = showSelectIndicator;
    }

    /**
     * The media is added only if it is not already present, so select never creates a duplicate.
     * Every grid position holding an equal media is then redrawn, so a media listed twice updates
     * both cells.
     */
    public void select(Media media) {
        if(!mSelectedMedias.contains(media)) {
            mSelectedMedias.add(media);
        }
        int size = mMedias.size();
        for(int i = 0;i < size;i++) {
            if(mMedias.get(i).equals(media)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * remove drops only the first equal entry. The affected cells are then redrawn so that the
     * checkmark and mask clear.
     */
    public void unSelect(Media media) {
        mSelectedMedias.remove(media);
        int size = mMedias.size();
        for(int i = 0;i < size;i++) {
            if(mMedias.get(i).equals(media)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The whole selection is replaced, and null or empty input leaves nothing selected. A full
     * redraw is needed because any cell may have changed state.
     */
    public void setDefaultSelected(ArrayList<Media> selectedMedias) {
        mSelectedMedias.clear();
        if(selectedMedias != null && selectedMedias.size() > 0) {
            mSelectedMedias.addAll(selectedMedias);
        }
        notifyDataSetChanged();
    }

    /**
     * The caller's list is copied, so later changes to it do not reach the grid.
     */
    public void setData(List<Media> medias) {
        mSelectedMedias = new ArrayList<Media>();
        if(medias != null && medias.size() > 0) {
            mMedias = new ArrayList<Media>(medias);
        } else {
            mMedias = new ArrayList<Media>();
        }
        notifyDataSetChanged();
    }

    public void addData(List<Media> medias) {
        if(medias != null && medias.size() > 0) {
            // Only the appended range is announced. For example, 20 items plus 10 new ones gives
            // notifyItemRangeInserted(20, 10). The selection is left alone.
            int oldIndex = mMedias.size();
            mMedias.addAll(medias);
            notifyItemRangeInserted(oldIndex, medias.size());
        }
    }

    public List<Media> getData() {
        return new ArrayList<Media>(mMedias);
    }

    public void clearData() {
        // Unlike setData, this keeps mSelectedMedias, so those items show as selected again if
        // they reappear.
        mMedias = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMedias.size();
    }

    public Media getItem(int index) {
        return mMedias.get(index);
    }

    public abstract void onClickItem(Media media);

    private OnNotFastClickListener mIndicatorOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // The tag set in bindView tells this shared listener which media's checkmark was
            // tapped; false is passed as the second argument.
            Media media = (Media) v.getTag();
            mMultiMediaSelectorFragment.selectImageFromGrid(media, false);
        }
    };
    private OnNotFastClickListener mItemOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            Media media = (Media) v.getTag();
            onClickItem(media);
        }
    };

    class ImageGridViewHodler extends RecyclerView.ViewHolder {
        public FrescoImageView imageView;
        public ImageView indicator;
        public RelativeLayout indicatorLayout;
        public View mask;
        public View videoInfoView;
        public TextView videoDuration;

        public ImageGridViewHodler(View itemView) {
            super(itemView);
            imageView = (FrescoImageView) itemView.findViewById(R.id.image);
            indicator = (ImageView) itemView.findViewById(R.id.checkmark);
            indicatorLayout = (RelativeLayout) itemView.findViewById(R.id.checkmark_layout);
            /** 蒙板 */
            mask = itemView.findViewById(R.id.mask);
            videoInfoView = itemView.findViewById(R.id.video_info);
            videoDuration = (TextView) itemView.findViewById(R.id.duration);

            // Each cell is made square. The item click listener is attached once per holder, since
            // it reads the media from the tag rather than from the holder.
            imageView.setAspectRatio(1.0f);
            itemView.setOnClickListener(mItemOnClickListener);
        }

        public void bindView(Media media) {
            // The tag is rewritten on every bind because holders are recycled across positions.
            itemView.setTag(media);

            if(showSelectIndicator) {
                indicatorLayout.setVisibility(View.VISIBLE);
                if(mSelectedMedias.contains(media)) {
                    indicator.setBackgroundResource(R.drawable.preview_image_selection);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    indicator.setBackgroundResource(R.drawable.preview_image_unselection);
                    mask.setVisibility(View.GONE);
                }
                indicatorLayout.setTag(media);
                indicatorLayout.setOnClickListener(mIndicatorOnClickListener);
            } else {
                indicatorLayout.setVisibility(View.GONE);
            }

            videoInfoView.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
            videoDuration.setText(PetTimeUtils.getVideoTimeString(media.duration));

            // Videos always load from path. Images use thumb when it is not null and fall back to
            // path otherwise. Both are decoded at 150x150.
            String path = media.path;
            if(!media.isVideo() && media.thumb != null){
                path = media.thumb;
            }

            imageView.setImageURI(new File(path), 150, 150, true, true);
        }
    }
}
