/*
 * Stacks a thumbnail strip and a sticker handle overlay inflated from a layout, and routes touches
 * first to the overlay and then to the strip. The strip's scrolling is reported to the seek
 * listener as a time offset, marked not final while scrolling and final once scrolling goes idle.
 * The listener must be set before the user scrolls, because the callbacks call it without a null
 * check.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;

public class VideoThumbLayout extends RelativeLayout {

    private VideoThumbRecyclerView mRecyclerView;
    private OnVideoSeekListener mListener;
    public VideoThumbLayout(Context context) {
        super(context);
        init();
    }

    public VideoThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoThumbLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!findViewById(R.id.sticker_handle_layout).dispatchTouchEvent(ev)){
            mRecyclerView.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * Scrolls the strip to the position for the given time offset.
     */
    public void setProgress(int offset){
        mRecyclerView.scrollOffsetWithTime(offset);
    }

    public void initData(String path,int duration){
        mRecyclerView.loadThumb(path,duration);
    }

    private void init(){
        inflate(getContext(),R.layout.video_thumb_layout,this);
        mRecyclerView= (VideoThumbRecyclerView) findViewById(R.id.thumb_list);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports the final offset, with true, when scrolling stops.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    mListener.onVideoSeek(VideoThumbLayout.this,mRecyclerView.getScrollOffsetWithTime(),true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reports live offsets, with false, only while a scroll is in progress.
                if(mRecyclerView.getScrollState()!=RecyclerView.SCROLL_STATE_IDLE){
                    mListener.onVideoSeek(VideoThumbLayout.this,mRecyclerView.getScrollOffsetWithTime(),false);
                }
            }
        });
    }

    public void setOnVideoSeekListener(OnVideoSeekListener listener){
        mListener=listener;
    }
}
