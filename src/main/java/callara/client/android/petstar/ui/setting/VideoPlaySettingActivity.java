/*
 * Lets the user choose how shared videos play: on Wi-Fi only, always automatically, or never
 * automatically. The choice is kept in getVideoSharePlaySetting on the login account. onSafeCreate
 * maps the stored value to one of three grouped check boxes. Row taps only check their own box.
 * The overridden finish, reached from both the back key and the title back arrow, writes -1, 1 or
 * 0 and commits it with updateToLoginAccount. No statistics events are logged here.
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
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.CheckBoxUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class VideoPlaySettingActivity extends PetstarActivity {

    /**
     * The group array below holds these boxes at indexes 0, 1 and 2, in the order Wi-Fi, auto,
     * never.
     */
    private CheckBox mWifiPlayCheckBox;
    private CheckBox mAutoPlayCheckBox;
    private CheckBox mNotAutoPlayCheckBox;

    public static void launch(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, VideoPlaySettingActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_video_play);

        View wifiPlayView = findViewById(R.id.wifi_play_layout);
        View automaticPlayView = findViewById(R.id.auto_play_layout);
        View notAutoPlayView = findViewById(R.id.not_auto_play_layout);
        mWifiPlayCheckBox = (CheckBox) findViewById(R.id.wifi_play);
        mAutoPlayCheckBox = (CheckBox) findViewById(R.id.auto_play);
        mNotAutoPlayCheckBox = (CheckBox) findViewById(R.id.not_auto_play);

        // Row taps use OnNotFastClickListener and check their box only if it is not already
        // checked. They leave saving to finish.
        wifiPlayView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(!mWifiPlayCheckBox.isChecked()) {
                    mWifiPlayCheckBox.setChecked(true);
                }
            }
        });
        automaticPlayView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(!mAutoPlayCheckBox.isChecked()) {
                    mAutoPlayCheckBox.setChecked(true);
                }
            }
        });
        notAutoPlayView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(!mNotAutoPlayCheckBox.isChecked()) {
                    mNotAutoPlayCheckBox.setChecked(true);
                }
            }
        });
        // setting 0 = never auto play, 1 = always auto play, anything else = wifi only
        int selectIndex = 0;
        // Stored 0 selects index 2 (never) and 1 selects index 1 (auto). Any other value,
        // including the -1 written for Wi-Fi, leaves index 0.
        if(getLoginAccount().getVideoSharePlaySetting() == 0) {
            selectIndex = 2;
        } else if(getLoginAccount().getVideoSharePlaySetting() == 1) {
            selectIndex = 1;
        }

        // selectIndex counts into this array, so its order must match the mapping above.
        CheckBoxUtils.makeCheckBoxGroup(new CheckBox[]{mWifiPlayCheckBox, mAutoPlayCheckBox, mNotAutoPlayCheckBox}, selectIndex);

        initTitleBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and turned into finish, so the selection is saved whichever way
        // the user leaves. Any other key goes to the superclass.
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
        // Saving follows super.finish(). The first checked box in the order Wi-Fi, auto, never
        // decides the value, and with none checked the account is left unchanged.
        super.finish();

        if (mWifiPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // -1 encodes Wi-Fi only; onSafeCreate reads any value other than 0 or 1 back as that
            // choice.
            account.setVideoSharePlaySetting(-1);
            // The account is fetched again from AccountManager in each branch before
            // updateToLoginAccount commits it.
            account.updateToLoginAccount();
        } else if (mAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoSharePlaySetting(1);
            account.updateToLoginAccount();
        } else if (mNotAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoSharePlaySetting(0);
            account.updateToLoginAccount();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_784));
        titleBar.setRightViewIsGone();

        // The title back arrow shares the finish path with the back key, so it also saves the
        // selection.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
