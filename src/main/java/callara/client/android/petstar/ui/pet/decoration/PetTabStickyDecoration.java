/*
 * Pins a copy of the pet tab row to the top of the RecyclerView once the real row has scrolled up
 * to the title bar line, and turns single taps on that pinned copy into clicks on the row's poster
 * or photo tab. Both drawing and tap handling first ask isTabModelShowed whether the real row is
 * still in view, so the pinned copy is drawn and tappable in exactly the same state. Touches reach
 * the gesture detector through onInterceptTouchEvent, which lets a handled tap be taken from the
 * list's children.
 */
package callara.client.android.petstar.ui.pet.decoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.petstar.ui.pet.model.PetTabModel;
import callara.client.android.uilibrary.titlebar.TitleBar;

public class PetTabStickyDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    /**
     * Its holder is the bound tab row whose item view is reused for the pinned copy; the holder
     * can be null before binding, so every use checks it first.
     */
    private PetTabModel mPetTabModel;
    private GestureDetector mTapDetector;
    private RecyclerView mRecyclerView;

    public PetTabStickyDecoration(RecyclerView recyclerView, PetTabModel petTabModel) {
        mRecyclerView = recyclerView;
        mPetTabModel = petTabModel;
        // The listener is the inner class, so taps can reach this decoration's recycler and model.
        mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // The pinned copy is drawn only while the real row is out of sight and its view exists;
        // otherwise nothing is drawn over the list.
        if (!isTabModelShowed() && mPetTabModel.getHolder()!=null
                && mPetTabModel.getHolder().getItemView()!=null) {
            View sticky = mPetTabModel.getHolder().getItemView();
            // The translation is zero, so the view draws at its own origin, the top-left of the
            // list; save and restore leave the canvas as it was for any later drawing.
            c.save();
            c.translate(0, 0);
            sticky.draw(c);
            c.restore();
        }
    }

    /**
     * True when position 0 is attached, or when a PetTabModel row sits below the title and status
     * bars. A PetTabModel row at or above that line ends the scan with false.
     */
    private boolean isTabModelShowed() {
        int count = mRecyclerView.getChildCount();
        for (int i=0; i<count; i++) {
            View view =mRecyclerView.getChildAt(i);
            if (view!=null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                // The layout manager gives the adapter position of each attached child, in the
                // order the children are stored.
                int adapterPosition = mRecyclerView.getLayoutManager().getPosition(view);
                if (adapterPosition== 0) {
                    return true;
                } else if (holder!=null && holder instanceof EpoxyViewHolder) {
                    EpoxyViewHolder epoxyViewHolder = (EpoxyViewHolder) holder;
                    EpoxyModel<?> model = epoxyViewHolder.getModel();
                    if (epoxyViewHolder.itemView!=null && model!=null && model instanceof PetTabModel) {
                        // The top is in list coordinates; with bars 200 px high, a top of 201
                        // counts as visible and a top of 200 ends the scan.
                        int top = epoxyViewHolder.itemView.getTop();
                        // The tab row is still visible below the title bar
                        if (top > TitleBar.getTitleBarAndStatusBarHeight(mRecyclerView.getContext())) {
                            return true;
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The pinned area runs from the list top down to the tab view's height; with a height of 120,
     * a tap at y 50 is inside, while y 0 or y 120 is not.
     */
    private boolean inStickyArea(MotionEvent e) {
        float y = e.getY();
        int layout = 0;
        if (!isTabModelShowed() && mPetTabModel.getHolder()!=null
                && mPetTabModel.getHolder().getItemView()!=null) {
            layout = layout+ mPetTabModel.getHolder().getItemView().getHeight();
            return !isTabModelShowed() && y < layout && y > 0;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector returns true only when onSingleTapUp handles a tap, and then the list takes
        // the touch away from the child under it.
        return mTapDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (inStickyArea(e)) {
                mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                // A tap on the left half goes to the poster tab and a tap on the right half to the
                // photo tab; with a width of 1080, x 539 picks poster and x 540 picks photo.
                if (e.getX() < mRecyclerView.getWidth()/2) {
                    mPetTabModel.getHolder().posterTextView.performClick();
                } else {
                    mPetTabModel.getHolder().photoTextView.performClick();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    }
}
