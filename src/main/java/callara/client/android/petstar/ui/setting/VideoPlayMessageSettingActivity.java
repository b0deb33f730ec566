/*
 * Lets the user choose how video messages play: on Wi-Fi only, always automatically, or never
 * automatically. The choice is stored on the login account when the screen closes. onSafeCreate
 * reads getVideoMessagePlaySetting, turns it into an index into the three check boxes and groups
 * them with CheckBoxUtils. Row taps only check the tapped box and log a statistics event. finish,
 * which both the back key and the title back arrow call, writes -1, 1 or 0 back and calls
 * updateToLoginAccount. Event 13141 is logged once each time the screen is created.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.CheckBoxUtils;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class VideoPlayMessageSettingActivity extends PetstarActivity {

    /**
     * These three boxes sit at indexes 0, 1 and 2 of the group array: Wi-Fi, auto, never.
     */
    private CheckBox mWifiPlayCheckBox;
    private CheckBox mAutoPlayCheckBox;
    private CheckBox mNotAutoPlayCheckBox;

    public static void launch(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, VideoPlayMessageSettingActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_video_play_message_setting);

        View wifiPlayView = findViewById(R.id.wifi_play_layout);
        View automaticPlayView = findViewById(R.id.auto_play_layout);
        View notAutoPlayView = findViewById(R.id.not_auto_play_layout);
        mWifiPlayCheckBox = (CheckBox) findViewById(R.id.wifi_play);
        mAutoPlayCheckBox = (CheckBox) findViewById(R.id.auto_play);
        mNotAutoPlayCheckBox = (CheckBox) findViewById(R.id.not_auto_play);

        // Tapping a row that is already checked does nothing, so each statistics event is logged
        // only when the choice actually changes to that row.
        wifiPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(!mWifiPlayCheckBox.isChecked()) {
                    mWifiPlayCheckBox.setChecked(true);
                    UmengStatistics.addStatisticEvent(13142);
                }
            }
        });
        automaticPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(!mAutoPlayCheckBox.isChecked()) {
                    mAutoPlayCheckBox.setChecked(true);
                    UmengStatistics.addStatisticEvent(13143);
                }
            }
        });
        notAutoPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(!mNotAutoPlayCheckBox.isChecked()) {
                    mNotAutoPlayCheckBox.setChecked(true);
                    UmengStatistics.addStatisticEvent(13144);
                }
            }
        });
        // setting 0 = never auto play, 1 = always auto play, anything else = wifi only
        int selectIndex = 0;
        // Worked mapping: a stored 0 gives index 2 (never), 1 gives index 1 (auto), and any other
        // value, such as the -1 that finish writes, keeps index 0 (Wi-Fi).
        if(getLoginAccount().getVideoMessagePlaySetting() == 0) {
            selectIndex = 2;
        } else if(getLoginAccount().getVideoMessagePlaySetting() == 1) {
            selectIndex = 1;
        }

        // The array order must stay Wi-Fi, auto, never, or selectIndex would check the wrong box.
        CheckBoxUtils.makeCheckBoxGroup(new CheckBox[]{mWifiPlayCheckBox, mAutoPlayCheckBox, mNotAutoPlayCheckBox}, selectIndex);

        initTitleBar();

        UmengStatistics.addStatisticEvent(13141);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to finish, so leaving this way saves the choice just
        // as the title arrow does. Other keys fall through to the superclass.
        boolean handle = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                handle = true;
                break;
        }
        return handle ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The choice is saved after super.finish(). Boxes are tested in the order Wi-Fi, auto,
        // never and the first checked one wins. If none is checked, nothing is written.
        super.finish();

        if (mWifiPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // -1 means Wi-Fi only; onSafeCreate treats any value other than 0 or 1 the same way.
            account.setVideoMessagePlaySetting(-1);
            // Each branch fetches the login account again from AccountManager and commits it with
            // updateToLoginAccount.
            account.updateToLoginAccount();
        } else if (mAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoMessagePlaySetting(1);
            account.updateToLoginAccount();
        } else if (mNotAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoMessagePlaySetting(0);
            account.updateToLoginAccount();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.chat_video_play_setting));
        titleBar.setRightViewIsGone();

        // The title back arrow also goes through finish, so both ways out save the selection.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
