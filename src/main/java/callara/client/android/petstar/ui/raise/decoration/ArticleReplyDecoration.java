/*
 * Spaces and decorates review and reply rows in a RecyclerView of Epoxy models. getItemOffsets
 * reserves 12dp above rows whose ArticleReply model reports isTop and 24dp below rows that report
 * isBottom, and gives a RaiseArticleReviewModel that needs bottom space a 12dp bottom offset.
 * onDraw then paints the head drawable into each 12dp top gap and a filled strip over the first
 * 12dp of each bottom gap. Both passes find the model through getArticleReply, so rows without an
 * EpoxyViewHolder or an ArticleReply model get no ArticleReply offset and nothing drawn.
 */
package callara.client.android.petstar.ui.raise.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleReviewModel;
import callara.client.android.utils.ScreenUtils;

public class ArticleReplyDecoration extends RecyclerView.ItemDecoration {

    // 分割线
    private int mDp12;
    /**
     * The fill colour comes from R.color.f9f9f9 and is used only for the bottom strips.
     */
    private Paint mPaint;
    private Drawable mTopDrawable;

    public ArticleReplyDecoration(Context context){
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.f9f9f9));
        mPaint.setStyle(Paint.Style.FILL);
        // The 12dp value is converted to pixels once here and reused as offset and drawing height.
        // At a density of 2, for example, it becomes 24px.
        mDp12 = ScreenUtils.dp2px(context, 12);

        mTopDrawable = ContextCompat.getDrawable(context, R.drawable.article_review_head_bg);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        ArticleReply item = getArticleReply(parent, view);
        if (item != null) {
            if (item.isTop()) {
                // A model can be both top and bottom. Both offsets then apply to the same row.
                outRect.top = mDp12;
            }

            if (item.isBottom()) {
                // Twice the unit is reserved below the row. onDraw fills only its upper 12dp, so
                // the lower 12dp shows whatever lies behind.
                outRect.bottom = mDp12 * 2;
            }
        }
        // This check runs after the ArticleReply one. If a model were both an ArticleReply with
        // isBottom and a review needing space, its bottom offset would end at 12dp, not 24dp.
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder != null && holder instanceof EpoxyViewHolder){
            EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
            if (model instanceof RaiseArticleReviewModel &&
                    ((RaiseArticleReviewModel) model).isNeedBottomSpace()) {
                outRect.bottom = ScreenUtils.dp2px(parent.getContext(), 12);
            }
        }
    }

    private ArticleReply getArticleReply(RecyclerView parent, View view) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder != null && holder instanceof EpoxyViewHolder){
            EpoxyModel<?> model = ((EpoxyViewHolder) holder).getModel();
            if (model instanceof ArticleReply) {
                return (ArticleReply) model;
            }
        }
        return null;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Only children currently attached to the RecyclerView are visited, so decorations are
        // drawn only for laid-out rows.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            ArticleReply item = getArticleReply(parent, childView);
            if (item != null) {
                if (item.isTop()) {
                    int left = childView.getLeft();
                    int bottom = childView.getTop();
                    // The drawable spans from 12dp above the child's top edge to that edge. This
                    // is exactly the gap getItemOffsets reserved for a top row.
                    int top = bottom - mDp12;
                    int right = childView.getRight();
                    mTopDrawable.setBounds(left, top, right, bottom);
                    mTopDrawable.draw(c);
                }

                if (item.isBottom()) {
                    int left = childView.getLeft();
                    // The strip starts at the child's bottom edge and runs 12dp down, matching the
                    // upper half of the 24dp bottom offset.
                    int top = childView.getBottom();

                    int right = childView.getRight();
                    int bottom = top + mDp12;
                    c.drawRect(left, top, right, bottom, mPaint);
                }
            }
        }
    }

    /**
     * Models implement this to tell the decoration whether they start or end a reply group.
     */
    public interface ArticleReply {
        boolean isTop();

        boolean isBottom();
    }
}
