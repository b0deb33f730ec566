/*
 * Shows a row with the review count in the pet_text_612 format, for example "%d" with 12 gives
 * "12". The count is fixed at construction. isTop and isBottom mark this row to
 * ArticleReplyDecoration as a bottom item of the reply list, not a top one.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.decoration.ArticleReplyDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class RaiseArticleMoreReviewModel extends YCEpoxyModelWithHolder<RaiseArticleMoreReviewModel.RaiseArticleMoreReviewHolder>
        implements ArticleReplyDecoration.ArticleReply {

    private int reviewNum;

    public RaiseArticleMoreReviewModel(int reviewNum) {
        this.reviewNum = reviewNum;
    }

    @Override
    protected RaiseArticleMoreReviewHolder createNewHolder() {
        return new RaiseArticleMoreReviewHolder();
    }

    @Override
    public void bind(RaiseArticleMoreReviewHolder holder) {
        super.bind(holder);
        holder.textView.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), reviewNum));
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_article_more_review_layout;
    }

    @Override
    public boolean isTop() {
        return false;
    }

    @Override
    public boolean isBottom() {
        return true;
    }

    class RaiseArticleMoreReviewHolder extends YCEpoxyHolder {
        TextView textView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
