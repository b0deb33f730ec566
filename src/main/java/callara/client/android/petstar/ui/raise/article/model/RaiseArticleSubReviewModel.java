/*
 * Renders one reply beneath a review as a single styled line of text. It holds the clickable
 * author name, then an optional string resource and a clickable at-user name, then " : ", the
 * reply content as plain text, and the formatted time in grey. Taps on either name report that
 * user through onClickUser, and a tap on the rest of the row reports onClickReplyItem. The class
 * is abstract because isTop and isBottom from ArticleReplyDecoration.ArticleReply are left to
 * subclasses. Those two values decide where the decoration draws the head background and the
 * bottom strip around the replies.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.ArticleReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.decoration.ArticleReplyDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.StringUtils;

public abstract class RaiseArticleSubReviewModel
        extends YCEpoxyModelWithHolder<RaiseArticleSubReviewModel.RaiseArticleReviewHolder>
        implements ArticleReplyDecoration.ArticleReply {

    /**
     * The reply must carry a non-null user, because bind reads user without a check.
     */
    private ArticleReviewReplyBean mReplyBean;
    private RaiseArticleSubReviewModel.OnSubReviewClickListener mReviewClickListener;

    public RaiseArticleSubReviewModel(ArticleReviewReplyBean replyBean) {
        mReplyBean = replyBean;
    }

    public void setSubReviewClickListener(RaiseArticleSubReviewModel.OnSubReviewClickListener l){
        mReviewClickListener = l;
    }

    @Override
    protected RaiseArticleReviewHolder createNewHolder() {
        return new RaiseArticleReviewHolder();
    }

    @Override
    public void bind(RaiseArticleReviewHolder holder) {
        super.bind(holder);
        // Both the time and the display name are computed once per bind and reused in the spans
        // below.
        String time = PetTimeUtils.timeFormat(mReplyBean.reviewTime);
        String username = StringUtils.filterNewline(mReplyBean.user.getDisplayName());

        // Units are appended in call order, so the text reads: author, optional at-part,
        // separator, content, time.
        SimplifySpanBuild spanBuild = new SimplifySpanBuild();
        // Each clickable name is tied to holder.textView, shows the clickoverlay colour while
        // pressed and is tinted c507daf. Colours are read from the application resources on every
        // bind.
        spanBuild.append(
                new SpecialTextUnit(username)
                        .setClickableUnit(
                                new SpecialClickableUnit(
                                        holder.textView,
                                        new OnClickableSpanListener() {
                                    @Override
                                    public void onClick(TextView tv, String clickText) {
                                        if (mReviewClickListener != null){
                                            // The listener field is read at click time, so a
                                            // listener set after binding is still used.
                                            mReviewClickListener.onClickUser(mReplyBean.user);
                                        }
                                    }
                                }
                        ).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                        .setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));

        // The at-part is added only when atUser exists, has a display name and has a different uid
        // from the author. For example, a user with uid 5 replying to atUser uid 5 shows only the
        // author's name; with atUser uid 7, both names appear.
        if (mReplyBean.atUser != null &&
                mReplyBean.atUser.getDisplayName() != null &&
                mReplyBean.user.uid != mReplyBean.atUser.uid){
            String atName = StringUtils.filterNewline(mReplyBean.atUser.getDisplayName());
            // The string resource sits between the two names as plain, unclickable text.
            spanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
            spanBuild.append(
                    new SpecialTextUnit(atName)
                            .setClickableUnit(
                                    new SpecialClickableUnit(
                                            holder.textView,
                                            new OnClickableSpanListener() {
                                                @Override
                                                public void onClick(TextView tv, String clickText) {
                                                    if (mReviewClickListener != null){
                                                        mReviewClickListener.onClickUser(mReplyBean.atUser);
                                                    }
                                                }
                                            }
                                    ).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                            .setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));
        }

        // Converting the fromHtml result with toString keeps only its characters and drops any
        // styling spans. The two trailing spaces separate the content from the grey time that
        // follows.
        spanBuild.append(" : ")
                .append(Helper.fromHtml(mReplyBean.content).toString() + "  ")
                .append(
                        new SpecialTextUnit(time)
                                .setTextColor(BaseApplication.app.getResources().getColor(R.color.c999999)));
        // build turns the appended units into the text the view displays, including its click
        // spans.
        holder.textView.setText(spanBuild.build());

        // The whole-row click is registered through the base model on every bind. It reads
        // mReviewClickListener when tapped, just as the name spans do.
        setOnItemClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mReviewClickListener != null){
                    mReviewClickListener.onClickReplyItem();
                }
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_article_sub_review_layout;
    }

    /**
     * A single TextView carries the entire reply, with names, content and time all as spans inside
     * it.
     */
    class RaiseArticleReviewHolder extends YCEpoxyHolder {
        TextView textView;
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * onClickUser receives either the reply's author or its at-user, depending on which name was
     * tapped.
     */
    public interface OnSubReviewClickListener{
        void onClickReplyItem();
        void onClickUser(UserBean userBean);
    }
}
