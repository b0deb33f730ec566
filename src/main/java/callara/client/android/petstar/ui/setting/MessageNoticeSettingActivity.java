/*
 * Edits the logged-in account's notification preferences with a master switch and nine child
 * switches. Six child switches and the master are stored as bits of one byte of the account's
 * notice-setting integer, and show-detail as an inverted bit of the next byte. Sound and vibrate
 * are separate account flags written only through saveLocal. Startup loads these into the switches
 * before any listener is attached. After that, each change goes to saveLocal (sound, vibrate) or
 * upload (the rest), and the master switch calls both. While the master is off, remembered fields
 * stand in for the children's real choices.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

public class MessageNoticeSettingActivity extends PetstarActivity{

    /**
     * Master switch. When it is off, the eight children it governs are forced off and disabled.
     * Show-detail is not one of them.
     */
    private SwitchButton mAllCheckBox;
    private SwitchButton mSoundCheckBox;
    private SwitchButton mVibrateCheckBox;
    private SwitchButton mHarassCheckBox;
    private SwitchButton mSystemCheckBox;
    private SwitchButton mNewMessageCheckBox;
    private SwitchButton mNewCommentCheckBox;
    private SwitchButton mNewLikeCheckBox;
    private SwitchButton mShowDetailCheckBox;
    private SwitchButton mNewsCheckBox;

    /**
     * Remembered child states used while the master switch is off. saveLocal and upload read these
     * instead of the cleared switches, and turning the master back on restores them to the
     * switches.
     */
    private boolean mSoundCheckBoxIsCheck;
    private boolean mVibrateCheckBoxIsCheck;
    private boolean mHarassCheckBoxIsCheck;
    private boolean mSystemCheckBoxIsCheck;
    private boolean mNewMessageCheckBoxIsCheck;
    private boolean mNewCommentCheckBoxIsCheck;
    private boolean mNewLikeCheckBoxIsCheck;
    private boolean mNewsRemindIsCheck;

    /**
     * Starts this screen from the given activity; a null caller is ignored.
     */
    public static void launch(Activity activity){
        if (null != activity) {
            Intent starter = new Intent(activity, MessageNoticeSettingActivity.class);
            activity.startActivity(starter);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_msg_notice);
        mAllCheckBox = (SwitchButton)findViewById(R.id.all_cb);
        mSoundCheckBox = (SwitchButton)findViewById(R.id.sound_cb);
        mVibrateCheckBox = (SwitchButton)findViewById(R.id.vibrate_cb);
        mHarassCheckBox = (SwitchButton)findViewById(R.id.harass_cb);
        mSystemCheckBox = (SwitchButton)findViewById(R.id.system_cb);
        mNewMessageCheckBox = (SwitchButton)findViewById(R.id.newmessage_cb);
        mNewCommentCheckBox = (SwitchButton)findViewById(R.id.newcomment_cb);
        mNewLikeCheckBox = (SwitchButton)findViewById(R.id.newlike_cb);
        mShowDetailCheckBox = (SwitchButton)findViewById(R.id.show_detail_cb);
        mNewsCheckBox = (SwitchButton)findViewById(R.id.cb_news);
        initTitleBar();
        // Loading must run before initListener, so the many setChecked calls during loading
        // trigger no save, upload or statistics event when the screen opens.
        initAccountNoticeSetting();
        initListener();
    }

    private void initListener() {
        mAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the master on restores each child to the state remembered when it was
                // last turned off or when the screen loaded.
                if (isChecked) {
                    mSoundCheckBox.setChecked(mSoundCheckBoxIsCheck);
                    mVibrateCheckBox.setChecked(mVibrateCheckBoxIsCheck);
                    mNewMessageCheckBox.setChecked(mNewMessageCheckBoxIsCheck);
                    mNewCommentCheckBox.setChecked(mNewCommentCheckBoxIsCheck);
                    mNewLikeCheckBox.setChecked(mNewLikeCheckBoxIsCheck);
                    mSystemCheckBox.setChecked(mSystemCheckBoxIsCheck);
                    mHarassCheckBox.setChecked(mHarassCheckBoxIsCheck);
                    mNewsCheckBox.setChecked(mNewsRemindIsCheck);
                }else {
                    // Only switching off is recorded; mode 1 identifies the master switch.
                    addStatistics(isChecked, 1);
                    // The snapshot must be taken before the children are cleared below. Otherwise
                    // every remembered field would read false, and turning the master back on
                    // would leave every child off.
                    mSoundCheckBoxIsCheck = mSoundCheckBox.isChecked();
                    mVibrateCheckBoxIsCheck = mVibrateCheckBox.isChecked();
                    mNewMessageCheckBoxIsCheck = mNewMessageCheckBox.isChecked();
                    mNewCommentCheckBoxIsCheck = mNewCommentCheckBox.isChecked();
                    mNewLikeCheckBoxIsCheck = mNewLikeCheckBox.isChecked();
                    mSystemCheckBoxIsCheck = mSystemCheckBox.isChecked();
                    mHarassCheckBoxIsCheck = mHarassCheckBox.isChecked();
                    mNewsRemindIsCheck = mNewsCheckBox.isChecked();

                    mSoundCheckBox.setChecked(false);
                    mVibrateCheckBox.setChecked(false);
                    mNewMessageCheckBox.setChecked(false);
                    mNewCommentCheckBox.setChecked(false);
                    mNewLikeCheckBox.setChecked(false);
                    mSystemCheckBox.setChecked(false);
                    mHarassCheckBox.setChecked(false);
                    mNewsCheckBox.setChecked(false);
                }
                // Children are usable only while the master is on, so their cleared off state
                // cannot be edited until it is restored.
                mSoundCheckBox.setEnabled(isChecked);
                mVibrateCheckBox.setEnabled(isChecked);
                mNewMessageCheckBox.setEnabled(isChecked);
                mNewCommentCheckBox.setEnabled(isChecked);
                mNewLikeCheckBox.setEnabled(isChecked);
                mSystemCheckBox.setEnabled(isChecked);
                mHarassCheckBox.setEnabled(isChecked);
                mNewsCheckBox.setEnabled(isChecked);
                // The master affects both stores. saveLocal writes sound and vibrate, and upload
                // writes bit 5 and the child bits that depend on it.
                saveLocal();
                upload();
            }
        });

        mSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Sound and vibrate are kept only in the account's local flags, so these two
                // switches never call upload.
                saveLocal();
                addStatistics(isChecked,3);
            }
        });

        mVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                saveLocal();
                addStatistics(isChecked, 4);
            }
        });

        mHarassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Maps to bit 0 of the notice byte; the other upload-backed switches map to bits 1
                // through 6 in the same way.
                upload();
                addStatistics(isChecked,10);
            }
        });

        mSystemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                upload();
                addStatistics(isChecked,9);
            }
        });

        mNewLikeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                upload();
                addStatistics(isChecked, 7);
            }
        });

        mNewMessageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                upload();
                addStatistics(isChecked, 5);
            }
        });

        mNewCommentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                upload();
                addStatistics(isChecked, 6);
            }
        });

        mShowDetailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Show-detail is independent of the master switch: it is never cleared or
                // disabled, and upload always writes its current state.
                upload();
                addStatistics(isChecked,2);
            }
        });

        mNewsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                upload();
                addStatistics(isChecked, 8);
            }
        });
    }

    /**
     * Decodes the stored setting. Element 3 of Helper.int2Bytes holds bits 0 to 6 (harass, system,
     * like, comment, message, master, news), and bit 0 of element 2 is the inverted show-detail
     * flag. For example, if element 3 has only bits 0, 2 and 5 set and element 2 bit 0 is clear,
     * then harass, like, master and show-detail come on, and system, comment, message and news
     * stay off.
     */
    private void initAccountNoticeSetting(){
        // 获取消息提醒
        Account loginAccount = AccountManager.getInstance().getLoginAccount();
        int noticeSettingInt = loginAccount.getNoticeSetting();
        byte[] int2Bytes = Helper.int2Bytes(noticeSettingInt);
        byte b = int2Bytes[3];
        byte b2 = int2Bytes[2];
        mHarassCheckBox.setChecked(BitUtils.checkBitValue(b, 0));
        mSystemCheckBox.setChecked(BitUtils.checkBitValue(b, 1));
        mNewLikeCheckBox.setChecked(BitUtils.checkBitValue(b, 2));
        mNewCommentCheckBox.setChecked(BitUtils.checkBitValue(b, 3));
        mNewMessageCheckBox.setChecked(BitUtils.checkBitValue(b, 4));
        mAllCheckBox.setChecked(BitUtils.checkBitValue(b, 5));
        mNewsCheckBox.setChecked(BitUtils.checkBitValue(b, 6));
        // The bit is inverted: a set bit means details are hidden, so the switch shows its
        // negation.
        mShowDetailCheckBox.setChecked(!BitUtils.checkBitValue(b2, 0));
        //声音，震动
        mSoundCheckBox.setChecked(loginAccount.isShowNoticeHasSound());
        mVibrateCheckBox.setChecked(loginAccount.isShowNoticeHasVibrate());

        // These are saved before the master-off override below clears the switches, so the stored
        // preferences survive in memory.
        mSoundCheckBoxIsCheck = mSoundCheckBox.isChecked();
        mVibrateCheckBoxIsCheck = mVibrateCheckBox.isChecked();
        mNewMessageCheckBoxIsCheck = mNewMessageCheckBox.isChecked();
        mNewCommentCheckBoxIsCheck = mNewCommentCheckBox.isChecked();
        mNewLikeCheckBoxIsCheck = mNewLikeCheckBox.isChecked();
        mSystemCheckBoxIsCheck = mSystemCheckBox.isChecked();
        mHarassCheckBoxIsCheck = mHarassCheckBox.isChecked();
        mNewsRemindIsCheck = mNewsCheckBox.isChecked();

        // With the master stored as off, children are shown off and locked. Their remembered
        // fields keep the stored values, so a later upload writes the same child bits back
        // unchanged.
        if (!mAllCheckBox.isChecked()){
            mSoundCheckBox.setChecked(false);
            mVibrateCheckBox.setChecked(false);
            mNewMessageCheckBox.setChecked(false);
            mNewCommentCheckBox.setChecked(false);
            mNewLikeCheckBox.setChecked(false);
            mSystemCheckBox.setChecked(false);
            mHarassCheckBox.setChecked(false);
            mNewsCheckBox.setChecked(false);

            mSoundCheckBox.setEnabled(false);
            mVibrateCheckBox.setEnabled(false);
            mNewMessageCheckBox.setEnabled(false);
            mNewCommentCheckBox.setEnabled(false);
            mNewLikeCheckBox.setEnabled(false);
            mSystemCheckBox.setEnabled(false);
            mHarassCheckBox.setEnabled(false);
            mNewsCheckBox.setEnabled(false);
        }
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1228));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * While the master is off, this writes the remembered values instead of the forced-off
     * switches. Turning the master off therefore does not overwrite the user's sound and vibrate
     * choices with false.
     */
    private void saveLocal(){
        Account loginAccount = AccountManager.getInstance().getLoginAccount();
        loginAccount.setShowNoticeHasSound(mAllCheckBox.isChecked() ? mSoundCheckBox.isChecked() : mSoundCheckBoxIsCheck);
        loginAccount.setShowNoticeHasVibrate(mAllCheckBox.isChecked() ? mVibrateCheckBox.isChecked() : mVibrateCheckBoxIsCheck);
        // Persists the changed flags on the login account.
        loginAccount.updateToLoginAccount();
    }

    /**
     * Re-reads the account's current integer and changes only bits 0 to 6 of element 3 and bit 0
     * of element 2, so every other bit and byte passes through unchanged. Example: with the master
     * on and only harass and news checked, bits 0, 5 and 6 become 1 and bits 1 to 4 become 0.
     */
    private void upload(){
        //消息提醒
        Account loginAccount = AccountManager.getInstance().getLoginAccount();
        int noticeSettingInt = loginAccount.getNoticeSetting();
        byte[] int2Bytes = Helper.int2Bytes(noticeSettingInt);
        byte b = int2Bytes[3];
        byte b2 = int2Bytes[2];
        // Each child bit comes from its live switch while the master is on, and from its
        // remembered field while the master is off.
        if (mAllCheckBox.isChecked() ? mHarassCheckBox.isChecked() : mHarassCheckBoxIsCheck){
            b = BitUtils.setBitValue(b, 0,(byte)1);
        }else {
            b = BitUtils.setBitValue(b, 0,(byte)0);
        }

        if (mAllCheckBox.isChecked() ? mSystemCheckBox.isChecked() : mSystemCheckBoxIsCheck){
            b = BitUtils.setBitValue(b, 1, (byte)1);
        }else {
            b = BitUtils.setBitValue(b, 1, (byte)0);
        }

        if (mAllCheckBox.isChecked() ? mNewLikeCheckBox.isChecked() : mNewLikeCheckBoxIsCheck){
            b = BitUtils.setBitValue(b, 2, (byte)1);
        }else {
            b = BitUtils.setBitValue(b, 2, (byte)0);
        }
        if (mAllCheckBox.isChecked() ? mNewCommentCheckBox.isChecked() : mNewCommentCheckBoxIsCheck){
            b = BitUtils.setBitValue(b, 3, (byte)1);
        }else {
            b = BitUtils.setBitValue(b, 3, (byte)0);
        }
        if (mAllCheckBox.isChecked() ? mNewMessageCheckBox.isChecked() : mNewMessageCheckBoxIsCheck){
            b = BitUtils.setBitValue(b, 4, (byte)1);
        }else {
            b = BitUtils.setBitValue(b, 4, (byte)0);
        }
        // Bit 5 records the master switch itself and has no remembered counterpart.
        if (mAllCheckBox.isChecked()){
            b = BitUtils.setBitValue(b, 5, (byte)1);
        }else {
            b = BitUtils.setBitValue(b, 5, (byte)0);
        }

        if (mAllCheckBox.isChecked() ? mNewsCheckBox.isChecked() : mNewsRemindIsCheck){
            b = BitUtils.setBitValue(b, 6, (byte)1);
        }else {
            b = BitUtils.setBitValue(b, 6, (byte)0);
        }
        // Inverted store: a checked show-detail switch clears the bit, and an unchecked one sets
        // it.
        if (mShowDetailCheckBox.isChecked()) {
            b2 = BitUtils.setBitValue(b2, 0, (byte) 0);
        }else {
            b2 = BitUtils.setBitValue(b2, 0, (byte) 1);
        }

        // Both edited bytes go back into the array before Helper.bytes2Int rebuilds the integer
        // sent to the server.
        int2Bytes[2] = b2;
        int2Bytes[3] = b;
        // The update request is registered with this screen. Success uses the listener's default
        // handling, and an error shows the exception detail as a toast.
        registController(UserController.getInstance().updateNoticeSetting(getLoginAccount(),
                Helper.bytes2Int(int2Bytes), new Listener<Boolean>() {

            @Override
            public void onError(Controller controller, ClientException ex) {
                super.onError(controller, ex);
                ToastUtils.show(getContext(), ex.getDetail());
            }
        }));
    }

    /**
     * Logs only switch-offs. The mode number identifies the switch, as traced from the callers: 1
     * master, 2 show-detail, 3 sound, 4 vibrate, 5 message, 6 comment, 7 like, 8 news, 9 system,
     * 10 harass.
     */
    private void addStatistics(boolean isChecked, int mode){
        if (!isChecked) {
            UmengStatistics.addStatisticEvent(36016008, mode);
        }
    }

}
