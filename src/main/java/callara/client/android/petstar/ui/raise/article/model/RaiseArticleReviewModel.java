/*
 * Renders one top-level review row in an Epoxy list. bind copies the author's avatar, name and
 * city, the formatted review time and the review text into views that the holder looked up once in
 * bindView, and routes reply, avatar and long-press events to an optional OnReviewClickListener.
 * isNeedBottomSpace is read by ArticleReplyDecoration, which gives the row a 12dp bottom offset
 * when the review has no replies.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.ArticleReviewBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class RaiseArticleReviewModel extends YCEpoxyModelWithHolder<RaiseArticleReviewModel.RaiseArticleReviewHolder> {

    /**
     * This may stay unset. Every handler checks it for null first, so without a listener, clicks
     * and long presses do nothing beyond their default handling.
     */
    private OnReviewClickListener mListener;
    private ArticleReviewBean mReviewBean;

    public RaiseArticleReviewModel(ArticleReviewBean reviewBean) {
        mReviewBean = reviewBean;
    }

    public void setOnReviewClickListener(OnReviewClickListener listener){
        mListener = listener;
    }

    public boolean isNeedBottomSpace(){
        // This is true when replyCount is zero or negative. For example, 0 gives true, so the
        // decoration adds a 12dp gap, while 3 gives false and leaves the spacing to the reply rows
        // below.
        return mReviewBean.replyCount <= 0;
    }

    @Override
    public void bind(RaiseArticleReviewHolder holder) {
        super.bind(holder);
        // With no user, the avatar, name and city views are left exactly as they are.
        if (mReviewBean.user != null) {
            holder.icon.showUser(mReviewBean.user);
            holder.name.setText(mReviewBean.user.getDisplayName());

            // The city shows only when both conditions hold. A city name with cityId 0 is hidden,
            // and so is a positive id with an empty name.
            if (!TextUtils.isEmpty(mReviewBean.user.cityName) && mReviewBean.user.cityId > 0){
                holder.city.setText(mReviewBean.user.cityName);
                holder.city.setVisibility(View.VISIBLE);
            }else{
                holder.city.setVisibility(View.GONE);
            }
        }
        holder.time.setText(PetTimeUtils.timeFormat(mReviewBean.reviewTime));
        holder.receiveContent.setText(mReviewBean.content);
        // Returning false reports the long press as not consumed, so the view's own long-click
        // handling can still follow the callback.
        holder.receiveContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mReviewBean != null && mListener != null){
                    mListener.onLongClickContent();
                }
                return false;
            }
        });
        // The two InterceptUtils checks run in order, visitor first and then avatar. Whichever
        // returns true first ends the click before the listener hears of it.
        holder.replyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()){
                    return;
                }
                if (InterceptUtils.interceptAvatar()){
                    return;
                }
                if (mReviewBean != null && mListener != null){
                    mListener.onClickReplyBtn();
                }
            }
        });

        // Unlike the reply button, the avatar click goes through no InterceptUtils check.
        holder.icon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mReviewBean != null && mListener != null){
                    mListener.onClickUser(mReviewBean.user);
                }
            }
        });
    }

    @Override
    protected RaiseArticleReviewHolder createNewHolder() {
        return new RaiseArticleReviewHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_article_review_layout;
    }

    /**
     * bindView fills every field before bind reads them. The ids are looked up in the item layout
     * that getDefaultLayout names.
     */
    class RaiseArticleReviewHolder extends YCEpoxyHolder {

        public View rootView;
        public UserAvatarView icon;
        public TextView name;
        public TextView floor;
        public TextView time;
        public TextView city;
        public TextView replyButton;
        public TextView receiveContent;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            rootView = itemView.findViewById(R.id.rl_layout);
            icon = (UserAvatarView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            floor = (TextView) itemView.findViewById(R.id.floor);
            time = (TextView) itemView.findViewById(R.id.time);
            city = (TextView) itemView.findViewById(R.id.city);
            replyButton = (TextView) itemView.findViewById(R.id.receive_button);
            receiveContent = (TextView) itemView.findViewById(R.id.receive_content);
        }
    }

    /**
     * None of these callbacks carries the review itself. Only onClickUser passes data, the author,
     * so a caller that needs the review must keep its own link between the listener and the model.
     */
    public interface OnReviewClickListener{
        void onClickReplyBtn();
        void onClickUser(UserBean userBean);
        void onLongClickContent();
    }
}
