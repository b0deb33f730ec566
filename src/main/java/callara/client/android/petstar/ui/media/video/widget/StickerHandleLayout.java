/*
 * A stack of StickerHandleView overlays, one per sticker, each filling the layout. The layout
 * holds the shared playback time, total duration, drag-button bitmap and listener, and pushes them
 * to each handle when it is added and on every setProgress. choiceSticker selects a single handle
 * and raises it, and touch dispatch runs from the top child down, so the raised handle gets the
 * first chance at a touch. release recycles the bitmap that every handle draws.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;

public class StickerHandleLayout extends RelativeLayout {

    private int mCurrentTime;

    private int mDuration;

    private Bitmap mButtonBitmap;

    private StickerHandleView.OnStickerHandleListener mListener;

    public StickerHandleLayout(Context context) {
        super(context);
        init();

    }

    public StickerHandleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerHandleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_drag_button);

    }


    public void setProgress(int currentTime, int duration) {
        // These are stored so that handles added later start at the same time and duration.
        mCurrentTime = currentTime;
        mDuration = duration;
        for (int i = 0; i < getChildCount(); i++) {
            StickerHandleView handleView = (StickerHandleView) getChildAt(i);
            handleView.setProgress(currentTime, mDuration);
            // Every playback update also clears the selection on all handles.
            handleView.unSelect();
        }
    }

    // 从最上层的子view开始分发,有子view消费即返回
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The last child is drawn on top, so the loop offers the event from top to bottom and
        // stops at the first handle that consumes it.
        for (int i = getChildCount() -1; i >= 0; i--) {
           if (getChildAt(i).dispatchTouchEvent(ev)) {
               return true;
           }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addSticker(StickerModel stickerModel) {
        StickerHandleView stickerHandleView = new StickerHandleView(getContext(), stickerModel, mButtonBitmap);
        stickerHandleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(stickerHandleView);
        // The new handle receives the current time and duration at once, so it draws in the right
        // place before the next setProgress.
        stickerHandleView.setProgress(mCurrentTime, mDuration);
        // The listener is copied only here, so changing it with setOnStickerHandleListener does
        // not update handles that already exist.
        stickerHandleView.setOnStickerHandleListener(mListener);

    }

    public void release() {
        mButtonBitmap.recycle();
        mButtonBitmap = null;
    }

    public void choiceSticker(StickerModel stickerModel) {
        for (int i = 0; i < getChildCount(); i++) {
            StickerHandleView stickerHandleView = (StickerHandleView) getChildAt(i);
            // Handles are matched to models by equals.
            if (stickerHandleView.getStickerModel().equals(stickerModel)) {
                // Moving the handle to the end of the child list puts it on top for drawing and
                // first for touch dispatch.
                bringChildToFront(stickerHandleView);
                stickerHandleView.select();
            } else {
                stickerHandleView.unSelect();
            }
        }
    }

    public void removeSticker(StickerModel stickerModel) {
        for (int i = 0; i < getChildCount(); i++) {
            StickerHandleView stickerHandleView = (StickerHandleView) getChildAt(i);
            if (stickerHandleView.getStickerModel().equals(stickerModel)) {
                removeView(stickerHandleView);
            }
        }
    }

    public void setOnStickerHandleListener(StickerHandleView.OnStickerHandleListener listener) {
        mListener = listener;
    }
}
