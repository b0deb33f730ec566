/*
 * Renders one reply under a post as a single spannable line. The line is the replier's name, a
 * host badge if the replier wrote the post, an optional reply-target name with its own badge, then
 * ": ", the content and the reply time in small grey text. Both names are clickable spans that
 * pass the reply and the matching user to onClickUser. Taps and long presses on the whole line go
 * to onClickItem and onLongClickItem, which are empty here. Subclasses supply the post and say
 * whether this is the last reply.
 */
package callara.client.android.petstar.ui.dynamic.moments.adapteritem;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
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

public abstract class MomentPostReviewReplyItem extends AdapterItem<MomentsPostReviewReplyBean> {

    /**
     * The single text view that carries the entire reply line.
     */
    public TextView repty;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        repty = root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The listeners read the inherited model and position fields at click time, so they act on
        // whatever was bound last.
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
                // Returning true consumes the long press, so Android does not also fire the click
                // listener.
                return true;
            }
        });
    }

    /**
     * Shared span listener that reads model when clicked, so one instance serves every rebind. It
     * passes the replier, while the next listener passes the reply target.
     */
    private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String content) {
            onClickUser(model, model.user);
        }
    };

    private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView textView, String content) {
            onClickUser(model, model.atUser);
        }
    };

    @Override
    public void onUpdateViews(MomentsPostReviewReplyBean info, int position) {
        super.onUpdateViews(info, position);

        // The host badge is 30 by 14 dp, converted to pixels for the image unit.
        int hostFlagHeight = ScreenUtils.dp2px(BaseApplication.app,14);
        int hostFlagWidth = ScreenUtils.dp2px(BaseApplication.app,30);

        String reptyTime =  PetTimeUtils.timeFormat(info.replyTime);

        // A null replier leaves the name span empty, but the rest of the line is still built.
        String userDisplayName = "";
        if(info.user != null){
            userDisplayName = StringUtils.filterNewline(info.user.getDisplayName());
        }

        SimplifySpanBuild ssbuid = new SimplifySpanBuild();
        ssbuid.append(new SpecialTextUnit(userDisplayName).setClickableUnit(new SpecialClickableUnit(repty,
                mUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app,R.color.clickoverlay)))
                .setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c507daf)));
        MomentPostBean postInfo = getMomentPostBean();
        // Matching is by uid. The result is false if the post, its author or the replier is
        // missing.
        boolean isPostUser = postInfo != null &&
                postInfo.user != null &&  info.user != null && postInfo.user.uid == info.user.uid;
        if(isPostUser){
            ssbuid.append(" ");
            ssbuid.append( new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(),
                    R.drawable.expert_help_floor_host_flag),hostFlagWidth,hostFlagHeight).setGravity(SpecialImageUnit.GRAVITY_CENTER));
        }

        // The target part appears only when the target has a display name and is someone other
        // than the replier. For example, a replier and target both with uid 5 give no target part;
        // with a null replier the target is always shown.
        if (info.atUser != null && info.atUser.getDisplayName() != null
                && (info.user == null || info.user.uid != info.atUser.uid)){

            String atUserDisplayName = StringUtils.filterNewline(info.atUser.getDisplayName());

            // A fixed string resource is placed between the two names.
            ssbuid.append(PetStringUtil.getString(R.string.pet_text_458));
            ssbuid.append(new SpecialTextUnit(atUserDisplayName).setClickableUnit(new SpecialClickableUnit(repty,
                    mAtUserListener).setPressBgColor(ContextCompat.getColor(BaseApplication.app,R.color.clickoverlay)))
                    .setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c507daf)));
            // The flag is reused to decide the badge after the target's name.
            isPostUser =  info.atUser != null && postInfo != null && postInfo.user != null &&
                    postInfo.user.uid == info.atUser.uid;
            if(isPostUser){
                ssbuid.append(" ");
                ssbuid.append(new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(),
                        R.drawable.expert_help_floor_host_flag),hostFlagWidth,hostFlagHeight).setGravity(SpecialImageUnit.GRAVITY_CENTER));
            }
        }

        ssbuid.append(" : ");

        // The HTML-converted content is turned into a plain string, so any styling from the
        // conversion is dropped. Two spaces separate it from the time.
        String content = Helper.fromHtml(info.content).toString();
        ssbuid.append(content+"  ").append(new SpecialTextUnit(reptyTime).setTextSize(12)
                .setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c999999)));

        repty.setText(ssbuid.build());

        // Sides stay at 12 dp and the top at 10 dp. Only the last reply gets 17 dp of bottom
        // padding; the others get 0.
        if(isLastItem()){
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app,12),ScreenUtils.dp2px(BaseApplication.app,10),
                    ScreenUtils.dp2px(BaseApplication.app,12),ScreenUtils.dp2px(BaseApplication.app,17));
        }else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app,12),ScreenUtils.dp2px(BaseApplication.app,10),
                    ScreenUtils.dp2px(BaseApplication.app,12),0);
        }

    }


    @Override
    public int getLayoutResId() {
        return R.layout.moments_post_review_reply_list_item;
    }


    @Override
    public void onClickItem(MomentsPostReviewReplyBean model, int position) {

    }

    @Override
    public void onLongClickItem(MomentsPostReviewReplyBean model, int position) {

    }

    /**
     * Receives the reply plus either its replier or its target, depending on which name was
     * tapped.
     */
    public abstract void onClickUser(MomentsPostReviewReplyBean reviewInfo, UserBean user);

    /**
     * The post whose author uid decides both host badges; it may be null, and then no badge is
     * shown.
     */
    public abstract MomentPostBean getMomentPostBean();

    public abstract boolean isLastItem();

}
