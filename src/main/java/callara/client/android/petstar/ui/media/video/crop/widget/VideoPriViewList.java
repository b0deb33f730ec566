/*
 * Shows a horizontal strip of video thumbnails under a crop tool. The strip has a blank spacer
 * cell at each end and, between them, one cell per preview time. loadData must run first: it works
 * out the cell count, the cell width and the frame times, clears the cached thumbnails, then
 * requests new ones. Each thumbnail that arrives refreshes the cells showing that frame.
 * getScrollOffset turns the list's scroll position back into pixels for the crop logic.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPriViewList {

    private ControllerUtils mControllerUtils;
    /**
     * Holds whichever request is running, first the clear and then the thumbnail fetch, so release
     * can cancel it.
     */
    private Controller mLoadThumbController;

    /**
     * Cell width in pixels, a whole number from integer division but stored as a float.
     */
    private float mPreviewWidth;
    private int mPreviewCount;
    /**
     * Cell count before rounding; a fractional part means the last cell is shown partly.
     */
    private float mPreviewCountFloat;
    /**
     * Frame time for each thumbnail cell; entry j belongs to adapter position j + 1 because of the
     * leading spacer.
     */
    private List<Integer> mPreviewFrames;
    private String mVideoPath;

    private SampleBitmapAdapter mSampleBitmapAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Spacer width equals the 12dp margin plus the crop handle width, so the first thumbnail lines
     * up with the handle's inner edge.
     */
    private int mHeaderWith;

    public VideoPriViewList(RecyclerView recyclerView ) {
        mRecyclerView = recyclerView;
        Context context = recyclerView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        mSampleBitmapAdapter = new SampleBitmapAdapter(context);
        mRecyclerView.setAdapter(mSampleBitmapAdapter);
        mHeaderWith = ScreenUtils.dp2px(recyclerView.getContext(),12) + CropView._drawableWidth;
    }

    /**
     * 计算预览图每一个单元的宽度，对视频总时长均分，除掉裁剪工具的宽度和两边的边距
     */
    private int calculatePreviewWidth(Context context, int previewCount){
       // Example: a 1080px screen with 60px handles, a 36px margin and 10 cells gives (1080 - 120
       // - 72) / 10 = 88px per cell.
       return (ScreenUtils.getScreenWidth(context) - CropView._drawableWidth * 2 - ScreenUtils.dp2px(context,12)*2) / previewCount;
    }

    /**
     * 获取每一个预览图的帧时间
     */
    private List<Integer> getPreviewMills(int duration,float count){
       List<Integer> initList = new ArrayList<>();
       // Example: count 12.5 and duration 75 give 6, 12, …, 72 for i = 1 to 12, and the duration
       // is then added, giving 13 entries, which equals ceil(count).
       for (int i = 1;i < count;i++){
           if(i<count){
               int mills = (int)(i * duration / count);
               initList.add(mills);
           }
       }
        initList.add(duration);
       return initList;
    }


    /**
     * Keeps the first of each repeated value, in order. Repeats appear when truncation maps nearby
     * cells to the same time, e.g. duration 5 and count 10 give 0, 1, 1, 2, …
     */
    private List<Integer> getDistinctList(List<Integer> list){
        List<Integer> distinctList = new ArrayList<>();
        for (Integer integer:list){
            if(!distinctList.contains(integer)){
                distinctList.add(integer);
            }
        }
        return distinctList;
    }

    public void loadData(final BaseActivity activity, final String videoPath, final int duration) {
        // Number of 40dp cells that fit across the screen; one screen of cells stands for a
        // duration of 60.
        int perWidth = ScreenUtils.getScreenWidth(activity) / ScreenUtils.dp2px(activity, 40);
        mPreviewCountFloat = calculatePreviewCountFloat( perWidth, duration);
        // Rounded up so a partial final cell still gets an adapter item.
        mPreviewCount = (int) Math.ceil(mPreviewCountFloat);
        mPreviewWidth = calculatePreviewWidth(activity,perWidth);
        mPreviewFrames = getPreviewMills(duration, mPreviewCountFloat);
        mVideoPath = videoPath;
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        //进页面前清除所有的缩略图
        mControllerUtils.registController(mLoadThumbController = VideoController.getInstance().clearAllVideoThumbs(activity.getLoginAccount(), new
                Listener<Boolean>() {
                    @Override
                    public void onComplete(Controller controller) {
                        // Each distinct frame is requested only once; onNext then refreshes every
                        // cell that uses that frame.
                        mLoadThumbController = VideoController.getInstance().getVideoThumbs(activity.getLoginAccount(), videoPath, getDistinctList(mPreviewFrames), new Listener<Integer>() {
                            @Override
                            public void onNext(Controller controller, Integer frame) {
                                // The whole list is scanned because repeated frame times put the
                                // same frame in several cells; i + 1 skips the leading spacer.
                                for (int i = 0; i < mPreviewFrames.size(); i++) {
                                    if (mPreviewFrames.get(i).intValue() == frame.intValue()) {
                                        mSampleBitmapAdapter.notifyItemChanged(i + 1);
                                    }
                                }
                            }
                        });
                    }
                }));
    }

    /**
     * Cancels the request in flight and drops the listeners. mControllerUtils is nulled so that a
     * later loadData builds a new one.
     */
    public void release() {
        if (mLoadThumbController != null) {
            mLoadThumbController.cancelController();
        }
        if (mControllerUtils != null) {
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }
    }

    private class SampleBitmapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;

        public SampleBitmapAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is a white spacer sized like the crop margin and handle.
            if (viewType == 1) {
                View v = new View(parent.getContext());
                v.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                v.setLayoutParams(new RecyclerView.LayoutParams(mHeaderWith, CropView._drawableHeight));
                return new EmptyHolder(v);
            }else {
                FrescoImageView frescoImageView = new FrescoImageView(mContext);
                frescoImageView.setLayoutParams(new RecyclerView.LayoutParams((int) mPreviewWidth, CropView._drawableHeight));
                if(viewType == 3){
                    frescoImageView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP);
                    // The partial cell is scaled by the fractional part of the count, e.g. 12.5 +
                    // 1 - 13 = 0.5 of a cell, and uses center-crop so the thumbnail fills that
                    // width.
                    frescoImageView.setLayoutParams(new RecyclerView.LayoutParams((int) (mPreviewWidth * (mPreviewCountFloat + 1 -mPreviewCount)), CropView._drawableHeight));
                }
                return new SampleBitmapAdapterViewHolder(frescoImageView);
            }
        }


        @Override
        public int getItemViewType(int position) {
            // The first and last positions are the spacers.
            if(position==0||position==getItemCount()-1){
                return 1;
            }
            // When the count has a fraction, the cell just before the trailing spacer is the
            // partial one.
            if(!checkLastFrame() && position == getItemCount()-2 ){
                return 3;
            }
            return 2;
        }

        /**
         * 判断是否最后一帧
         */
        private boolean checkLastFrame() {
            // True when the count is a whole number, so every cell is full width.
            return mPreviewCountFloat-mPreviewCount==0;
        }





        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SampleBitmapAdapterViewHolder) {
                SampleBitmapAdapterViewHolder viewHolder = (SampleBitmapAdapterViewHolder) holder;
                // Reads the cached thumbnail for this cell's frame time; the file may not exist
                // until the fetch reports that frame.
                File videoThumb = VideoController.getInstance().getVideoThumb(AccountManager.getInstance().getLoginAccount(), mVideoPath, mPreviewFrames.get(position - 1));
                if (videoThumb != null && videoThumb.exists()) {
                    viewHolder.imageView.setImageURI(Uri.fromFile(videoThumb));
                } else {
                    // Clears any image left over from a recycled view until the thumbnail arrives
                    // and notifyItemChanged rebinds the cell.
                    viewHolder.imageView.setImageURI(Uri.EMPTY);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Two spacers are added; before loadData this is only the two spacers.
            return mPreviewCount + 2;
        }
    }

    private static class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    private static class SampleBitmapAdapterViewHolder extends RecyclerView.ViewHolder {
        private FrescoImageView imageView;

        public SampleBitmapAdapterViewHolder(View itemView) {
            super(itemView);
            imageView = (FrescoImageView) itemView;
        }
    }

    /**
     * Horizontal scroll distance in pixels, despite the variable name.
     */
    public int getScrollOffset(){
        int scrollY = 0;
        // With no fully visible item the position is -1, findViewByPosition returns null and the
        // offset stays 0.
        if(mRecyclerView.getChildCount()>0){
            LinearLayoutManager mLayoutManager=(LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstV = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            View firstView = mLayoutManager.findViewByPosition(firstV);
            if(firstV==0){
                scrollY = -firstView.getLeft();
            }else{
                // Assumes every cell before firstV is as wide as firstView. Example: header 60,
                // width 100, firstV 3 and left 20 give 60 + 200 - 20 = 240.
                scrollY = mHeaderWith + firstView.getWidth()*(firstV-1) - firstView.getLeft();
            }
        }
        return scrollY;
    }

    private float calculatePreviewCountFloat(int preCount,int duration){
        // A duration under 60 fills exactly one screen of cells.
        if(duration<60){
            return preCount;
        }
        // Otherwise the count grows in proportion, e.g. 10 cells per screen and duration 75 give
        // 12.5.
        return preCount * duration / 60.0f;
    }


}
