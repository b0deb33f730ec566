/*
 * Shows the settings screen for a one-to-one chat with another user: avatar, name, location, note,
 * and switches for pinning the chat, a chat privacy bit, blacklisting and special attention. The
 * screen starts from either a full UserInfoBean or only a uid. With only a uid, onSafeCheckData
 * fetches the user through UserController, and once a bean exists initAll fills the views and asks
 * the server for the pin state and the privacy value. Each switch listener sends a controller
 * request and puts the switch back if the request fails or the dialog is cancelled. Event-bus
 * handlers keep the bean and the switches in step with changes made elsewhere for the same uid.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserInfoUpdateEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.ChatPrivacyBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.UserNoteSettingActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserMessageSettingActivity extends PetstarActivity {

    /**
     * Intent extra key for the uid-only launch; it feeds mUid when there is no saved state.
     */
    private final static String UID = "uid";

    /**
     * Intent extra key for the serialized UserInfoBean launch.
     */
    private final static String USERINFO = "userinfo";

    /**
     * Target uid from the intent or saved state, or -1 when the extra is absent. It is used to
     * fetch the user and to pick which rows to hide while mUserInfoBean is still null.
     */
    private long mUid;

    /**
     * Null until it is passed in, restored or fetched. Every click handler, switch listener and
     * event handler returns early while it is null. It holds the black flag, while the user's
     * attention flags live on its user field.
     */
    private UserInfoBean mUserInfoBean;

    /**
     * 是否置顶
     */
    private SwitchButton mTopCheckBox;

    /**
     * 聊天隐私
     */
    private SwitchButton mChatPrivacyCheckBox;

    /**
     * Last privacy value from getChatPrivacy. The privacy switch changes only bit 0 of byte index
     * 3 of its byte form and sends the other bits back unchanged. Only getChatPrivacy writes this
     * field.
     */
    private int mPrivacy;
    /**
     * 是否拉黑
     */
    private SwitchButton mSetBlackCheckBox;
    /**
     * 是否特别关注
     */
    private SwitchButton mSpecialCheckBox;

    private UserAvatarView mIcon;

    private TextView mNameView;

    private TextView mLocationView;

    private TextView mNoteView;

    private TextView mReportView;

    private View mNoteLayout;

    /**
     * 置顶聊天
     */
    private View mTopLayoutView;

    /**
     * The user-info request that is still running. It is set in onStart and cleared in onNext.
     * Both a new fetch and onSafeRelease cancel it, and the progress dialog's dismiss listener
     * checks it before finishing the screen.
     */
    private Controller mLastController;

    /**
     * Starts the screen with a full bean, so initAll runs at post-create and no fetch is needed.
     */
    public static void launch(Activity activity, UserInfoBean userBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity,
                    UserMessageSettingActivity.class).putExtra(USERINFO, userBean));
        }
    }

    /**
     * Starts the screen with only a uid; the bean is fetched later by getUserInfo.
     */
    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            activity.startActivity(new Intent(activity,
                    UserMessageSettingActivity.class).putExtra(UID, uid));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // After recreation the saved state wins over the intent. The keys "data2" and "data" must
        // match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mUid = savedInstanceState.getLong("data2");
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
        } else {
            mUid = getIntent().getLongExtra(UID, -1);
            mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra(USERINFO);
        }
        // Finishes only when there is neither a bean with a user nor a positive uid, for example
        // no bean and no uid extra, which gives -1. A bean whose user is null still continues when
        // mUid > 0.
        if (mUserInfoBean == null || mUserInfoBean.user == null) {
            if (mUid <= 0) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_user_message_setting);

        // initView must run before initHideSettingView, which changes the visibility of views that
        // initView looks up.
        initTitleBar();
        initView();

        // Runs now, before any fetch, because it falls back to mUid when there is no bean yet.
        initHideSettingView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The uid is always written and the bean only when it is set, so a restore without a bean
        // can still look the user up by uid.
        outState.putLong("data2", mUid);
        if (mUserInfoBean != null) {
            outState.putSerializable("data", mUserInfoBean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers for the user events handled below. When the bean is already known the screen
        // fills at once; otherwise onSafeCheckData starts the fetch.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        if (mUserInfoBean != null) {
            initAll();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Fetches only when no bean was passed in or restored.
        if (mUserInfoBean == null) {
            getUserInfo();
        }
    }

    /**
     * Cancels any earlier request, then loads the user. Cached data can fill the screen first
     * through onCacheComplete, and the network result fills it again through onNext, so initAll
     * may run twice. On a cache miss, a progress dialog is shown whose dismissal cancels the
     * request and closes the screen, but only while mLastController is non-null, which means the
     * result has not arrived yet.
     */
    private void getUserInfo() {
        cancelController(mLastController);
        registController(UserController.getInstance().getUserInfo(getLoginAccount(), mUid,
                new Listener<UserInfoBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                    }

                    @Override
                    public void onCacheComplete(Controller controller, UserInfoBean userInfoBean) {
                        mUserInfoBean = userInfoBean;
                        initAll();
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (mLastController != null) {
                                            cancelController(mLastController);
                                            finish();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onNext(Controller controller, UserInfoBean userInfoBean) {
                        // Cleared before dismissDialog so that the onCacheFail dismiss listener
                        // sees no pending request and does not finish the screen.
                        mLastController = null;
                        getDialogModule().dismissDialog();
                        mUserInfoBean = userInfoBean;
                        initAll();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // mLastController is not cleared here, so the dismiss listener set in
                        // onCacheFail still sees a request as pending.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getApplicationContext(), e.getDetail());
                    }
                }));
    }

    /**
     * refreshView fills the views from the bean at once; privacy and pin state then load by
     * separate requests that disable and re-enable their switches.
     */
    private void initAll() {
        refreshView();
        getChatPrivacy();
        getIsTop();

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Stops a user fetch that is still running so that its callbacks do not touch the released
        // screen.
        cancelController(mLastController);
    }

    private void initView() {
        mIcon = (UserAvatarView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mLocationView = (TextView) findViewById(R.id.location);
        mNoteView = (TextView) findViewById(R.id.note);
        mReportView = (TextView) findViewById(R.id.report);
        mNoteLayout = findViewById(R.id.note_layout);
        View mUserLayout = findViewById(R.id.user_layout);
        View mClearRecordLayout = findViewById(R.id.clear_record);
        mTopLayoutView = findViewById(R.id.message_top_layout);

        // Opens the user's profile with the uid and the user object already loaded.
        mUserLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mUserInfoBean == null) {
                    return;
                }
                UserSpaceActivity.launch(getActivity(), mUserInfoBean.user.uid, mUserInfoBean.user);
            }
        });

        mNoteLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mUserInfoBean == null) {
                    return;
                }
                UserNoteSettingActivity.launch(getActivity(), mUserInfoBean.user.uid, mUserInfoBean.user);
                UmengStatistics.addStatisticEvent(13216);
            }
        });

        mReportView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mUserInfoBean == null) {
                    return;
                }
                ReportActivity.launchReportChat(getActivity(), mUserInfoBean.user.uid);
            }
        });
        mClearRecordLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mUserInfoBean == null) {
                    return;
                }
                // Asks for confirmation with the display name formatted into the message. Only the
                // positive button passes a callback, so the deletion runs only when the user
                // confirms.
                getDialogModule().showTwoButtonDialog(String.format(getString(R.string.pet_text_1410), mUserInfoBean.user.getDisplayName()),
                        PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Deletes the stored messages for this uid with target type 1, the
                                // same type that getChatByChater uses for this chat. The toast is
                                // shown on onNext whatever the Boolean result is.
                                MessagingController.getInstance().deleteMessagesByTarget(getLoginAccount(), 1, mUserInfoBean.user.uid, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean deleted) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1462));
                                    }
                                });
                            }
                        }, null);
            }
        });

        mTopCheckBox = (SwitchButton) findViewById(R.id.top_button);
        // Looks up the local chat first and writes only when its stored pin flag differs from the
        // switch at callback time. So when getIsTop sets the switch to the stored value, no write
        // follows. If no chat exists for the user, nothing is written.
        mTopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mUserInfoBean == null) {
                    return;
                }
                registController(ChatController.getInstance().getChatByChater(getLoginAccount(), 1, mUserInfoBean.user.uid, new Listener<ChatModel>() {
                    @Override
                    public void onNext(Controller controller, ChatModel chatModel) {
                        if (chatModel != null) {
                            if (chatModel.isTop() != mTopCheckBox.isChecked()) {
                                registController(ChatController.getInstance().setChatIsTop(getLoginAccount(), chatModel, mTopCheckBox.isChecked(), mUserInfoBean.user, null));
                            }
                        }
                    }
                }));

            }
        });
        mChatPrivacyCheckBox = (SwitchButton) findViewById(R.id.chatPrivacyButton);
        mChatPrivacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mUserInfoBean == null) {
                    return;
                }
                // Converts the int to bytes with Helper.int2Bytes and changes only bit 0 of the
                // byte at index 3 through BitUtils. The array is then joined back with bytes2Int,
                // so all other privacy bits are sent as they were.
                byte[] byteArray = Helper.int2Bytes(mPrivacy);
                if (mChatPrivacyCheckBox.isChecked()) {
                    byteArray[3] = BitUtils.setBitValue(byteArray[3], 0, (byte) 1);
                } else {
                    byteArray[3] = BitUtils.setBitValue(byteArray[3], 0, (byte) 0);
                }
                // No listener is passed, and mPrivacy is not updated here. A later toggle starts
                // again from the value last read by getChatPrivacy.
                registController(UserController.getInstance().updateChatPrivacy(getLoginAccount(), mUserInfoBean.user.uid, Helper.bytes2Int(byteArray), null));
            }
        });

        mSetBlackCheckBox = (SwitchButton) findViewById(R.id.set_black_contact_checkbox);
        mSetBlackCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mUserInfoBean == null) {
                    return;
                }
                // The action code is 1 when the switch turns on and 2 when it turns off, and it is
                // sent to statistics after the request starts.
                int action;
                if (mSetBlackCheckBox.isChecked()) {
                    action = 1;
                    // Only opens a confirmation dialog; the blacklist request waits for the
                    // positive button, and cancelling turns the switch back off.
                    addBlack();
                    UmengStatistics.addStatisticEvent(13096, 1L);
                } else {
                    action = 2;
                    // Sends the unblacklist request at once without a dialog; on error the switch
                    // is turned back on.
                    removeBlack();
                    UmengStatistics.addStatisticEvent(13096, 2L);
                }
                UmengStatistics.addStatisticEvent(13217, action);
            }
        });

        mSpecialCheckBox = (SwitchButton) findViewById(R.id.specialButton);
        mSpecialCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mUserInfoBean == null) {
                    return;
                }
                int action;
                if (mSpecialCheckBox.isChecked()) {
                    action = 1;
                    // When the intercept check returns true, the switch and the flag go back to
                    // off and the return skips the statistics call below, so no event is recorded
                    // for this attempt.
                    if (InterceptUtils.interceptAvatar()) {
                        mSpecialCheckBox.setChecked(false, false);
                        mUserInfoBean.user.setSpecialAttention(false);
                        return;
                    } else {
                        // The add request is sent only after the dialog is confirmed.
                        showSpecialDialog();
                    }
                } else {
                    action = 2;
                    // Sends the removal at once. Success clears the flag on the user; failure
                    // turns the flag and the switch back on.
                    registController(UserController.getInstance().specialDel(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            super.onNext(controller, aBoolean);
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_557));
                            mUserInfoBean.user.setSpecialAttention(false);
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            super.onError(controller, e);
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_654));
                            mUserInfoBean.user.setSpecialAttention(true);
                            mSpecialCheckBox.setChecked(true, false);
                        }
                    }));
                }
                // Reached for removals and for shown dialogs, before the user has answered the
                // dialog.
                UmengStatistics.addStatisticEvent(13215, action);
            }
        });

    }

    /**
     * 特殊用户隐藏部分设置view
     */
    private void initHideSettingView() {
        // Uses the bean's uid when there is one and mUid otherwise, so this works from
        // onSafeCreate before any fetch.
        long uid;
        if (mUserInfoBean == null || mUserInfoBean.user == null) {
            uid = mUid;
        } else {
            uid = mUserInfoBean.user.uid;
        }

        // Special users get no blacklist, special-attention or privacy rows, no location, note or
        // report entries, and no gender icon next to the name. The else branch does not show the
        // location; refreshView decides that from the city data.
        if (UserController.getInstance().isSpecialUser(uid)) {
            findViewById(R.id.set_black_contact).setVisibility(View.GONE);
            findViewById(R.id.special_layout).setVisibility(View.GONE);
            findViewById(R.id.chatPrivacyLayout).setVisibility(View.GONE);
            mLocationView.setVisibility(View.GONE);
            mNoteLayout.setVisibility(View.GONE);
            mReportView.setVisibility(View.GONE);
            mNameView.setCompoundDrawables(null, null, null, null);
        } else {
            findViewById(R.id.set_black_contact).setVisibility(View.VISIBLE);
            findViewById(R.id.special_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.chatPrivacyLayout).setVisibility(View.VISIBLE);
            mNoteLayout.setVisibility(View.VISIBLE);
            mReportView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示特关注型Dialog
     */
    private void showSpecialDialog() {
        // Confirming sends specialAdd, and the negative callback puts the switch and the flag back
        // to off. On success the blacklist flag and switch are also cleared on screen, because
        // special attention and blacklisting exclude each other here. No cancelBlack request is
        // sent.
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223), PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        registController(UserController.getInstance().specialAdd(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean aBoolean) {
                                super.onNext(controller, aBoolean);
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_602));
                                mUserInfoBean.user.setSpecialAttention(true);
                                // Only the local flag and the switch change; the server side of
                                // the blacklist is left to the specialAdd call.
                                mUserInfoBean.setBlack(false);
                                //特别关注用户后要自动取消黑名单
                                mSetBlackCheckBox.setChecked(false, false);
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                super.onError(controller, e);
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_695));
                                // A failed add leaves the user without special attention, so both
                                // the switch and the flag go back to off.
                                mSpecialCheckBox.setChecked(false, false);
                                mUserInfoBean.user.setSpecialAttention(false);
                            }
                        }));
                    }
                }, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mSpecialCheckBox.setChecked(false, false);
                        mUserInfoBean.user.setSpecialAttention(false);
                    }
                });
    }

    /**
     * The null guard covers direct calls; the switch listener has already checked. Confirming
     * sends setBlack. Success sets the black flag and turns the special-attention switch off.
     * Failure or cancel puts the blacklist switch and flag back to off.
     */
    private void addBlack() {
        if (mUserInfoBean == null) {
            return;
        }
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1419),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        registController(UserController.getInstance().setBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean aBoolean) {

                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_110));
                                mUserInfoBean.setBlack(true);
                                //拉黑后要自动取消特别关注
                                mSpecialCheckBox.setChecked(false, false);
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                mUserInfoBean.setBlack(false);
                                mSetBlackCheckBox.setChecked(false, false);
                            }
                        }));
                    }
                }, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mSetBlackCheckBox.setChecked(false, false);
                        mUserInfoBean.setBlack(false);

                    }
                });

    }

    /**
     * Callers must make sure mUserInfoBean is non-null. On failure the flag and the switch go back
     * to blacklisted.
     */
    private void removeBlack() {
        registController(UserController.getInstance().cancelBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean aBoolean) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_771));
                mUserInfoBean.setBlack(false);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mUserInfoBean.setBlack(true);
                mSetBlackCheckBox.setChecked(true, false);
            }
        }));
    }

    /**
     * Needs a non-null bean with a user. It sets the avatar, name and switches from the bean. The
     * pin row is shown when the user is followed or a friend, or is a special user. Note, location
     * and gender icon are filled only for non-special users.
     */
    private void refreshView() {
        mIcon.showUser(mUserInfoBean.user);
        mNameView.setText(mUserInfoBean.user.getDisplayName());

        mSetBlackCheckBox.setChecked(mUserInfoBean.isBlack(), false);
        mSpecialCheckBox.setChecked(mUserInfoBean.user.isSpecialAttention(), false);

        //显示置顶
        if (!mUserInfoBean.user.isAttentionOrFriend() && !UserController.getInstance().isSpecialUser(mUserInfoBean.user.uid)) {
            mTopLayoutView.setVisibility(View.GONE);
        } else {
            mTopLayoutView.setVisibility(View.VISIBLE);
        }

        if (!UserController.getInstance().isSpecialUser(mUserInfoBean.user.uid)) {
            mNoteView.setText(mUserInfoBean.user.note);
            // The location shows only when both a city name is present and cityId > 0; for
            // example, a name with cityId 0 hides the row.
            if (!TextUtils.isEmpty(mUserInfoBean.user.cityName) && mUserInfoBean.user.cityId > 0) {
                mLocationView.setText(mUserInfoBean.user.cityName);
                mLocationView.setVisibility(View.VISIBLE);
            } else {
                mLocationView.setVisibility(View.GONE);
            }

            // Any user for whom isBoy() is false gets the girl icon.
            if (mUserInfoBean.user.isBoy()) {
                mNameView.setCompoundDrawables(null, null,
                        DrawableUtil.getDrawable(getContext(), R.drawable.icon_space_boy), null);
            } else {
                mNameView.setCompoundDrawables(null, null,
                        DrawableUtil.getDrawable(getContext(), R.drawable.icon_space_girl), null);
            }
        }
    }

    /**
     * The back arrow finishes the screen, and the right view is hidden.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_420));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Disables the pin switch while the chat loads. When no local chat exists, the switch keeps
     * its state but is enabled again. The stored value matches the chat, so the top listener finds
     * no difference and writes nothing.
     */
    private void getIsTop() {
        registController(ChatController.getInstance().getChatByChater(getLoginAccount(), 1, mUserInfoBean.user.uid, new Listener<ChatModel>() {
            @Override
            public void onStart(Controller controller) {
                mTopCheckBox.setEnabled(false);
            }

            @Override
            public void onNext(Controller controller, ChatModel chatModel) {
                if (chatModel != null) {
                    mTopCheckBox.setChecked(chatModel.isTop(), false);
                }
                mTopCheckBox.setEnabled(true);
            }
        }));
    }

    /**
     * Disables the privacy switch until the value arrives. It is enabled again only in onNext,
     * which stores the full int in mPrivacy for later toggles and shows bit 0 of byte index 3 of
     * its byte form.
     */
    private void getChatPrivacy() {
        registController(UserController.getInstance().getChatPrivacy(getLoginAccount(), mUserInfoBean.user.uid, new Listener<ChatPrivacyBean>() {
            @Override
            public void onStart(Controller controller) {
                mChatPrivacyCheckBox.setEnabled(false);
            }

            @Override
            public void onNext(Controller controller, ChatPrivacyBean chatPrivacyBean) {
                mPrivacy = chatPrivacyBean.privacy;
                byte[] byteArray = Helper.int2Bytes(mPrivacy);
                byte optionByte = byteArray[3];
                mChatPrivacyCheckBox.setChecked(BitUtils.checkBitValue(optionByte, 0), false);
                mChatPrivacyCheckBox.setEnabled(true);
            }
        }));
    }

    /**
     * Someone followed this user elsewhere. The pin row becomes visible and the blacklist is
     * cleared on screen and in the bean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setAttention(true);
            mTopLayoutView.setVisibility(View.VISIBLE);
            mSetBlackCheckBox.setChecked(false, false);
            mUserInfoBean.setBlack(false);
        }
    }

    /**
     * An unfollow also drops special attention and hides the pin row, matching the refreshView
     * rule for users who are neither followed nor special.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setAttention(false);
            mTopLayoutView.setVisibility(View.GONE);
            mSpecialCheckBox.setChecked(false, false);
            mUserInfoBean.user.setSpecialAttention(false);
        }
    }

    /**
     * Replaces the whole user object and redraws. The black flag lives on the bean, not the user,
     * so it survives the update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.userBean.uid) {
            mUserInfoBean.user = event.userBean;
            refreshView();
        }
    }

    /**
     * Also ignores the event once the activity is destroyed. Only the display name and note are
     * refreshed, since the note can change the display name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.updateUserNote(event.user);
            mNameView.setText(mUserInfoBean.user.getDisplayName());
            mNoteView.setText(mUserInfoBean.user.note);
        }
    }

    /**
     * Special attention implies following, so both flags are set on the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setSpecialAttention(true);
            mUserInfoBean.user.setAttention(true);
            mSpecialCheckBox.setChecked(true, false);
        }
    }

    /**
     * Clears only special attention; the follow state is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.user.setSpecialAttention(false);
            mSpecialCheckBox.setChecked(false, false);
        }
    }

    /**
     * Blacklist changes made elsewhere update the bean flag and the switch for the same uid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.setBlack(true);
            mSetBlackCheckBox.setChecked(true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserUnSetEvent event) {
        if (mUserInfoBean == null) {
            return;
        }
        if (mUserInfoBean.user.uid == event.user.uid) {
            mUserInfoBean.setBlack(false);
            mSetBlackCheckBox.setChecked(false, false);
        }
    }

}
