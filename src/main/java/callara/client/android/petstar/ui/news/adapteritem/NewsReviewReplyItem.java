/*
 * Renders one reply as a single span-built line: author name, optional "to" name, plain-text
 * content and a small time stamp. onSetViews attaches click and long-click handlers to the whole
 * line that forward to onClickItem and onLongClickItem; the default implementations of those are
 * empty. The name spans forward the bound reply and the tapped user to the abstract onClickUser.
 * The subclass's isLastItem decides whether the line gets extra bottom padding.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class NewsReviewReplyItem
        extends AdapterItem<NewsReviewReplyBean> {
    public TextView reply;
    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        reply = (TextView) convertView.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The handlers read model and position when clicked, so they always act on the reply most
        // recently bound by onUpdateViews.
        reply.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickItem(model, position);
            }
        });

        reply.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so a tap is not also fired when the
                // finger lifts.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(NewsReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);

        String timeFormat = PetTimeUtils.timeFormat(model.reviewTime);
        // A reply without an author still renders, with an empty, clickable name span.
        String fromName = model.user != null ? StringUtils.filterNewline(model.user.getDisplayName()) : "";
        SimplifySpanBuild build = new SimplifySpanBuild();
        build.append(new SpecialTextUnit(fromName).setClickableUnit(new SpecialClickableUnit(reply, mUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        if (model.atUser!=null&&model.atUser.getDisplayName()!=null) {
            // Unlike the top-level comment's reply lines, a null author does not block the target
            // segment; it appears whenever the target has a display name and is not the author by
            // uid.
            if (model.user == null || model.user.uid != model.atUser.uid) {
                String toName = StringUtils.filterNewline(model.atUser.getDisplayName());
                build.append(PetStringUtil.getString(R.string.pet_text_458));
                build.append(new SpecialTextUnit(toName).setClickableUnit(new SpecialClickableUnit(reply, mAtUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            }
        }
        // Content is reduced to plain text via Helper.fromHtml, followed by two spaces and a
        // 9f-size time stamp.
        build.append(" : ").append(Helper.fromHtml(model.content).toString()+"  ").append((new SpecialTextUnit(timeFormat)).setTextSize(9f).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
        reply.setText(build.build());

        // The last reply gets 17dp of bottom padding to close off the block; the others get none.
        // For example, at 3x density the sides become 36px, the top 30px and the last item's
        // bottom 51px.
        if (isLastItem()){
            reply.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 17));
        }else{
            reply.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), 0);
        }
    }

    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener(){
        @Override
        public void onSafeClickNotFast(TextView widget, String url) {
            // Passes the bound reply's author as it is, without a null check; subclasses receive
            // whatever model.user holds.
            onClickUser(model, model.user);
        }
    };
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener(){
        @Override
        public void onSafeClickNotFast(TextView widget, String url) {
            onClickUser(model, model.atUser);
        }
    };

    public abstract void onClickUser(NewsReviewReplyBean model, UserBean user);
    public abstract boolean isLastItem();

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_review_reply_list_item;
    }

    @Override
    public void onClickItem(NewsReviewReplyBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsReviewReplyBean model, int position) {
    }
}
