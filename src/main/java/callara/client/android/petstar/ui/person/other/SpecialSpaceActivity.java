/*
 * Shows the profile of a system user whose uid falls in the special range, and launch sends every
 * other uid to the ordinary user space screen. onSafeCreate reads the uid and an optional UserBean
 * from the intent, binds the views and wires the send-message button. onSafeCheckData then
 * requests a SysUserInfoBean through UserController; either callback stores it in mSysUserInfoBean
 * and fills the views through refreshView, or closes the screen when the bean is null. The
 * send-message button picks its chat target from the fetched bean first, then the passed UserBean,
 * then a bare bean built from the uid.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class SpecialSpaceActivity extends PetstarActivity {
    private long mUid;
    private UserBean mUser;
    private SysUserInfoBean mSysUserInfoBean;

    private UserAvatarView mIconView;
    private TextView mNameView;
    private TextView mIntroduceView;
    private TextView mContentView;

    /**
     * Does nothing when activity is null; for example uid 0 or 20001 opens UserSpaceActivity,
     * while uid 5 opens this screen with the uid and user passed as extras.
     */
    public static void launch(Activity activity, long uid, UserBean user) {
        if (activity != null) {
            // uids 1..20000 belong to special system users
            if(uid < 1 || uid > 20000L) {
                UserSpaceActivity.launch(activity, uid, user);
            }else{
                activity.startActivity(new Intent(activity, SpecialSpaceActivity.class).putExtra("uid", uid).putExtra("user", user));
            }
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing uid extra defaults to -1, which the check below treats as invalid, closing the
        // screen before any layout is set or data requested.
        mUid = getIntent().getLongExtra("uid", -1);
        mUser = (UserBean) getIntent().getSerializableExtra("user");

        if (mUid < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_special_space);

        initTitleBar();

        mIconView = (UserAvatarView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mIntroduceView = (TextView) findViewById(R.id.introduce);
        mContentView = (TextView) findViewById(R.id.content);

        LinearLayout sendMessageView = (LinearLayout) findViewById(R.id.send_msg_layout);
        // Hiding the button only removes it from view; the click listener below is still attached.
        if(UserController.getInstance().isSpecialUserNotChat(mUid)){
            sendMessageView.setVisibility(View.GONE);
        }

        sendMessageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Fetched system info takes precedence over the UserBean given at launch; when
                // neither exists, a bean holding only the uid, an empty nickname and attention set
                // is built so the chat screen still gets a target.
                if(mSysUserInfoBean != null){
                    UserBean user = mSysUserInfoBean.makeUserBean();
                    UserMessageActivity.launch(getActivity(), user);
                }else if(mUser != null){
                    UserMessageActivity.launch(getActivity(), mUser);
                }else{
                    UserBean userBean = new UserBean();
                    userBean.uid = mUid;
                    userBean.nickName = "";
                    userBean.setAttention(true);
                    UserMessageActivity.launch(getActivity(), userBean);
                }
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Skips the request once a bean is held, so repeated data checks do not fetch again.
        if(mSysUserInfoBean != null){
            return;
        }

        // Cached and network results share the same handling, so the views may be filled twice,
        // first from cache and then from the response, and a null from either shows a toast and
        // closes the screen.
        registController(UserController.getInstance().getSysUserInfo(getLoginAccount(), true, mUid, new Listener<SysUserInfoBean>() {
            @Override
            public void onNext(Controller controller, SysUserInfoBean bean) {
                if(bean != null){
                    mSysUserInfoBean = bean;
                    refreshView();
                }else{
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1083));
                    SpecialSpaceActivity.this.finish();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, SysUserInfoBean bean) {
                if(bean != null){
                    mSysUserInfoBean = bean;
                    refreshView();
                }else{
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1083));
                    SpecialSpaceActivity.this.finish();
                }
            }
        }));
    }

    /**
     * Must run only after mSysUserInfoBean is set, since every line reads it; the avatar takes the
     * UserBean made from that info.
     */
    private void refreshView(){
        mIconView.showUser(mSysUserInfoBean.makeUserBean());
        mNameView.setText(mSysUserInfoBean.name);
        mIntroduceView.setText(mSysUserInfoBean.job);
        mContentView.setText(mSysUserInfoBean.content);
    }

    /**
     * The back arrow and its explicit listener both end in finish().
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
