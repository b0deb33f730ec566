/*
 * Adds spacing and separators around Epoxy-built rows based on marker interfaces their models
 * implement. getItemOffsets reserves the room, and onDraw paints the Space gap and the Divider
 * line in it. Extra space is reserved but not painted. Rows whose view holder is not an
 * EpoxyViewHolder get no offset and no drawing.
 */
package callara.client.android.petstar.ui.raise.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

public class RaiseMainDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint;

    public RaiseMainDecoration() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns null for any holder that is not an EpoxyViewHolder, so such rows are skipped by both
     * callers.
     */
    private EpoxyModel<?> getModel(RecyclerView parent, View child){
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
        if(holder != null && holder instanceof EpoxyViewHolder){
            return ((EpoxyViewHolder) holder).getModel();
        }
        return null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        EpoxyModel<?> model = getModel(parent, view);

        int top = 0 , bottom = 0;

        if (model != null) {
            if (model instanceof Divider) {
                int d = ((Divider) model).colorWith1Px();
                // A divider color of 0 reserves no pixel, but onDraw still draws the 1px line in
                // that color.
                bottom += d == 0 ? 0 : 1;
            }

            // The checks are independent, so a model implementing several interfaces gets the sum.
            // For example, a Divider plus an Extra of 10 gives a bottom offset of 11.
            if (model instanceof Extra) {
                int e = ((Extra) model).extraSpace();
                bottom += e;
            }

            if (model instanceof Space) {
                int[] ints = ((Space) model).spaceAndColor();
                // The first array element is the gap height above the row, and the second is its
                // fill color.
                int height = ints == null ? 0 : ints[0];
                top += height;
            }
        }

        outRect.top = top;
        outRect.bottom = bottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        for (int i = 0;i < parent.getChildCount(); i++){
            View child = parent.getChildAt(i);
            EpoxyModel<?> model = getModel(parent, child);

            if(model == null) continue;

            int clipLeft = child.getLeft();
            int clipRight = child.getRight();

            if(model instanceof Space){
                int[] ints = ((Space) model).spaceAndColor();
                if (ints != null) {

                    int clipBottom = child.getTop();
                    // Fills the band just above the child's top, matching the top offset reserved
                    // for it.
                    int clipTop = clipBottom - ints[0];
                    mPaint.setColor(ints[1]);
                    c.drawRect(clipLeft, clipTop, clipRight, clipBottom, mPaint);
                }

            }
            if(model instanceof Divider){
                Divider divider = (Divider) model;
                // Draws the line in the single pixel below the child reserved by getItemOffsets.
                int clipTop = child.getBottom();
                int clipBottom = clipTop + 1;
                mPaint.setColor(divider.colorWith1Px());
                c.drawRect(clipLeft, clipTop, clipRight, clipBottom, mPaint);
            }
        }

    }

    public interface Divider{
        int colorWith1Px();
    }

    public interface Space{
        int[] spaceAndColor();
    }

    public interface Extra {
        int extraSpace();
    }
}
