/*
 * Renders one reply under a party review as a single styled line: the replier's clickable name, an
 * optional connector string with a second clickable name, the content converted from HTML to plain
 * text, and a small grey time stamp. onBindViews finds the one TextView, onSetViews attaches the
 * row click and long-click listeners once, and onUpdateViews rebuilds the whole span text for each
 * model. Subclasses decide what a name click does and whether the row is last, which changes its
 * bottom padding.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewReplyBean;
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

public abstract class PartyLayerReviewReplyItem extends AdapterItem<PartyReviewReplyBean> {

    /**
     * The only view this row uses; every part of the reply is drawn into it as spans.
     */
    public TextView repty;

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        repty = (TextView) convertView.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Row clicks go to onClickItem, which is empty here, so a subclass must override it to
        // react.
        repty.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickItem(model, position);
            }
        });
        // Returning true consumes the long press, so a click is not also delivered after it.
        repty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(PartyReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);
        // The time is formatted first because it becomes the last span, after the content.
        final String replyTime = PetTimeUtils.timeFormat(model.replyTime);

        // With no user the name span is still appended, but with empty text.
        String userName = "";
        if (model.user != null) {
            userName = model.user.getDisplayName();
            userName = StringUtils.filterNewline(userName);
        }

        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild()
                .append(new SpecialTextUnit(userName).setClickableUnit(new SpecialClickableUnit(repty, mUserListener)
                        .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));

        // The target name is added only when the target exists, has a display name, and differs
        // from the replier. For example, uid 5 replying to uid 5 shows one name, uid 5 replying to
        // uid 8 shows both names. A null replier with a valid target also shows the target.
        if (model.atUser != null && model.atUser.getDisplayName() != null && (model.user == null || model.user.uid != model.atUser.uid)) {
            String atUserName = model.atUser.getDisplayName();
            atUserName = StringUtils.filterNewline(atUserName);
            simplifySpanBuild.append(PetStringUtil.getString(R.string.pet_text_458)).append(new SpecialTextUnit(atUserName).setClickableUnit(new SpecialClickableUnit(repty, mAtUserListener)
                    .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        }
        // The two trailing spaces keep the content apart from the 9-size grey time that follows.
        simplifySpanBuild.append(" : ").append(Helper.fromHtml(model.content).toString() + "  ")
                .append(new SpecialTextUnit(replyTime).setTextSize(9).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));

        repty.setText(simplifySpanBuild.build());
        // Padding is set in both branches because recycled rows keep their old padding. The last
        // row gets 17dp at the bottom, others 0, with 12dp sides and 10dp top in both cases.
        if (isLastItem()) {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 17));
        } else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), 0);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.party_layer_review_reply_list_item;
    }

    @Override
    public void onClickItem(PartyReviewReplyBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyReviewReplyBean model, int position) {
    }

    public abstract void onClickUser(PartyReviewReplyBean model, UserBean user);

    /**
     * Queried on every update to choose the bottom padding.
     */
    public abstract boolean isLastItem();

    /**
     * Reads the item's model when the span is clicked, so it reports the reply most recently bound
     * to this row.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String info) {
            PartyReviewReplyBean param = model;
            onClickUser(param, param.user);
        }
    };

    /**
     * Same as the name listener but passes the reply's target user instead of the replier.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String info) {
            PartyReviewReplyBean param = model;
            onClickUser(param, param.atUser);
        }
    };
}
