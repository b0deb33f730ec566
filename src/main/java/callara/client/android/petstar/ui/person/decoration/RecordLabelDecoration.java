/*
 * Reserves a 52dp band above the first item model of a YCEpoxyAdapter and paints a thin gray strip
 * plus a text label into it. show and hide flip a flag that both getItemOffsets and onDraw read,
 * and then invalidate the decorations so the band is added or removed on the next layout.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.utils.ScreenUtils;

public class RecordLabelDecoration extends RecyclerView.ItemDecoration {
    private static final int DECORATION_HEIGHT = 52; //灰色区域: 10 留白:42
    /**
     * Top part of DECORATION_HEIGHT that is filled gray; the remaining 42dp holds the label.
     */
    private static final int GRAY_HEIGHT       = 10;

    private TextPaint mTextPaint;
    private Paint mGrayPaint;
    private Rect mGrayRect;
    private String mLabel;
    private boolean mIsShow;
    private RecyclerView mRecyclerView;

    public RecordLabelDecoration(RecyclerView recyclerView, String label, boolean show) {
        mGrayRect = new Rect();

        mLabel = label;
        mIsShow = show;
        mRecyclerView = recyclerView;

        mGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGrayPaint.setStyle(Paint.Style.FILL);
        mGrayPaint.setColor(0xFFFAFAFA);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xFF999999);
    }

    /**
     * invalidateItemDecorations triggers a new layout so the offset change takes effect, not just
     * a redraw.
     */
    public void hide() {
        mIsShow = false;
        mRecyclerView.invalidateItemDecorations();
    }

    public void show() {
        mIsShow = true;
        mRecyclerView.invalidateItemDecorations();
    }

    public RecordLabelDecoration(RecyclerView recyclerView, String label) {
        this(recyclerView, label, true);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(isFirstRecordItem(parent, view) && mIsShow) {
            outRect.top = ScreenUtils.dp2px(view.getContext(), DECORATION_HEIGHT);
        }
    }

    /**
     * Matches by stable id: a child is the first record when its holder's item id equals the id of
     * the adapter's first item model, so header models never match. Returns false when the adapter
     * is not a YCEpoxyAdapter or has no item models.
     */
    protected boolean isFirstRecordItem(RecyclerView parent, View view) {
        boolean result = false;
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if(adapter instanceof YCEpoxyAdapter) {
            YCEpoxyAdapter epoxyAdapter = (YCEpoxyAdapter) adapter;
            if(epoxyAdapter.hasItemModel()) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                EpoxyModel<?> model = epoxyAdapter.getItemModels().get(0);
                if(holder != null && holder.getItemId() == model.id()) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        if(!mIsShow) {
            return;
        }

        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = parent.getChildAt(i);
            boolean isFirstRecord = isFirstRecordItem(parent, view);
            if(isFirstRecord) {
                Context context = view.getContext();

                //灰色区域
                mGrayRect.left = parent.getLeft();
                // Gray strip spans from 52dp to 42dp above the row top across the whole parent
                // width, e.g. with a row top at 200px and one px per dp it covers 148 to 158.
                mGrayRect.top = view.getTop() - ScreenUtils.dp2px(view.getContext(), DECORATION_HEIGHT);
                mGrayRect.bottom = mGrayRect.top + ScreenUtils.dp2px(context, GRAY_HEIGHT);
                mGrayRect.right = parent.getRight();
                canvas.drawRect(mGrayRect, mGrayPaint);

                //标签文字
                mTextPaint.setTextSize(ScreenUtils.dp2px(context, 13));
                // Label baseline is 27dp below the strip, which is 15dp above the row top.
                int labelBaseLine = mGrayRect.bottom + ScreenUtils.dp2px(context, 27);
                canvas.drawText(mLabel, ScreenUtils.dp2px(context, 12), labelBaseLine, mTextPaint);
            }
        }
    }
}
