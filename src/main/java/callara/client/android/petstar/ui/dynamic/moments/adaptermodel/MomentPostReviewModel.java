/*
 * Renders one review of a moment post as a full-width grid row and hands every user action on it
 * to abstract callbacks that a concrete subclass supplies. The review bean lives in one field, set
 * by the constructor or setup, and both bind and the listener fields read it, so a listener acts
 * on whatever bean the model holds when it fires. bind fills the holder's views and, when replies
 * exist, calls setReptyView, which builds one tappable text row per reply; setReply composes the
 * styled text of each row. Each reply row carries its reply bean as the view tag, and the reply
 * listeners read that tag back to know which reply was touched.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * Abstract Epoxy model: the subclass decides what each tap does and supplies the parent post
 * through getMomentPostBean, whose author uid bind and setReply compare against.
 */
public abstract class MomentPostReviewModel extends YCEpoxyModelWithHolder<MomentPostReviewModel.PostDetailHolder> {

    /**
     * Review shown by this row; when it is null, bind changes nothing in the holder.
     */
    private MomentPostReviewBean model;

    public MomentPostReviewModel(MomentPostReviewBean data) {
        this.model = data;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moments_post_detail_review_item;
    }

    /**
     * Returning the total span count makes the row fill the whole grid width, e.g. with 4 spans it
     * takes all 4.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected PostDetailHolder createNewHolder() {
        PostDetailHolder postDetailHolder = new PostDetailHolder();

        return postDetailHolder;
    }

    public MomentPostReviewBean getData() {
        return model;
    }

    /**
     * Swaps the bean without rebinding: the views change only on the next bind, but the listener
     * fields read the new bean right away.
     */
    public void setup(MomentPostReviewBean data) {
        this.model = data;
    }

