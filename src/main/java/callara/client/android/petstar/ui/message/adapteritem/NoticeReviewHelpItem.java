/*
 * Fills a list row from a NoticeModel that carries a NoticeReviewHelpBean. onBindViews finds the
 * six views and wires the avatar listener once. onUpdateViews fills the header from the model's
 * user, then uses the bean's type to choose the headline string, whether a reply line shows and
 * which bean field is quoted. Avatar taps pass a model to the subclass's onClickIcon.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class NoticeReviewHelpItem extends AdapterItem<NoticeModel> {

    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView review;
    public TextView quote;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        review = (TextView) root.findViewById(R.id.review);
        quote = (TextView) root.findViewById(R.id.quote);
        // Caps the name width at the screen width minus 200 dp. For example, a 1080 px screen
        // where dp2px gives 600 px yields a 480 px cap.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));

        // Attached once, so the listener reads the current notice at tap time instead of capturing
        // one.
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.getUserBean();
        // Header views change only when a user is present; a model without one leaves them as they
        // were.
        if (userBean != null) {
            name.setText(userBean.getDisplayName());
            icon.showUser(userBean);
            time.setText(PetTimeUtils.timeFormat(model.getTime()));
        }

        NoticeReviewHelpBean reviewHelpNoticeBean = model.getReviewHelpNoticeBean();
        if (reviewHelpNoticeBean != null) {
            // Types 1 and 2 both show the bean's reply, but type 1 quotes the bean's title and
            // type 2 quotes its content. Type 3 hides the reply and quotes content. Any other type
            // value changes none of content, review or quote.
            if (reviewHelpNoticeBean.type == 1) {
                content.setText(PetStringUtil.getString(R.string.pet_text_428));
                review.setText(reviewHelpNoticeBean.reply);
                // Visibility is set on every type 1 or 2 bind because a type 3 bind hides the
                // review line and nothing else would bring it back.
                review.setVisibility(View.VISIBLE);
                quote.setText(reviewHelpNoticeBean.title);
            } else if (reviewHelpNoticeBean.type == 2) {
                content.setText(PetStringUtil.getString(R.string.pet_text_1080));
                review.setText(reviewHelpNoticeBean.reply);
                review.setVisibility(View.VISIBLE);
                quote.setText(reviewHelpNoticeBean.content);
            } else if (reviewHelpNoticeBean.type == 3) {
                content.setText(PetStringUtil.getString(R.string.pet_text_936));
                review.setVisibility(View.GONE);
                quote.setText(reviewHelpNoticeBean.content);
            }
        }
    }

    /**
     * Row taps and long presses have no action; only the avatar responds.
     */
    @Override
    public void onClickItem(NoticeModel model, int positon) {
    }

    @Override
    public void onLongClickItem(NoticeModel model, int positon) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_review_help;
    }

    public abstract void onClickIcon(NoticeModel model);

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // Sends the inherited model field to onClickIcon, and only for taps on the avatar.
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };
}
