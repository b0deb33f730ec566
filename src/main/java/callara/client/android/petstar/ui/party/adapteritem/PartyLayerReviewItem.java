/*
 * Renders one party review row: the author's avatar, name and city, a layer label with an optional
 * debate-side icon, the time, the text, the like count and up to two replies. onBindViews looks up
 * the views, onSetViews wires the review and like buttons once, and onUpdateViews fills the row
 * for each review it is bound to. The listener fields are built once and read the inherited model
 * field at click time. Each reply line carries its reply bean as a view tag, which the reply and
 * user-span listeners read back. Every user action goes to an abstract hook, and subclasses also
 * decide which separator tag and debate icon appear.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.publicview.CommentTagTextView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class PartyLayerReviewItem extends AdapterItem<PartyReviewBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView like;
    public TextView review;
    public TextView more;
    public TextView layer;
    public TextView city;
    
    public LinearLayout reviewLayout;
    public ExpandableLayout expandableLayout;

    /**
     * Header tag shown above the row for the new-review or hot-review section. It stays hidden
     * unless a subclass asks for it.
     */
    private CommentTagTextView separationTagView;

    /**
     * Handles a click on the author's name inside a reply. The TextView's tag holds the reply bean
     * set in setReptyView, and that reply's user is passed on; a missing tag skips the call.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String url) {
            PartyReviewReplyBean bean = (PartyReviewReplyBean) textView.getTag();
            if (bean != null) {
                onClickUser(bean, bean.user);
            }
        }
    };

    /**
     * Same as the author listener above, but passes the reply's atUser instead of its user.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String url) {
            PartyReviewReplyBean bean = (PartyReviewReplyBean) textView.getTag();
            if (bean != null) {
                onClickUser(bean, bean.atUser);
            }
        }
    };

    /**
     * Handles a tap on a whole reply line: it reads the reply from the view tag and pairs it with
     * the review currently bound.
     */
    private OnNotFastClickListener mReptyTextViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            PartyReviewReplyBean review = (PartyReviewReplyBean) v.getTag();
            if (review != null) {
                onClickReply(model, review);
            }
        }
    };

    /**
     * With more than two replies, the review is handed to onClickMore; otherwise the expandable
     * layout toggles between open and closed.
     */
    private OnNotFastClickListener mMoreViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (model.replyCount > 2) {
                onClickMore(model);
            } else {
                if (expandableLayout.isOpened()) {
                    expandableLayout.hide();
                } else {
                    expandableLayout.show();
                }
            }
        }
    };

    /**
     * Returns true even when there is no tagged reply, so the long press is consumed and the view
     * does not also fire its click.
     */
    private View.OnLongClickListener mReptyTextViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PartyReviewReplyBean review = (PartyReviewReplyBean) v.getTag();
            if (review != null) {
                onLongClickReply(model, review);
            }
            return true;
        }
    };

    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickIcon(model);
        }
    };

    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns true so the long press on the review text is consumed.
            onLongClickContent(model);
            return true;
        }
    };

    private OnNotFastClickListener mClickLikeListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickLike(model);
        }
    };

    private OnNotFastClickListener mReviewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickReview(model);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.party_detail_layer_review_item;
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        icon = (UserAvatarView) rootView.findViewById(R.id.icon);
        name = (TextView) rootView.findViewById(R.id.name);
        layer = (TextView) rootView.findViewById(R.id.layer);
        time = (TextView) rootView.findViewById(R.id.time);
        content = (TextView) rootView.findViewById(R.id.content);
        city = (TextView) rootView.findViewById(R.id.city);
        like = (TextView) rootView.findViewById(R.id.like);
        review = (TextView) rootView.findViewById(R.id.review);
        more = (TextView) rootView.findViewById(R.id.more);
        expandableLayout = (ExpandableLayout) rootView.findViewById(R.id.expandableLayout);
        reviewLayout = (LinearLayout) rootView.findViewById(R.id.review_layout);
        // Caps the name width at the screen width minus 140 dp. This value is computed once, when
        // the views are bound.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));

        separationTagView = (CommentTagTextView) rootView.findViewById(R.id.line_separation_tag);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // These listeners are set once here rather than in onUpdateViews, because they read model
        // when clicked and need no rebinding.
        review.setOnClickListener(mReviewOnClickListener);
        like.setOnClickListener(mClickLikeListener);
    }

    @Override
    public void onUpdateViews(final PartyReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // The tag is hidden first because rows are reused. If both checks return true, both
        // setters run and the hot setter runs last.
        separationTagView.setVisibility(View.GONE);
        if (isShowSeparationNewLine()) {
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setNew(PetStringUtil.getString(R.string.party_new_review_title), R.drawable.ic_new);
        }
        if (isShowSeparationHotLine()) {
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setHot(PetStringUtil.getString(R.string.hot_review), R.drawable.help_detail_line_separation_hot_icon);
        }

        // The icon listener reads the bound model, not this tag.
        icon.setTag(model);
        icon.setOnClickListener(mIconOnClickListener);

        // Without a user, the name and city are cleared and the avatar is hidden.
        if (this.model.user != null) {
            name.setText(model.user.getDisplayName());
            icon.setVisibility(View.VISIBLE);
            icon.showUser(model.user);
            // The city shows only when its name is non-empty and cityId is positive.
            if (!TextUtils.isEmpty(this.model.user.cityName) && this.model.user.cityId > 0) {
                city.setText(this.model.user.cityName);
                city.setVisibility(View.VISIBLE);
            } else {
                city.setVisibility(View.GONE);
            }
        } else {
            name.setText("");
            icon.setVisibility(View.INVISIBLE);
            city.setVisibility(View.GONE);
        }

        layer.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));
        // Applies only when the subclass enables it: supported 1 gets the blue icon, 2 gets the
        // red icon, and any other value clears the icon. When it is disabled, the label's drawable
        // is left untouched.
        if (isShowDebateIcon()) {
            if (this.model.supported == 1) {
                ViewUtils.setLeftDrawable(layer, R.drawable.party_debate_icon_blue_small);
            } else if (this.model.supported == 2) {
                ViewUtils.setLeftDrawable(layer, R.drawable.party_debate_icon_red_small);
            } else {
                ViewUtils.clearCompoundDrawable(layer);
            }
        }
        time.setText(PetTimeUtils.timeFormat(model.reviewTime));
        content.setText(model.content);
        content.setOnLongClickListener(mContentLongClickListener);
        like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), this.model.likeCount));
        like.setSelected(this.model.isLike());
        // replyCount, not the size of the list, picks the layout. A count of 0 hides the replies
        // and the more link, 1 or 2 shows the replies alone, and 3 or more also shows the more
        // link with the count formatted into its text.
        if (model.replyCount == 0) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (model.replyCount <= 2) {
            setReptyView(model);
            more.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);
        } else {
            setReptyView(model);
            more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
            more.setVisibility(View.VISIBLE);
            reviewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears both containers and the more listener first, because views from a previous review may
     * remain on a reused row.
     */
    private void setReptyView(PartyReviewBean model) {
        LinearLayout head = (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout content = (LinearLayout) expandableLayout.getContentLayout().findViewById(R.id.content);

        head.removeAllViews();
        content.removeAllViews();
        more.setOnClickListener(null);
        if (model.replyList != null && !model.replyList.isEmpty()) {
            // At most the first two replies are built. With five replies, indexes 0 and 1 go into
            // the header and the loop stops at index 2.
            for (int i = 0; i < model.replyList.size(); i++) {
                if (i >= 2) {
                    break;
                }
                PartyReviewReplyBean bean = model.replyList.get(i);
                // A fresh text view is made for each reply, using the icon's context and 10 dp of
                // top padding.
                PetstarTextView textView = new PetstarTextView(icon.getContext());
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
                // The tag lets the shared click, long-click and span listeners find this reply.
                textView.setTag(bean);
                textView.setOnClickListener(mReptyTextViewOnClickListener);
                textView.setOnLongClickListener(mReptyTextViewOnLongClickListener);
                setReply(textView, model, bean);

                if (i < 2) {
                    head.addView(textView);
                } else {
                    content.addView(textView);
                }
            }

            // The more link responds only when replyList has at least one entry, even if
            // replyCount is larger.
            more.setOnClickListener(mMoreViewOnClickListener);
        }
    }

    /**
     * Builds a reply line: the author's name as a clickable span, then optionally a joining string
     * and the replied-to user, then " : ", the reply text and a small grey time. It returns early
     * and leaves the view blank when the reply, its user or that user's display name is missing.
     */
    private void setReply(TextView replyTextView, PartyReviewBean model, PartyReviewReplyBean reply) {
        if (reply == null || reply.user == null || TextUtils.isEmpty(reply.user.getDisplayName())) {
            return;
        }
        String time = PetTimeUtils.timeFormat(reply.replyTime);
        String userName = StringUtils.filterNewline(reply.user.getDisplayName());

        SimplifySpanBuild spanBuild = new SimplifySpanBuild();
        spanBuild.append(new SpecialTextUnit(userName).setClickableUnit(new SpecialClickableUnit(replyTextView, mUserListener)
                .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));

        // The replied-to user is shown only when it has a display name and a uid different from
        // the author's, so a reply to oneself shows just the author.
        if (reply.atUser != null && reply.atUser.getDisplayName() != null && reply.user.uid != reply.atUser.uid) {
            String atUserName = StringUtils.filterNewline(reply.atUser.getDisplayName());
            spanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
            spanBuild.append(new SpecialTextUnit(atUserName).setClickableUnit(new SpecialClickableUnit(replyTextView, mAtUserListener)
                    .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        }

        // The content passes through Helper.fromHtml and toString, so only its text is kept. The
        // time follows after two spaces, at text size 9, in grey.
        spanBuild.append(" : ").append(Helper.fromHtml(reply.content).toString() + "  ").append(new SpecialTextUnit(time).setTextSize(9).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));

        replyTextView.setText(spanBuild.build());
    }

    public abstract void onClickIcon(PartyReviewBean model);

    public abstract void onLongClickContent(PartyReviewBean model);

    /**
     * Both separator hooks are asked on every bind, and a review can show one tag at most.
     */
    public abstract boolean isShowSeparationNewLine();

    public abstract boolean isShowSeparationHotLine();

    public abstract boolean isShowDebateIcon();

    public abstract void onClickReview(PartyReviewBean model);

    /**
     * Called from the more link only when replyCount is greater than two.
     */
    public abstract void onClickMore(PartyReviewBean model);

    public abstract void onLongClickReply(PartyReviewBean model, PartyReviewReplyBean review);

    /**
     * Receives the bound review together with the reply that was tapped.
     */
    public abstract void onClickReply(PartyReviewBean model, PartyReviewReplyBean review);

    public abstract void onClickLike(PartyReviewBean model);

    public abstract void onClickUser(PartyReviewReplyBean replyBean, UserBean user);

    /**
     * Left empty because taps go to the listeners on the individual views instead.
     */
    @Override
    public void onClickItem(PartyReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyReviewBean model, int position) {
    }
}
