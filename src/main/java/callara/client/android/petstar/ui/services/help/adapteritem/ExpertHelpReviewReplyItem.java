/*
 * Renders one reply under a help review as a single styled line in one TextView. The line holds
 * the sender's name, an optional host badge, an optional second name with its own badge, and then
 * the reply content. Subclasses supply the help post used to decide who the host is, whether the
 * row is last (which sets the bottom padding), and what happens when a name is tapped. Taps and
 * long presses on the whole line go to onClickItem and onLongClickItem, which do nothing here.
 * onBindViews has to run before onSetViews and onUpdateViews, because both use the field it
 * assigns.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

/*
    回复列表
 */
public abstract class ExpertHelpReviewReplyItem extends AdapterItem<ExpertHelpReviewReplyBean> {

    /**
     * The one TextView that carries the whole reply line. It is assigned in onBindViews and used
     * by the listeners and by every onUpdateViews call.
     */
    public TextView repty;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        repty = (TextView)view.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // These listeners are set once here, not on each update. They read the inherited model and
        // position fields when the tap happens, not when the listener is created.
        repty.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickItem(model, position);
            }
        });
        repty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(final ExpertHelpReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);
        // These two values are the width and height given to each host badge image.
        int wh30 = ScreenUtils.dp2px(BaseApplication.app, 30f);      //宽度高度
        int hh14 = ScreenUtils.dp2px(BaseApplication.app, 14f);

        String time = PetTimeUtils.timeFormat(model.replyTime);
        // This defaults to empty, so a reply with no user still gets a zero-length name span and
        // the line starts at the separator.
        String fromUserName = "";
        if (model.user != null){
            fromUserName = StringUtils.filterNewline(model.user.getDisplayName());
        }
        SimplifySpanBuild builder = new SimplifySpanBuild();
        // The sender-name unit sends taps to mUserListener, which calls onClickUser with
        // model.user. It also sets the pressed background and the name color.
        builder.append(new SpecialTextUnit(fromUserName).setClickableUnit(new SpecialClickableUnit(repty, mUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        // The sender is the host when their uid equals the uid of the help post's author. All
        // three references are null-checked first, so a missing post or user just means no badge.
        boolean hostFlag = (expertHelpBean != null && expertHelpBean.user != null && model.user != null && expertHelpBean.user.uid == model.user.uid);
        if (hostFlag){
            // gravity 2: align the host flag to the top of the line
            builder.append(" ").append(new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag), wh30, hh14).setGravity(SpecialImageUnit.GRAVITY_CENTER));
        }

        // The second name is added only when there is a target user with a display name who
        // differs from the sender. A target with the same uid as the sender adds nothing here.
        // When model.user is null, the uid check is skipped and the target is shown.
        if (model.atUser != null && model.atUser.getDisplayName() != null){
            if (model.user == null || model.user.uid != model.atUser.uid){
                String atUserName = StringUtils.filterNewline(model.atUser.getDisplayName());
                builder.append(PetStringUtil.getString(R.string.pet_text_458));
                builder.append(new SpecialTextUnit(atUserName).setClickableUnit(new SpecialClickableUnit(repty, mAtUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
                // This is the same host test as above, applied to the target user. model.atUser is
                // already known to be non-null at this point.
                boolean hostReplyFlag = (model.atUser != null && expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == model.atUser.uid);
                if (hostReplyFlag){
                    builder.append(" ").append(new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag), wh30, hh14).setGravity(SpecialImageUnit.GRAVITY_CENTER));
                }
            }
        }
        // The result of Helper.fromHtml is turned into a plain String with toString, so any
        // styling it carried is not kept in the line.
        builder.append(" : ").append(Helper.fromHtml(model.content).toString());
        repty.setText(builder.build());

        // The last reply gets 17dp of bottom padding and the others get none; both get 12dp sides
        // and 10dp top. Both branches set all four sides, so no padding from an earlier bind of
        // this view survives.
        if (isLastItem()){
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app,12),ScreenUtils.dp2px(BaseApplication.app,10),ScreenUtils.dp2px(BaseApplication.app,12),ScreenUtils.dp2px(BaseApplication.app,17));
        }else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app,12),ScreenUtils.dp2px(BaseApplication.app,10),ScreenUtils.dp2px(BaseApplication.app,12),0);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_review_reply_list_item;
    }

    @Override
    public void onClickItem(ExpertHelpReviewReplyBean model, int pos) {

    }

    @Override
    public void onLongClickItem(ExpertHelpReviewReplyBean model, int pos) {

    }

    /**
     * The name spans call this with the current model and either the sender or the target. The
     * sender argument can be null because the sender span is always built, while the target span
     * exists only when atUser is non-null.
     */
    public abstract void onClickUser(ExpertHelpReviewReplyBean model, UserBean userBean);

    /**
     * Only used to choose the bottom padding in onUpdateViews.
     */
    public abstract boolean isLastItem();

    /**
     * The author of this post gets the host badge. It may return null, which turns the badge off
     * for every reply.
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    /**
     * This listener reads the model field at tap time, so it passes the sender of whatever model
     * the item holds at that moment.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String span) {
            onClickUser(model, model.user);
        }
    };

    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String span) {
            onClickUser(model, model.atUser);
        }
    };
}
