/*
 * Lets the user add or edit one delivery address (name, mobile, area picked from a
 * province/city/district window, street address and a default switch). The launch extras pick the
 * mode: with an "address" bean the form is filled from it, without one and not in add mode the
 * address is fetched from the server in onSafePostCreate, and in add mode the form starts empty.
 * Saving validates the fields and sends an update; if the default switch is on, a second request
 * marks the address as default before the success events are posted and the screen closes. The
 * mInit* fields hold the loaded values, so the back key and the title-bar back button can ask
 * before discarding edits.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.events.EditAddressSuccessEvent;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.ChoiceCityWindow;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;

public class EditReceiveAddressActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private EditText mNameEditView, mPhoneEditView, mAddrEditView;
    private TextView mCityView;
    private DeliveryAddressBean mDeliveryAddressBean;
    private ClientLocation mCurrentLocation;
    /**
     * City id sent on save. It is set by the picker, copied from a loaded bean, or looked up from
     * the area name when the bean carries 0.
     */
    private int mCityId;
    /**
     * Stays 0 in add mode. After a successful save, a value that is not above 0 makes the new bean
     * take the id returned by the server.
     */
    private long mAddressId;
    /**
     * Values as loaded by refreshAddress, compared by isChange. They stay null in add mode, so any
     * non-empty field counts as a change there.
     */
    private String mInitName, mInitMobile, mInitAddress, mInitArea;
    private boolean mIsAdd;
    private boolean mIsFirstAddress;
    private boolean mIsLaunchFromExchangeOrder;
    private SwitchButton mSetDefaultAddressCheckBox;
    private ScrollView mScrollView;

    /**
     * Opens the form for an existing address. isAdd is not put, so it reads as false: a non-null
     * bean fills the form directly, while a null one makes onSafePostCreate fetch the address.
     */
    public static void launch(Activity activity, DeliveryAddressBean d, boolean isLaunchFromExchangeOrder) {
        if (activity != null) {
            activity.startActivity(new Intent(activity,
                    EditReceiveAddressActivity.class).putExtra("address", d)
                    .putExtra("launchFromExchangeOrder", isLaunchFromExchangeOrder));
        }
    }

    /**
     * Opens the form without a bean. With isAdd true the form stays empty; with isAdd false the
     * address is fetched from the server.
     */
    public static void launch(Activity activity, boolean isAdd, boolean isFirstAddress, boolean isLaunchFromExchangeOrder) {
        if (activity != null) {
            activity.startActivity(new Intent(activity,
                    EditReceiveAddressActivity.class)
                    .putExtra("isAdd", isAdd)
                    .putExtra("isFirstAddress", isFirstAddress)
                    .putExtra("launchFromExchangeOrder", isLaunchFromExchangeOrder));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_receive_address);

        mDeliveryAddressBean = (DeliveryAddressBean) getIntent().getSerializableExtra("address");
        mIsAdd = getIntent().getBooleanExtra("isAdd", false);
        mIsFirstAddress = getIntent().getBooleanExtra("isFirstAddress", false);
        mIsLaunchFromExchangeOrder = getIntent().getBooleanExtra("launchFromExchangeOrder", false);
        mNameEditView = (EditText) findViewById(R.id.name_edit);
        mPhoneEditView = (EditText) findViewById(R.id.mobile_edit);
        mAddrEditView = (EditText) findViewById(R.id.address_edit);
        mCityView = (TextView) findViewById(R.id.city_edit);
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        mSetDefaultAddressCheckBox = (SwitchButton) findViewById(R.id.set_default_address_cb);
        // The first address is forced to be the default. The switch is checked and disabled, so
        // save always goes on through setDefaultAddress.
        if (mIsFirstAddress) {
            mSetDefaultAddressCheckBox.setChecked(true);
            mSetDefaultAddressCheckBox.setEnabled(false);
        }
        mCityView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                KeyBoardUtils.hideSoftInput(getActivity());
                ChoiceCityWindow w = new ChoiceCityWindow(EditReceiveAddressActivity.this);
                w.setOnChoiceCityListener(new ChoiceCityWindow.OnChoiceCityListener() {
                    @Override
                    public void onChoice(ChoiceCityWindow window, ProvinceBean province, CityBean city, DistrictBean district) {
                        // Each choice builds a fresh location and replaces the previous one. That
                        // location is handed back to show() the next time the picker opens; on the
                        // first open it is still null.
                        mCurrentLocation = new ClientLocation();
                        if (province != null) {
                            mCurrentLocation.setProvinceId(province.getProvinceId());
                        }
                        if (city != null) {
                            mCurrentLocation.setCityId(city.getCityId());
                            // mCityId changes only when a city was picked; a null city keeps the
                            // previous id.
                            mCityId = city.getCityId();
                        }
                        if (district != null) {
                            mCurrentLocation.setDistrictId(district.getDistrictId());
                            mCityView.setText(mCurrentLocation.getProvinceName()
                                    + " " + mCurrentLocation.getCityName()
                                    + " " + mCurrentLocation.getDistrictName());
                        } else {
                            mCityView.setText(mCurrentLocation.getProvinceName() + " " + mCurrentLocation.getCityName());
                        }
                    }
                });
                // Anchored to the title bar. initTitleBar runs later in onSafeCreate but before
                // any click can arrive, so mTitleBar is set by then.
                w.show(mTitleBar, mCurrentLocation);
            }
        });
        //检测手机号码
        mPhoneEditView.addTextChangedListener(new MobileTextWatcher(mPhoneEditView));
        initTitleBar();
        //监听键盘弹出与隐藏
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils
                .OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int keyBoardHeight) {
                // Shrinks the scroll area to the space between the title bar and the keyboard.
                // Example: screen 1920, keyboard 800 and title bar bottom 200 give a height of
                // 920.
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                rl.height = ScreenUtils.getScreenHeight(EditReceiveAddressActivity.this) - keyBoardHeight - mTitleBar.getBottom();
                mScrollView.setLayoutParams(rl);
            }

            @Override
            public void onKeyBoardHide() {
                // Restores the full screen height. The view is looked up by id again, which is the
                // same view as mScrollView.
                ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
                rl.height = ScreenUtils.getScreenHeight(EditReceiveAddressActivity.this);
                scroll.setLayoutParams(rl);

            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Add mode loads nothing. Otherwise a bean passed at launch is shown directly, and without
        // one it is fetched first.
        if (!mIsAdd) {
            if (mDeliveryAddressBean == null) {
                getAddress();
            } else {
                refreshAddress();
            }
        }
    }

    /**
     * Cancels any earlier load, then requests the login account's delivery address. Dismissing the
     * progress dialog cancels the request. A non-null result is stored and shown, a null result
     * leaves the form empty, and an error only shows a toast.
     */
    private void getAddress() {
        cancelController(mLastController);
        registController(UserController.getInstance().getDeliveryAddress(getLoginAccount(), new Listener<DeliveryAddressBean>() {
            @Override
            public void onStart(Controller controller) {
                // Kept so that the dialog's dismiss listener and onSafeRelease can cancel this
                // request.
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_256),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mLastController);
                            }
                        });
            }

            @Override
            public void onNext(Controller controller, DeliveryAddressBean result) {
                // Cleared before the dialog is dismissed, so the dismiss listener finds no
                // controller left to cancel for a request that already finished.
                mLastController = null;
                getDialogModule().dismissDialog();
                if (result != null) {
                    mDeliveryAddressBean = result;
                    refreshAddress();
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mLastController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
    }

    /**
     * Copies the bean into the form and snapshots the same values for isChange. It does nothing
     * when no bean is held.
     */
    private void refreshAddress() {
        if (mDeliveryAddressBean == null) {
            return;
        }
        // An address that is already default hides the switch row. The switch is still set
        // checked, so saving calls setDefaultAddress again.
        if (mDeliveryAddressBean.isDefaultAddress()) {
            findViewById(R.id.set_default_address_cb_layout).setVisibility(View.GONE);
        }
        mSetDefaultAddressCheckBox.setChecked(mDeliveryAddressBean.isDefaultAddress());
        mAddressId = mDeliveryAddressBean.id;
        mNameEditView.setText(mDeliveryAddressBean.name);
        // Puts the cursor at the end of the name.
        mNameEditView.setSelection(mNameEditView.getText().length());
        mPhoneEditView.setText(mDeliveryAddressBean.mobile);
        mAddrEditView.setText(mDeliveryAddressBean.address);
        mCityView.setText(mDeliveryAddressBean.area);
        mInitName = mDeliveryAddressBean.name;
        mInitMobile = mDeliveryAddressBean.mobile;
        mInitAddress = mDeliveryAddressBean.address;
        mInitArea = mDeliveryAddressBean.area;
        mCityId = mDeliveryAddressBean.cityId;
        // A city id of 0 means it is unknown. It is resolved from the area text with an
        // asynchronous lookup, and the result is written to both the bean and mCityId.
        if (mCityId == 0) {
            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(),
                    mDeliveryAddressBean.area, new Listener<CityModel>() {
                        @Override
                        public void onNext(Controller controller, CityModel result) {
                            // Checked again because the user may pick a city before the lookup
                            // returns; a city the user picked wins over the lookup.
                            if (mCityId == 0) {
                                mDeliveryAddressBean.cityId = (int) result.getCityID();
                                mCityId = (int) result.getCityID();
                            }
                        }
                    }));
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        cancelController(mLastUpdateController);
    }

    /**
     * mLastController tracks the address load and mLastUpdateController tracks the save;
     * onSafeRelease cancels both.
     */
    private Controller mLastController;
    private Controller mLastUpdateController;

    /**
     * Checks the fields in the order name, mobile, street address, area, then mobile format. The
     * first failure shows its toast and stops. Spaces are removed from the mobile before checking
     * and sending, so "123 4567" becomes "1234567".
     */
    private void save() {

        final String name = mNameEditView.getText().toString().trim();
        final String mobile = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        final String address = mAddrEditView.getText().toString().trim();
        final String area = mCityView.getText().toString().trim();
        if (ValidationUtils.isEmptyOrNull(name)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1305));
            return;
        } else if (ValidationUtils.isEmptyOrNull(mobile)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_17));
            return;
        } else if (ValidationUtils.isEmptyOrNull(address)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_68));
            return;
        } else if (ValidationUtils.isEmptyOrNull(area)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_45));
            return;
        } else if (!PhoneNumberUtils.isOverseasMobileNumberValidation(mobile)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_526));
            return;
        }
        UmengStatistics.addStatisticEvent(13043);
        // Cancels a save that is still in flight, so only the latest update request is live.
        cancelController(mLastUpdateController);
        // Sends mAddressId (0 for a new address), the trimmed fields and mCityId, with an empty
        // string as the last value.
        registController(mLastUpdateController = UserController.getInstance().updateDeliveryAddress(getLoginAccount(),
                mAddressId,
                name,
                mobile,
                address,
                mCityId,
                area,
                "",
                new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        DeliveryAddressBean addressBean = new DeliveryAddressBean();
                        // Editing keeps the existing id; adding (mAddressId 0) uses result.id from
                        // the server.
                        addressBean.id = mAddressId > 0 ? mAddressId : result.id;
                        addressBean.address = address;
                        addressBean.area = area;
                        addressBean.mobile = mobile;
                        addressBean.name = name;
                        addressBean.cityId = mCityId;
                        addressBean.setDefaultAddress(mSetDefaultAddressCheckBox.isChecked());
                        // With the switch on, closing the screen is left to setDefaultAddress, and
                        // the progress dialog stays up until that request ends.
                        if (mSetDefaultAddressCheckBox.isChecked()) {
                            setDefaultAddress(addressBean);
                        } else {
                            getDialogModule().dismissDialog();
                            EventBusUtil.getInstance().getCommonEventBus().post(new EditAddressSuccessEvent(addressBean, mIsAdd));
                            // When opened from an exchange order, the address list screen is
                            // closed and the saved address is posted as the chosen one.
                            if (mIsLaunchFromExchangeOrder) {
                                ActivitiesHelper.getInstance().closeTarget(MyAddressListActivity.class);
                                EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(addressBean));
                            }
                            finish();
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // On failure the screen stays open with the user's input, so the save can
                        // be retried.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(EditReceiveAddressActivity.this, e.getDetail());
                    }
                }));
    }

    /**
     * 设为默认地址
     */
    private void setDefaultAddress(final DeliveryAddressBean deliveryAddressBean) {
        // Marks the saved address as default by its id. On success it does the same steps as an
        // unchecked save: post the events, close the list when opened from an exchange order, then
        // finish. On failure it shows a fixed message and stays open, although the address itself
        // was already saved.
        registController(UserController.getInstance().setDefaultDeliveryAddress(getLoginAccount(), deliveryAddressBean.id, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                getDialogModule().dismissDialog();
                EventBusUtil.getInstance().getCommonEventBus().post(new EditAddressSuccessEvent(deliveryAddressBean, mIsAdd));
                if (mIsLaunchFromExchangeOrder) {
                    ActivitiesHelper.getInstance().closeTarget(MyAddressListActivity.class);
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(deliveryAddressBean));
                }
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.me_my_address_set_default_fail));
            }
        }));
    }

    /**
     * The back button asks for confirmation only when isChange reports edits. The right button
     * runs save.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1429));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View paramView) {
                if (isChange()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View paramView) {
                save();
            }
        });
    }

    /**
     * All four fields blank means nothing is lost, so it returns false. Otherwise each trimmed
     * field is compared with its snapshot. Example: in add mode, typing only a name gives a name
     * that does not equal null, so it returns true.
     */
    private boolean isChange() {
        final String name = mNameEditView.getText().toString().trim();
        final String mobile = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        final String address = mAddrEditView.getText().toString().trim();
        final String area = mCityView.getText().toString().trim();

        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(mobile)
                && TextUtils.isEmpty(address) && TextUtils.isEmpty(area)) {
            return false;
        }
        if (!name.equals(mInitName) || !mobile.equals(mInitMobile)
                || !address.equals(mInitAddress) || !area.equals(mInitArea)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the confirming button has a callback, and that callback finishes the screen.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }

    /**
     * With edits, the back key shows the discard dialog and consumes the event. Without edits, it
     * finishes the screen and the key is still passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChange()) {
                showDialog();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
