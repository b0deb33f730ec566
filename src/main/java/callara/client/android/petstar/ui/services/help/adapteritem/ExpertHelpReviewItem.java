/*
 * Binds one answer in an expert-help detail list: the author's avatar, name, floor number, city,
 * text, a useful or accept action, delete and reply controls, and up to two inline replies built
 * as clickable spans. Subclasses supply the question through getExpertHelpBean, the separator
 * flags, and every click callback. onBindViews caches the child views once, and onUpdateViews must
 * follow it on each bind. The listener fields are created once per item and read the currently
 * bound model when tapped, so one instance serves every bean this row shows. Most visibility
 * choices compare the logged-in account's uid with the question owner's and the answer author's.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class ExpertHelpReviewItem extends AdapterItem<ExpertHelpReviewBean> {
    public TextView             content;
    public TextView             delete;
    public TextView             location;
    public LinearLayout         reviewLayout;
    public TextView             more;
    public TextView             layer;
    public TextView             name;
    public TextView             review;
    public TextView             time;
    public TextView             usefulCount;
    public ExpandableLayout     expandableLayout;
    public UserAvatarView       icon;
    public ImageView            floorHostView;
    public RelativeLayout       lineDefaulView;
    public LinearLayout         topLayoutView;
    private TextView            lineDefaulTextView;
    private TextView            separationTagView;

    /**
     * Queried on every bind to decide which separator header this row shows above the answer.
     */
    public abstract boolean isShowSeparationExpertLine();
    public abstract boolean isShowSeparationHotLine();
    public abstract boolean isShowAllAnwserLine();

    /**
     * May return null or a bean without a user; every use below checks both before reading the
     * owner's uid.
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    public abstract void onClickAccept(ExpertHelpReviewBean reviewBean);

    public abstract void onClickUseful(ExpertHelpReviewBean reviewBean);

    public abstract void onClickUser(ExpertHelpReviewReplyBean replyBean, UserBean userBean);

    public abstract void onClickDelete(ExpertHelpReviewBean reviewBean);

    public abstract void onClickReply(ExpertHelpReviewBean reviewBean, ExpertHelpReviewReplyBean replyBean);

    public abstract void onClickMore(ExpertHelpReviewBean reviewBean);

    public abstract void onLongClickReply(ExpertHelpReviewBean reviewBean, ExpertHelpReviewReplyBean replyBean);

    public abstract void onClickIcon(ExpertHelpReviewBean reviewBean);

    public abstract void onLongClickContent(ExpertHelpReviewBean reviewBean);

    public abstract void onClickReview(ExpertHelpReviewBean reviewBean);

    /**
     * Row-level taps do nothing; each child view gets its own listener in onUpdateViews.
     */
    @Override
    public void onLongClickItem(ExpertHelpReviewBean t, int pos) {

    }

    @Override
    public void onClickItem(ExpertHelpReviewBean t, int pos) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_detail_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        topLayoutView = (LinearLayout) root.findViewById(R.id.top_layout);

        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        layer = (TextView) root.findViewById(R.id.layer);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        review = (TextView) root.findViewById(R.id.review);
        delete = (TextView) root.findViewById(R.id.delete);
        more = (TextView) root.findViewById(R.id.more);
        usefulCount = (TextView) root.findViewById(R.id.useful_count);
        expandableLayout = (ExpandableLayout) root.findViewById(R.id.expandableLayout);
        location = (TextView) root.findViewById(R.id.location);
        floorHostView = (ImageView) root.findViewById(R.id.floor_host);
        reviewLayout = (LinearLayout) root.findViewById(R.id.review_layout);

        // Caps the name at the screen width minus 160dp, so a long name cannot push the floor,
        // location and host flag off the row.
        int maxNameWidth = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 160);
        name.setMaxWidth(maxNameWidth);
        lineDefaulView = (RelativeLayout) root.findViewById(R.id.line_defaul);
        lineDefaulTextView = (TextView) root.findViewById(R.id.line_defaul_text);
        separationTagView = (TextView) root.findViewById(R.id.line_separation_tag);
    }

    @Override
    public void onUpdateViews(final ExpertHelpReviewBean reviewBean, int pos) {
        super.onUpdateViews(reviewBean, pos);
        // Resets all separator views first, because a recycled row may still show the header from
        // its previous bean.
        setLineViewGone();
        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        if (isShowSeparationExpertLine()) {
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setText(PetStringUtil.getString(R.string.help_host_recommended));
            separationTagView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(BaseApplication.app, R.drawable.professional_recommand_review_icon), null, null, null);

        }
        // Runs after the expert check, so if both flags are true the hot-line text and icon
        // replace the expert ones.
        if (isShowSeparationHotLine()) {
            separationTagView.setVisibility(View.VISIBLE);
            separationTagView.setText(PetStringUtil.getString(R.string.pet_text_401));
            separationTagView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(BaseApplication.app, R.drawable.professional_hot_icon), null, null, null);
        }
        // The line container is made visible in both branches; only the text inside it depends on
        // the all-answers flag.
        if (isShowAllAnwserLine()) {
            lineDefaulView.setVisibility(View.VISIBLE);
            lineDefaulTextView.setVisibility(View.VISIBLE);
        } else {
            lineDefaulView.setVisibility(View.VISIBLE);
        }

        // A new LayoutParams object is built on each bind, so a rule added for an earlier bean
        // cannot linger on a recycled row.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // An author counts as an expert if the answer is flagged with isExpert == 1, the user is
        // professional, or UserController lists the uid as special.
        boolean isExpert = reviewBean.isExpert == 1 || reviewBean.user.isProfessional() || UserController.getInstance().isSpecialUser(reviewBean.user.uid);
        Account account = AccountManager.getInstance().getLoginAccount();
        // Because && binds tighter than ||, this is true when the viewer owns the question or
        // wrote this answer. A non-owner reading their own answer still counts.
        boolean isLandlord = expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == account.getUid()
                || reviewBean.user.uid == account.getUid();
        // The city shows only for non-experts with a non-empty name and a positive cityId.
        // Otherwise the top block is vertically centred.
        if (isExpert) {
            location.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (!TextUtils.isEmpty(reviewBean.user.cityName) && reviewBean.user.cityId > 0) {
            location.setText(reviewBean.user.cityName);
            location.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.LEFT_OF);
        } else {
            location.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Hides the reply button on expert answers unless the viewer owns the question or wrote
        // the answer. The same condition is later passed to setReptyView to block reply taps.
        if (isExpert && !isLandlord) {
            review.setVisibility(View.GONE);
        } else {
            review.setVisibility(View.VISIBLE);
        }
        layoutParams.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 51);
        topLayoutView.setLayoutParams(layoutParams);

        icon.showUser(reviewBean.user, false);
        icon.setTag(reviewBean);
        icon.setOnClickListener(mIconOnClickListener);
        // Delete appears only when the question and its owner are known, and either the viewer
        // owns the question and the answer is not flagged expert, or the viewer wrote the answer.
        // With a null question even the author gets no delete button.
        if (expertHelpBean != null && expertHelpBean.user != null && (expertHelpBean.user.uid == account.getUid() && reviewBean.isExpert != 1 || reviewBean.user.uid == account.getUid())) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(mDeleteOnClickListener);
        } else {
            delete.setVisibility(View.GONE);
        }

        name.setText(reviewBean.user.getDisplayName());
        // A floor of zero or less hides the label. Floor 5 shows "5" followed by the pet_text_232
        // suffix.
        if (reviewBean.cell <= 0) {
            layer.setVisibility(View.GONE);
        } else {
            layer.setText(reviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            layer.setVisibility(View.VISIBLE);
        }
        time.setText(PetTimeUtils.timeFormat(reviewBean.reviewTime));
        // The formatted time is set but the view is then hidden, so it never shows in this row.
        time.setVisibility(View.GONE);

        content.setText(reviewBean.content);
        content.setOnLongClickListener(mContentLongClickListener);
        // The accept action replaces the useful counter only when the viewer owns the question,
        // the question is not accepted yet, and the answer was written by someone else.
        boolean wonderfulTag = expertHelpBean != null && expertHelpBean.user != null
                && expertHelpBean.user.uid == AccountManager.getInstance().getLoginAccount().getUid() && !expertHelpBean.isAccepted() && reviewBean.user.uid != account.getUid();
        if (wonderfulTag) {
            usefulCount.setText(PetStringUtil.getString(R.string.help_accept));
            usefulCount.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            usefulCount.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.professional_accept_icon), null, null, null);
            usefulCount.setOnClickListener(mAcceptIconClickListener);
        } else {
            // A positive count is formatted into pet_text_205; for example 3 fills the format with
            // 3. A count of zero or less falls back to the fixed pet_text_1320 label.
            if (reviewBean.usefulCount > 0) {
                usefulCount.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), reviewBean.usefulCount));
            } else {
                usefulCount.setText(PetStringUtil.getString(R.string.pet_text_1320));
            }
            // Colour and icon show whether the viewer has already marked this answer useful; the
            // tap is still routed to onClickUseful either way.
            if (reviewBean.isUseful()) {
                usefulCount.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                usefulCount.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_useful_icon), null, null, null);
            } else {
                usefulCount.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                usefulCount.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_useful_icon_gray), null, null, null);
            }
            usefulCount.setOnClickListener(mUsefulIconClickListener);
        }

        // The floor-host flag marks answers written by the question's owner.
        if (expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == reviewBean.user.uid) {
            floorHostView.setVisibility(View.VISIBLE);
        } else {
            floorHostView.setVisibility(View.GONE);
        }

        // Example: replyCount 0 hides both reply views, 2 shows the inline replies without "more",
        // and 7 shows them plus "more" formatted with 7.
        if (reviewBean.replyCount == 0) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (reviewBean.replyCount <= 2) {
            // The second argument blocks reply taps on expert answers the viewer neither owns nor
            // wrote.
            setReptyView(reviewBean, isExpert&&!isLandlord);
            more.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);
        } else {
            setReptyView(reviewBean, isExpert&&!isLandlord);
            more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), reviewBean.replyCount));
            more.setVisibility(View.VISIBLE);
            reviewLayout.setVisibility(View.VISIBLE);
        }

        review.setOnClickListener(mReviewOnClickListener);
    }

    /**
     * The span is created with the reply's TextView, whose tag setReptyView sets to the reply
     * bean. This opens the reply author.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {

        @Override
        public void onSafeClickNotFast(TextView view, String content) {
            ExpertHelpReviewReplyBean replyBean = (ExpertHelpReviewReplyBean) view.getTag();
            if (replyBean != null) {
                onClickUser(replyBean, replyBean.user);
            }
        }

    };

    /**
     * Same as the author listener, but opens the user the reply was addressed to.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {

        @Override
        public void onSafeClickNotFast(TextView view, String content) {
            ExpertHelpReviewReplyBean replyBean = (ExpertHelpReviewReplyBean) view.getTag();
            if (replyBean != null) {
                onClickUser(replyBean, replyBean.atUser);
            }
        }

    };

    /**
     * Passes the bound answer and the tapped reply, read from the view's tag, to the subclass.
     */
    private OnNotFastClickListener mReptyTextViewOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View view) {
            ExpertHelpReviewReplyBean replyBean = (ExpertHelpReviewReplyBean) view.getTag();
            if (replyBean != null) {
                onClickReply(model, replyBean);
            }
        }

    };

    private OnNotFastClickListener mMoreViewOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View view) {
            // With more than two replies "more" defers to the subclass. Otherwise it toggles the
            // expandable section open or closed.
            if(model.replyCount>2){
                onClickMore(model);
            }else{
                if (expandableLayout.isOpened()) {
                    expandableLayout.hide();
                }else{
                    expandableLayout.show();
                }
            }
        }

    };

    /**
     * Returning true consumes the long press, so no click fires after it.
     */
    private OnLongClickListener mReptyTextViewOnLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            ExpertHelpReviewReplyBean replyBean = (ExpertHelpReviewReplyBean) view.getTag();
            if (replyBean != null) {
                onLongClickReply(model, replyBean);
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

    private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickDelete(model);
        }
    };

    private OnLongClickListener mContentLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            onLongClickContent(model);
            return true;
        }
    };

    private OnNotFastClickListener mReviewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            onClickReview(model);
        }
    };

    /**
     * Typed as OnClickListener so it can go straight to setOnClickListener; the debouncing
     * OnNotFastClickListener does the work.
     */
    private OnClickListener mUsefulIconClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            onClickUseful(model);
        }
    };

    private OnClickListener mAcceptIconClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            onClickAccept(model);
        }
    };

    /**
     * Clears and refills the reply area on each bind, because recycled rows keep the views added
     * for their previous bean.
     */
    private void setReptyView(final ExpertHelpReviewBean bean, boolean hideLandloadHintText) {
        LinearLayout head = (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout content = (LinearLayout) expandableLayout.getContentLayout().findViewById(R.id.content);
        head.removeAllViews();
        content.removeAllViews();
        // Removes the "more" listener first so that, with an empty or null reply list, tapping
        // "more" does nothing. It is reattached only after replies are added.
        more.setOnClickListener(null);
        if (bean.replyList == null || bean.replyList.isEmpty()) {
            return;
        }
        // At most the first two replies are rendered, matching the two-reply threshold
        // onUpdateViews uses for the "more" label.
        for (int i = 0; i < bean.replyList.size(); i++) {
            if (i >= 2) {
                break;
            }
            ExpertHelpReviewReplyBean replyBean = bean.replyList.get(i);

            // Uses the avatar's context so the new view gets the same themed context as the rest
            // of the row.
            PetstarTextView replyTextView = new PetstarTextView(icon.getContext());
            replyTextView.setGravity(Gravity.CENTER_VERTICAL);
            replyTextView.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
            // The tag is what the click, long-click and span listeners read to find which reply
            // was touched.
            replyTextView.setTag(replyBean);
            // When true, tapping the reply does nothing, but long-press still reaches
            // onLongClickReply.
            if (hideLandloadHintText) {
                replyTextView.setOnClickListener(null);
            } else {
                replyTextView.setOnClickListener(mReptyTextViewOnClickListener);
            }

            replyTextView.setOnLongClickListener(mReptyTextViewOnLongClickListener);
            setReply(replyTextView, bean, replyBean);

            if (i < 2) {
                head.addView(replyTextView);
            } else {
                content.addView(replyTextView);
            }
        }
        more.setOnClickListener(mMoreViewOnClickListener);
    }

    /**
     * Builds one reply line as "author [host flag] <pet_text_458> target [host flag] : content".
     * The author and target names are clickable spans coloured c507daf. It returns without setting
     * any text if the reply, its user, or the user's display name is missing.
     */
    private void setReply(TextView textView, ExpertHelpReviewBean reviewBean, ExpertHelpReviewReplyBean replyBean) {
        if (replyBean == null || replyBean.user == null || TextUtils.isEmpty(replyBean.user.getDisplayName())) {
            return;
        }
        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        PetTimeUtils.timeFormat(replyBean.replyTime);

        // Compares the reply author with the question owner to decide whether the host flag image
        // follows the name.
        boolean replyerIsFloorHost = expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == replyBean.user.uid;
        // The host flag is drawn at 30dp by 14dp and centred on the text line.
        int imageHeight = ScreenUtils.dp2px(BaseApplication.app, 14);
        int imageWidth = ScreenUtils.dp2px(BaseApplication.app, 30);

        // Newlines are filtered from names so a name cannot break the reply line across rows.
        String replyerName = StringUtils.filterNewline(replyBean.user.getDisplayName());
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild();

        simplifySpanBuild.append(new SpecialTextUnit(replyerName).setClickableUnit(new SpecialClickableUnit(textView, mUserListener)
                .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));

        if (replyerIsFloorHost){
            Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag);
            simplifySpanBuild.append(" ").append(new SpecialImageUnit(BaseApplication.app, bitmap, imageWidth, imageHeight).setGravity(SpecialImageUnit.GRAVITY_CENTER));
        }

        // The target part appears only when an addressed user with a non-null name exists and
        // differs from the reply author. A reply to oneself shows just the author.
        if (replyBean.atUser != null && replyBean.atUser.getDisplayName() != null && replyBean.user.uid != replyBean.atUser.uid) {
            String atUserName = StringUtils.filterNewline(replyBean.atUser.getDisplayName());
            simplifySpanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
            simplifySpanBuild.append(new SpecialTextUnit(atUserName).setClickableUnit(new SpecialClickableUnit(textView, mAtUserListener)
                    .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                    .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            // The addressed user gets the same host flag when they own the question.
            boolean isExpertHostFloor = expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == replyBean.atUser.uid;
            if (isExpertHostFloor) {
                Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag);
                simplifySpanBuild.append(" ").append(new SpecialImageUnit(BaseApplication.app, bitmap, imageWidth, imageHeight).setGravity(SpecialImageUnit.GRAVITY_CENTER));
            }
        }

        // The content goes through Helper.fromHtml and is then turned into a String, so it joins
        // the span as plain text after the separator.
        simplifySpanBuild.append(" : ").append(Helper.fromHtml(replyBean.content).toString());
        textView.setText(simplifySpanBuild.build());
    }

    /**
     * Hides the separator container, its text and the tag view. onUpdateViews calls it first and
     * then re-shows only what the current flags ask for.
     */
    private void setLineViewGone() {
        lineDefaulView.setVisibility(View.GONE);
        lineDefaulTextView.setVisibility(View.GONE);
        separationTagView.setVisibility(View.GONE);
    }
}
