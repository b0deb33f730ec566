/*
 * Keeps a copy of the user tab row pinned under the title bar once the real row scrolls above it,
 * and forwards taps on that copy to the real tab buttons. onDrawOver paints the tab model's bound
 * item view translated below the title bar and status bar. As an item touch listener, a
 * GestureDetector recognises single taps in that pinned strip and clicks the poster or photo
 * button depending on the tap's side. To both draw and react to taps, it must be added to the
 * RecyclerView as an item decoration and as an item touch listener.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.petstar.ui.person.model.UserTabModel;
import callara.client.android.uilibrary.titlebar.TitleBar;

public class UserTabStickyDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener  {
    private RecyclerView mRecyclerView;
    private UserTabModel mUserTabModel;
    private GestureDetector mTapDetector;

    public UserTabStickyDecoration(RecyclerView recyclerView, UserTabModel userTabModel) {
        mRecyclerView = recyclerView;
        mUserTabModel = userTabModel;

        mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // Draws only when the real tab is not visible in place and the model still has a bound
        // holder with an item view.
        boolean created = isTabModelShowed();
        if(!created && mUserTabModel.getHolder() != null && mUserTabModel.getHolder().getItemView() != null) {
            View view = mUserTabModel.getHolder().getItemView();
            canvas.save();
            // Shifts the canvas so the copy starts right below the title bar and status bar, then
            // restore drops the shift for later drawing.
            canvas.translate(0, TitleBar.getTitleBarAndStatusBarHeight(mRecyclerView.getContext()));
            view.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * whether the user tab model has been showed
     */
    private boolean isTabModelShowed() {
        // True if the item at layout position 0 is attached, or if the tab row is found and its
        // top is still below the title bar. False when neither shows up among the attached
        // children, which is the case where the pinned copy is needed.
        int childCount = mRecyclerView.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = mRecyclerView.getChildAt(i);
            if(child != null) {
                if(mRecyclerView.getLayoutManager().getPosition(child) == 0) {
                    return true;
                }

                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
                if(holder != null && holder instanceof EpoxyViewHolder) {
                    EpoxyViewHolder epoxyViewHolder = (EpoxyViewHolder)holder;
                    EpoxyModel<?> model = epoxyViewHolder.getModel();
                    if(epoxyViewHolder.itemView != null && model != null && model instanceof UserTabModel) {
                        // Returns on the first tab child found, so the result depends only on
                        // where that row's top is relative to the title bar.
                        return epoxyViewHolder.itemView.getTop() > TitleBar.getTitleBarAndStatusBarHeight(mRecyclerView.getContext());
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning the detector's result steals the gesture from the list only when onSingleTapUp
        // reports a tap in the pinned strip.
        return mTapDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        //Nothing
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        //Nothing
    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A tap in the pinned strip plays the click sound and clicks the left button for the
            // left half of the list's width and the right button for the right half, e.g. x=100 on
            // a 720px list goes to the poster button.
            boolean result = false;
            if(inStickyArea(event)) {
                result = true;

                mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                float tapPos = event.getX();    //点击了帖子或者相册列表
                if(tapPos < mRecyclerView.getWidth() / 2) {
                    //点击了帖子列表
                    mUserTabModel.getHolder().posterTextView.performClick();
                } else {
                    //点击了相册列表
                    mUserTabModel.getHolder().photoTextView.performClick();
                }
            }
            return result;
        }
    }

    /**
     * 标签在吸顶处
     */
    private boolean inStickyArea(MotionEvent event) {
        // The pinned strip runs from the title bar height to that height plus the tab view's
        // height, both ends excluded, and exists only while the real tab row is not showing.
        boolean isInStickyArea = false;
        float pos = event.getY();
        boolean created = isTabModelShowed();
        if(!created && mUserTabModel.getHolder() != null && mUserTabModel.getHolder().getItemView() != null) {
            int bottom = TitleBar.getTitleBarAndStatusBarHeight(mRecyclerView.getContext());
            View view = mUserTabModel.getHolder().getItemView();
            bottom += view.getHeight();

            if(!isTabModelShowed() && pos < bottom && pos > TitleBar.getTitleBarAndStatusBarHeight(mRecyclerView.getContext())) {
                isInStickyArea = true;
            }
        }

        return isInStickyArea;
    }
}
