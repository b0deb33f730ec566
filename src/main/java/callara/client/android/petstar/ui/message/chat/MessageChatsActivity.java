/*
 * Hosts the chat list screen. On creation it inflates the layout, sets up the title bar and puts a
 * MessageChatsFragment into the content container; after creation it may show a one-time tip
 * popup. The title bar's left view closes the screen. Its right view marks every message of the
 * logged-in account as read through MessagingController and records a statistics event. The tip's
 * redirect URL depends on a numeric device-brand code that getSysModel computes.
 */
package callara.client.android.petstar.ui.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.HudView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.DeviceUtils;

public class MessageChatsActivity extends PetstarActivity{

    private TitleBar mTitleBar;
    private MessageChatsFragment mMessageChatsFragment;

    /**
     * A null activity makes this return quietly, so callers need not check before launching.
     */
    public static void launch(Activity activity){
        if(activity == null){
            return;
        }
        Intent intent = new Intent(activity, MessageChatsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_message);
        initTitleBar();
        mMessageChatsFragment = MessageChatsFragment.newInstance();
        // commitAllowingStateLoss lets the transaction go ahead even after the activity's state
        // has been saved, where a plain commit would throw; the fragment is then not part of the
        // saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, mMessageChatsFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The tip check runs here, after onSafeCreate has already set up the layout and the
        // fragment.
        initTipView();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar_messages);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The title is hidden here and then made visible again with its text by
        // setTitleBarRightViewDefault, so the title ends up shown.
        mTitleBar.setTitleViewIsGone();
        setTitleBarRightViewDefault();
    }

    private void setTitleBarRightViewDefault() {
        mTitleBar.setTitleViewIsVisible();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_683));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_78));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MessagingController.getInstance().setReadedAll(getLoginAccount(), 0, null);
                UmengStatistics.addStatisticEvent(36016016, 1L);
            }
        });
    }

    private void initTipView() {
        // Both conditions must hold: the flag stored under this key must still report a first
        // open, and the device check must ask for a notice.
        if (ClientUtils.isFirstOpenApp(getContext(), "open_application_white_list_notice_tip") && DeviceUtils.isNeedNotice(getContext())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rechecked inside the runnable because it runs later, with 500L passed
                    // alongside it, and the activity may be gone by then. The first-open flag is
                    // cleared only when the popup is really shown, so a skipped tip is tried again
                    // on a later visit.
                    if(getActivity() != null && !isDestroyedActivity()){
                        ClientUtils.setFirstOpenApp(getContext(), "open_application_white_list_notice_tip", false);
                        HudView.createBuilder(getActivity(), getSupportFragmentManager()).setTitle(PetStringUtil.getString(R.string.message_chats_hud_tip))
                                .setRedirectUrl(WebUrlConfig.getMessageChatsHudUrl(getSysModel()))
                                .setAutoDismiss(false).show();
                    }
                }
            }, 500L);
        }
    }

    /**
     * Walks the brand checks in a fixed order and returns the code of the first one that matches,
     * 1 through 9, or 0 when none does. If two checks were both true, the else-if chain stops at
     * the first, so the lower code wins.
     */
    private int getSysModel() {
        int sysModel = 0;
        if (DeviceUtils.isCoolpadBrand()) {
            sysModel = 1;
        }else if (DeviceUtils.isHuaweiBrand()) {
            sysModel = 2;
        }else if (DeviceUtils.isLenovoBrand()) {
            sysModel = 3;
        }else if (DeviceUtils.isMeizuBrand()) {
            sysModel = 4;
        }else if (DeviceUtils.isOppoBrand()) {
            sysModel = 5;
        }else if (DeviceUtils.isSamsungBrand()) {
            sysModel = 6;
        }else if (DeviceUtils.isSmartisanBrand(getContext())) {
            sysModel = 7;
        }else if (DeviceUtils.isVivoBrand()) {
            sysModel = 8;
        }else if (DeviceUtils.isXiaomiBrand()) {
            sysModel = 9;
        }
        return sysModel;
    }
}
