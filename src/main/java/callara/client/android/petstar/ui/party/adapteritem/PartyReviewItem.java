/*
 * Renders one top-level party review: avatar, name, optional city, floor number, time, like count
 * and state, and the text, which may start with a clickable reply target. A tag above the row can
 * mark the start of the new or hot review section, as the subclass decides. Views are found once
 * in onBindViews and listeners are attached once in onSetViews. onUpdateViews then refreshes each
 * view from the model. Every listener passes the item's current model to an abstract callback, so
 * the subclass defines what icon, like, reply, content, long-press and name clicks do.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CommentTagTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class PartyReviewItem extends AdapterItem<PartyReviewBean> {

    public TextView name;
    public TextView city;
    public TextView floor;
    public TextView time;
    public TextView like;
    public TextView receiveButton;
    public TextView receiveContent;

    public UserAvatarView icon;
    public View bottomLine;
    public View rootView;
    private CommentTagTextView separationTagView;

    public int type = 0;

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        rootView = convertView.findViewById(R.id.rl_layout);
        // The row background is fixed once when the views are bound, not on each update.
        rootView.setBackgroundResource(R.color.f4f4f4);
        icon = (UserAvatarView) convertView.findViewById(R.id.icon);
        name = (TextView) convertView.findViewById(R.id.name);
        floor = (TextView) convertView.findViewById(R.id.floor);
        time = (TextView) convertView.findViewById(R.id.time);
        city = (TextView) convertView.findViewById(R.id.city);
        like = (TextView) convertView.findViewById(R.id.like);
        receiveButton = (TextView) convertView.findViewById(R.id.receive_button);
        receiveContent = (TextView) convertView.findViewById(R.id.receive_content);
        bottomLine = convertView.findViewById(R.id.line);
        separationTagView = (CommentTagTextView) convertView.findViewById(R.id.line_separation_tag);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // Caps the name at screen width minus 140dp so long names leave room for the rest of the
        // row. For example, a 1080px screen at 3px per dp gives 1080 - 420 = 660px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        // These listeners read the item's model when they fire, so they are attached once and
        // still report the currently bound review.
        receiveContent.setOnClickListener(mContentClickListener);
        receiveContent.setOnLongClickListener(mContentLongClickListener);
        receiveButton.setOnClickListener(mClickReplyListener);
        icon.setOnClickListener(mClickIconListener);
        like.setOnClickListener(mClickLikeListener);
    }

    @Override
    public void onUpdateViews(PartyReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // The tag is hidden first so a recycled row does not keep an old one. If both checks are
        // true, the hot tag wins because it is set last.
        separationTagView.setVisibility(View.GONE);
        if (isShowSeparationNewLine()) {
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setNew(PetStringUtil.getString(R.string.party_new_review_title), R.drawable.ic_new);
        }
        if (isShowSeparationHotLine()) {
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setHot(PetStringUtil.getString(R.string.hot_review), R.drawable.help_detail_line_separation_hot_icon);
        }

        // Without a user, the name and city are cleared and the avatar is hidden.
        if (model.user != null) {
            icon.setVisibility(View.VISIBLE);
            icon.showUser(model.user);
            name.setText(model.user.getDisplayName());
            // The city shows only when it has a name and a positive id. A city id of 0 hides it
            // even if a name is present.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                city.setText(model.user.cityName);
                city.setVisibility(View.VISIBLE);
            } else {
                city.setVisibility(View.GONE);
            }

        } else {
            name.setText("");
            // INVISIBLE rather than GONE keeps the avatar's space, so the name does not shift
            // left.
            icon.setVisibility(View.INVISIBLE);
            city.setVisibility(View.GONE);
        }
        // The floor text is the cell number followed by a fixed suffix string.
        floor.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));
        time.setText(PetTimeUtils.timeFormat(model.reviewTime));

        // The like count is inserted into a format string, and the selected state follows
        // model.isLike().
        like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeCount));
        like.setSelected(model.isLike());

        // A target with uid 0 counts as none. Otherwise the text is a prefix string, the clickable
        // target name, " : ", then the content in black.
        if (model.atUser != null && model.atUser.uid != 0) {
            SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild()
                    .append(PetStringUtil.getString(R.string.pet_text_186))
                    .append(new SpecialTextUnit(model.atUser.getDisplayName()).setClickableUnit(new SpecialClickableUnit(receiveContent,
                            onClickableSpanListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)))
                    .append(" : ").append(new SpecialTextUnit(model.content).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black)));
            receiveContent.setText(simplifySpanBuild.build());
        } else {
            // A plain setText replaces any spans left from an earlier model with a reply target.
            receiveContent.setText(model.content);
        }
    }


    public abstract void onClickIcon(PartyReviewBean model);
    public abstract void onClickLike(PartyReviewBean model);
    public abstract void onClickContent(PartyReviewBean model);
    public abstract void onClickReply(PartyReviewBean model);
    public abstract void onLongClickContent(PartyReviewBean model);
    public abstract void onClickUser(PartyReviewBean model, UserBean user);
    public abstract boolean isShowSeparationNewLine();
    public abstract boolean isShowSeparationHotLine();

    @Override
    public void onClickItem(PartyReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyReviewBean model, int position) {
    }

    /**
     * Returning true consumes the long press, so the content click does not also fire.
     */
    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final PartyReviewBean param = model;
            onLongClickContent(param);
            return true;
        }
    };

    private View.OnClickListener mContentClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View view) {
            final PartyReviewBean param = model;
            onClickContent(param);
        }
    };

    /**
     * Reply, icon and like use the not-fast listener type, while content uses OnClickListener.
     */
    private OnNotFastClickListener mClickReplyListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            final PartyReviewBean param = model;
            onClickReply(param);
        }
    };

    private OnNotFastClickListener mClickIconListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            final PartyReviewBean param = model;
            onClickIcon(param);
        }
    };

    private OnNotFastClickListener mClickLikeListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            final PartyReviewBean param = model;
            onClickLike(param);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.item_moments_post_review_detail_list;
    }

    /**
     * Only the reply-target name span uses this listener, and it always reports the model's
     * atUser.
     */
    private OnClickableSpanListener onClickableSpanListener = new OnClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String info) {
            final PartyReviewBean param = model;
            onClickUser(param, param.atUser);
        }
    };
}
