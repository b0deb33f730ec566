/*
 * Shows one moments circle handed over in the launching intent and lets the user join or leave it.
 * launch stores a MomentDetailBean as a serializable extra, and onSafeCreate reads it back and
 * fills the title bar and views from it. A tap on the join area asks MomentsController to join or
 * quit, but this screen does not change its own join state at that point. It redraws only when a
 * MomentsJoinEvent or MomentsQuitEvent for the same circle id arrives on the common event bus,
 * which it registers for in onSafePostCreate and unregisters from in onSafeRelease.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsInfoActivity extends PetstarActivity {
    /**
     * Read from the intent once, then changed only through setJoin by the event handlers. Every
     * later method dereferences circle without a null check because onSafeCreate has already
     * rejected a missing one.
     */
    private MomentDetailBean mMomentDetailBean;
    private FrescoImageView mMomentsIcon;
    private TextView mMomentsName;
    private TextView mMomentsContent;
    private UserAvatarView mMomentsAdminIcon;
    private TextView mMomentsAdminName;
    private TextView mMomentsMemberNum;
    private View mJoinLayout;
    private TextView mJoinButton;
    /**
     * A null context returns without starting anything. The extra key must match the one read in
     * onSafeCreate.
     */
    public static void launch(Activity context, MomentDetailBean bean){
        if(context == null){
            return;
        }
        context.startActivity(new Intent(context, MomentsInfoActivity.class).putExtra("momentsDetailBean", bean));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mMomentDetailBean = (MomentDetailBean) getIntent().getSerializableExtra("momentsDetailBean");
        // A bean whose circle id is 0 or negative ends the screen before any layout is set, so the
        // view fields stay null.
        if(mMomentDetailBean == null || mMomentDetailBean.circle == null || mMomentDetailBean.circle.id <= 0){
            finish();
            return;
        }
        // The layout must be set before initTitleBar and initView, which look views up by id.
        // refeshUI in turn depends on the fields that initView assigns.
        setContentView(R.layout.activity_moments_info);
        initTitleBar();
        initView();
        refeshUI();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }


    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_info_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The right-side feedback action opens a web page built from this circle's id.
        titleBar.setRightView(PetStringUtil.getString(R.string.feedback));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMomentFeedbackWebUrl(mMomentDetailBean.circle.id), "");             }
        });
    }

    private void initView(){
        mMomentsIcon = (FrescoImageView) findViewById(R.id.icon);
        mMomentsName = (TextView) findViewById(R.id.name);
        mJoinLayout = findViewById(R.id.join_layout);
        mJoinButton = (TextView) findViewById(R.id.join_btn);
        mMomentsContent = (TextView) findViewById(R.id.content);
        mMomentsAdminIcon = (UserAvatarView) findViewById(R.id.admin_icon);
        mMomentsAdminName = (TextView) findViewById(R.id.admin_name);
        mMomentsMemberNum = (TextView) findViewById(R.id.membernum);
        // The current isJoin value decides the request: a joined circle sends quit and an unjoined
        // one sends join. Only onError is overridden, so a failure shows a toast, while success
        // shows up through the bus events.
        mJoinLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mMomentDetailBean.isJoin()){
                    // Quitting passes postCount, whereas joining passes dayNewPostCount.
                    registController(MomentsController.getInstance().quitMoments(getLoginAccount(), mMomentDetailBean.circle, mMomentDetailBean.postCount, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            ToastUtils.show(getContext(), exception.getDetail());
                        }
                    }));
                    // The statistic is sent right after the request is registered, whatever its
                    // result, with 2L for quit and 1L for join.
                    UmengStatistics.addStatisticEvent(37003004,
                            mMomentDetailBean.circle.id, 2L);
                }else {
                    registController(MomentsController.getInstance().joinMoments(getLoginAccount(),
                            mMomentDetailBean.circle,
                            mMomentDetailBean.dayNewPostCount, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            ToastUtils.show(getContext(), exception.getDetail());
                        }
                    }));
                    UmengStatistics.addStatisticEvent(37003004, 
                            mMomentDetailBean.circle.id, 1L);
                }
            }
        });
    }

    private void refeshUI(){
        // The icon is loaded through the 160 WebP URL variant of circle.icon.
        mMomentsIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mMomentDetailBean.circle.icon)));
        mMomentsName.setText(mMomentDetailBean.circle.circleName);
        mMomentsContent.setText(mMomentDetailBean.circle.content);
        // The member count fills the format slot of the moment_member_num string resource.
        mMomentsMemberNum.setText(String.format(PetStringUtil.getString(R.string.moment_member_num), mMomentDetailBean.memberCount));
        // With no admin user, the admin icon and name keep whatever the layout or an earlier draw
        // left in them.
        if (mMomentDetailBean.circle.user != null) {
            mMomentsAdminIcon.showUser(mMomentDetailBean.circle.user);
            mMomentsAdminName.setText(mMomentDetailBean.circle.user.getDisplayName());
        }
        // The button shows cancel_attention in c464646 when the circle is joined and pet_text_300
        // in vi otherwise. Both are redrawn on every event, so the button follows the bean's join
        // state.
        if (mMomentDetailBean.isJoin()) {
            mJoinButton.setText(PetStringUtil.getString(R.string.cancel_attention));
            mJoinButton.setTextColor(ContextCompat.getColor(BaseApplication.app,
                    R.color.c464646));
        } else {
            mJoinButton.setText(PetStringUtil.getString(R.string.pet_text_300));
            mJoinButton.setTextColor(ContextCompat.getColor(BaseApplication.app,
                    R.color.vi));
        }
    }

    /**
     * Only a MomentsJoinEvent for this circle marks it as joined and redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread (MomentsJoinEvent event){
        // Events can arrive after the activity is destroyed, so this check keeps them from
        // touching views. The join event carries a whole moments object, and only its id is
        // compared.
        if(isDestroyedActivity() || mMomentDetailBean.circle.id != event.moments.id){
            return;
        }
        mMomentDetailBean.setJoin(true);
        refeshUI();
    }

    /**
     * Handles quit events on the main thread, the counterpart of the join handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread (MomentsQuitEvent event){
        // The quit event carries only the circle id. Any other circle's quit, or one arriving
        // after destruction, is ignored.
        if(isDestroyedActivity() || mMomentDetailBean.circle.id != event.momentsId){
            return;
        }
        // Setting join to false before refeshUI makes the button switch back to its unjoined text
        // and color.
        mMomentDetailBean.setJoin(false);
        refeshUI();
    }


}