    /**
     * Tap on the replier's name span; the TextView's tag, set in setReptyView, supplies the reply,
     * and a missing tag does nothing.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String content) {
            MomentsPostReviewReplyBean momentsPostReviewReplyBean = (MomentsPostReviewReplyBean) textView.getTag();
            if (momentsPostReviewReplyBean != null) {
                onClickUser(momentsPostReviewReplyBean, momentsPostReviewReplyBean.user);
            }
        }
    };

    /**
     * Same as mUserListener, but passes the reply's atUser, the user this reply is aimed at.
     */
    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String content) {
            MomentsPostReviewReplyBean momentsPostReviewReplyBean = (MomentsPostReviewReplyBean) textView.getTag();
            if (momentsPostReviewReplyBean != null) {
                onClickUser(momentsPostReviewReplyBean, momentsPostReviewReplyBean.atUser);
            }
        }
    };

    /**
     * Tap on a whole reply row; passes the current review and the row's tagged reply.
     */
    private OnNotFastClickListener mReptyTextViewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            MomentsPostReviewReplyBean momentsPostReviewReplyBean = (MomentsPostReviewReplyBean) v.getTag();
            if (momentsPostReviewReplyBean != null) {
                onClickReply(model, momentsPostReviewReplyBean);
            }
        }
    };

    /**
     * Returning true consumes the long press so no click follows it, whether or not a tag was
     * found.
     */
    private View.OnLongClickListener mReptyTextViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            MomentsPostReviewReplyBean momentsPostReviewReplyBean = (MomentsPostReviewReplyBean) view.getTag();
            if (momentsPostReviewReplyBean != null) {
                onLongClickReply(model, momentsPostReviewReplyBean);
            }
            return true;
        }
    };

    /**
     * Shared by the avatar and the name view in bind.
     */
    private OnNotFastClickListener mUserOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUser(model);
        }
    };

    private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickDelete(model);
        }
    };

    /**
     * Long press on the review text; returns true so the press is consumed.
     */
    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            onLongClickContent(model);
            return true;
        }
    };

    private OnNotFastClickListener mReviewOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickReview(model);
        }
    };

    @Override
    public void bind(PostDetailHolder holder) {
        super.bind(holder);
        if (model != null) {
            // model.user is dereferenced here and below without a check, so a bound review must
            // carry a user.
            holder.icon.showUser(model.user);
            holder.name.setText(model.user.getDisplayName());

            // Floor label: the cell number followed by a localized suffix string, e.g. cell 3
            // gives "3" plus that suffix.
            holder.layer.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));

            holder.time.setText(PetTimeUtils.timeFormat(model.reviewTime));
            holder.content.setText(model.content);
            holder.content.setOnLongClickListener(mContentLongClickListener);


            // The city shows only when it has both a name and a positive id; an id of 0 hides it
            // even when a name is present.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                holder.location.setText(model.user.cityName);
                holder.location.setVisibility(View.VISIBLE);
            } else {
                holder.location.setVisibility(View.GONE);
            }

            MomentPostBean momentPostBean = getMomentPostBean();
            Account account = AccountManager.getInstance().getLoginAccount();
            // Delete shows when the logged-in account wrote either the parent post or this review;
            // with no parent post or post user it stays hidden. Visibility is set on every bind
            // because holders are recycled.
            if (momentPostBean != null && momentPostBean.user != null
                    && (momentPostBean.user.uid == account.getUid() || model.user.uid == account.getUid())) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(mDeleteOnClickListener);
            } else {
                holder.delete.setVisibility(View.GONE);
            }

            if (momentPostBean == null || momentPostBean.user == null || momentPostBean.user.uid != model.user.uid) {
                holder.floorHostView.setVisibility(View.GONE);
            } else {
                holder.floorHostView.setVisibility(View.GONE);
            }

            // Reply area by count: 0 hides the replies and the more link; 1 or 2 shows rows only;
            // above 2, e.g. 5, shows rows plus a more link whose format string receives 5.
            if (model.replyCount == 0) {
                holder.reviewLayout.setVisibility(View.GONE);
                holder.more.setVisibility(View.GONE);
            } else if (model.replyCount <= 2) {
                setReptyView(model, holder);
                holder.more.setVisibility(View.GONE);
                holder.reviewLayout.setVisibility(View.VISIBLE);
            } else {
                setReptyView(model, holder);
                holder.more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
                holder.more.setVisibility(View.VISIBLE);
                holder.reviewLayout.setVisibility(View.VISIBLE);
            }

            // Only the first image of the review is displayed.
            if (model.hasImage()) {
                holder.img.setVisibility(View.VISIBLE);

                ImageUrlBean imageUrlBean = model.imageUrls.get(0);
                int[] sizes = imageUrlBean.getSize();
                ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();

                // If either stored dimension is 0, the image falls back to a 128dp-wide square,
                // which also keeps the ratio division below from dividing by zero.
                if (sizes[0] == 0 || sizes[1] == 0) {
                    layoutParams.width = ScreenUtils.dp2px(BaseApplication.app, 128);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.img.setAspectRatio(1.0f);
                } else {
                    // An image wider than the screen minus 24dp is stretched to the parent;
                    // otherwise its pixel width is used as is. The aspect ratio is width over
                    // height, e.g. 600x300 gives 2.0.
                    if (sizes[0] > (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24))) {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        layoutParams.width = sizes[0];
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    holder.img.setAspectRatio(sizes[0] * 1.0f / sizes[1]);
                }
                holder.img.setLayoutParams(layoutParams);
                Uri uri = null;
                // Web URLs are first passed through ImageDisplayer.getWebPPicUrl; other strings,
                // such as local paths, are parsed unchanged.
                if (ResourceUtils.isHttpScheme(imageUrlBean.image)) {
                    uri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(imageUrlBean.image));
                } else {
                    uri = UriUtils.parseUri(imageUrlBean.image);
                }
                holder.img.setImageURI(uri);
            } else {
                holder.img.setVisibility(View.GONE);
                // Clearing the URI stops a recycled holder from showing a previous review's
                // picture.
                holder.img.setImageURI(Uri.EMPTY);
            }

            holder.icon.setOnClickListener(mUserOnClickListener);
            holder.name.setOnClickListener(mUserOnClickListener);

            // A new listener is created on each bind; it reads the model field when tapped.
            holder.img.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickImage(model);
                }
            });

            holder.review.setOnClickListener(mReviewOnClickListener);
        }
    }

    /**
     * Rebuilds the reply rows from scratch. Both containers are emptied and the more listener
     * cleared first, so a recycled holder keeps no rows or click handler from an earlier review.
     * Only the first two entries of replyList become rows.
     */
    private void setReptyView(MomentPostReviewBean model, PostDetailHolder holder) {
        LinearLayout head = (LinearLayout) holder.expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout content = (LinearLayout) holder.expandableLayout.getContentLayout().findViewById(R.id.content);
        head.removeAllViews();
        content.removeAllViews();
        holder.more.setOnClickListener(null);
        // A null or empty replyList leaves both containers empty and more without a listener, even
        // when replyCount is positive.
        if (model.replyList != null && !model.replyList.isEmpty()) {
            for (int i = 0; i < model.replyList.size(); i++) {
                if (i >= 2) {
                    break;
                }
                MomentsPostReviewReplyBean momentsPostReviewReplyBean = model.replyList.get(i);

                PetstarTextView textView = new PetstarTextView(holder.icon.getContext());
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
                // The reply bean rides on the view tag, which both the row listeners and the
                // name-span listeners read back.
                textView.setTag(momentsPostReviewReplyBean);
                textView.setOnClickListener(mReptyTextViewOnClickListener);
                textView.setOnLongClickListener(mReptyTextViewOnLongClickListener);

                // setReply returns early for a reply without a named user; the row then stays
                // blank but is still added.
                setReply(textView, momentsPostReviewReplyBean);
                
                if (i < 2) {
                    head.addView(textView);
                } else {
                    content.addView(textView);
                }
            }

            holder.more.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Reads the model field at tap time rather than the parameter, so after a
                    // setup call the newer review is reported.
                    if (MomentPostReviewModel.this.model.replyCount > 2) {
                        onClickMore(MomentPostReviewModel.this.model);
                    } else {
                        if (holder.expandableLayout.isOpened()) {
                            holder.expandableLayout.hide();
                        } else {
                            holder.expandableLayout.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one reply row: replier name, optional author flag, an optional localized connector
     * with the target name and its own flag, a separator, the content as plain text, then the time
     * in a different color.
     */
    private void setReply(TextView textView, MomentsPostReviewReplyBean momentsPostReviewReplyBean) {
        // Sets no text when the reply has no user or a blank display name.
        if (momentsPostReviewReplyBean == null || momentsPostReviewReplyBean.user == null
                || TextUtils.isEmpty(momentsPostReviewReplyBean.user.getDisplayName())) {
            return;
        }

        MomentPostBean momentPostBean = getMomentPostBean();
        String time = PetTimeUtils.timeFormat(momentsPostReviewReplyBean.replyTime);

        // True when the replier is the parent post's author; a flag image then follows their name.
        boolean isHostReviewr = false;
        if (momentPostBean != null && momentPostBean.user != null
                && (momentPostBean.user.uid == momentsPostReviewReplyBean.user.uid)) {
            isHostReviewr = true;
        }
        // Computed once per reply from dp and reused for both possible flag images.
        int flagWidth = ScreenUtils.dp2px(BaseApplication.app, 14);
        int flagHeight = ScreenUtils.dp2px(BaseApplication.app, 30);
        // Newlines are filtered from display names so each name stays on one line within the row.
        String userName = StringUtils.filterNewline(momentsPostReviewReplyBean.user.getDisplayName());

        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild();
        SpecialTextUnit userUnit = new SpecialTextUnit(userName).setClickableUnit(
                        new SpecialClickableUnit(textView, mUserListener)
                                .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                .setTextSize(14)
                .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
        simplifySpanBuild.append(userUnit);
        if (isHostReviewr) {
            simplifySpanBuild.append(" ").append(new SpecialImageUnit(BaseApplication.app,
                    BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),
                    flagHeight, flagWidth)
                    .setGravity(SpecialImageUnit.GRAVITY_CENTER));
        }
        // The target is shown only when it has a display name and a uid different from the
        // replier's; a reply to oneself shows only the replier.
        if (momentsPostReviewReplyBean.atUser != null
                && momentsPostReviewReplyBean.atUser.getDisplayName() != null
                && momentsPostReviewReplyBean.user.uid != momentsPostReviewReplyBean.atUser.uid) {
            String atUserName = StringUtils.filterNewline(momentsPostReviewReplyBean.atUser.getDisplayName());
            simplifySpanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
            SpecialTextUnit atUserUnit = new SpecialTextUnit(atUserName).setClickableUnit(
                            new SpecialClickableUnit(textView, mAtUserListener)
                                    .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                    .setTextSize(14)
                    .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            simplifySpanBuild.append(atUserUnit);

            // Reset and re-tested for the target, so the target's flag depends only on the
            // target's uid.
            isHostReviewr = false;
            if (momentPostBean != null && momentPostBean.user != null
                    && (momentPostBean.user.uid == momentsPostReviewReplyBean.atUser.uid)) {
                isHostReviewr = true;
            }
            if (isHostReviewr) {
                simplifySpanBuild.append(" ").append(new SpecialImageUnit(BaseApplication.app,
                        BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),
                        flagHeight, flagWidth)
                        .setGravity(SpecialImageUnit.GRAVITY_CENTER));
            }
        }
        simplifySpanBuild.append(" : ");

        // Helper.fromHtml followed by toString keeps the text but drops the markup styling; two
        // trailing spaces set it apart from the time.
        simplifySpanBuild.append(Helper.fromHtml(momentsPostReviewReplyBean.content).toString() + "  ");
        // 时间单独设置
        SpecialTextUnit timeUnit = new SpecialTextUnit(time) // 时间
                .setTextSize(14)
                .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
        simplifySpanBuild.append(timeUnit);

        textView.setText(simplifySpanBuild.build());
    }

    /**
     * Callbacks the subclass implements; the listeners above call them with the review bean the
     * model holds at that moment.
     */
    public abstract void onClickImage(MomentPostReviewBean momentPostReviewBean);

    public abstract void onClickUser(MomentPostReviewBean momentPostReviewBean);

    /**
     * Parent post of this review; a null result, or one without a user, hides the delete button
     * and all author flags.
     */
    public abstract MomentPostBean getMomentPostBean();

    public abstract void onClickDelete(MomentPostReviewBean momentPostReviewBean);

    /**
     * Called from the name spans with the tapped reply and either its user or its atUser.
     */
    public abstract void onClickUser(MomentsPostReviewReplyBean momentsPostReviewReplyBean, UserBean userBean);

    public abstract void onLongClickContent(MomentPostReviewBean momentPostReviewBean);

    public abstract void onClickReview(MomentPostReviewBean momentPostReviewBean);

    public abstract void onClickReply(MomentPostReviewBean momentPostReviewBean, MomentsPostReviewReplyBean momentsPostReviewReplyBean);

    public abstract void onLongClickReply(MomentPostReviewBean momentPostReviewBean, MomentsPostReviewReplyBean momentsPostReviewReplyBean);

    public abstract void onClickMore(MomentPostReviewBean momentPostReviewBean);

    public abstract int getReviewCount();

    /**
     * Caches the row's views, looked up once in bindView and reused on every bind.
     */
    class PostDetailHolder extends YCEpoxyHolder {

        private UserAvatarView icon;
        private TextView name;
        private TextView location;
        private TextView layer;
        private TextView time;
        private TextView content;
        private TextView review;
        private TextView delete;
        private TextView more;
        private ExpandableLayout expandableLayout;
        private ImageView floorHostView;
        private LinearLayout reviewLayout;
        private FrescoImageView img;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            icon = (UserAvatarView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            location = (TextView) itemView.findViewById(R.id.location);
            layer = (TextView) itemView.findViewById(R.id.layer);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
            review = (TextView) itemView.findViewById(R.id.review);
            delete = (TextView) itemView.findViewById(R.id.delete);
            more = (TextView) itemView.findViewById(R.id.more);
            expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandableLayout);
            floorHostView = (ImageView) itemView.findViewById(R.id.floor_host);
            reviewLayout = (LinearLayout) itemView.findViewById(R.id.review_layout);
            // Caps the name width at screen width minus 140dp, e.g. a 360dp-wide screen allows
            // 220dp.
            name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                    - ScreenUtils.dp2px(BaseApplication.app, 140));

            img = (FrescoImageView) itemView.findViewById(R.id.img);
        }
    }
}
