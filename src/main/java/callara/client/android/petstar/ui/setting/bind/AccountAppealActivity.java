/*
 * Lets a user fill in an appeal form (old mobile number, login password, name, country code,
 * registration date and place, usual login place and up to three photos) and submits it through
 * UserController together with the new mobile number passed to launch. Each photo slot shows a
 * placeholder until an image is picked. mChooseImageState remembers which slot opened a picker or
 * editor, so the later result can be routed back to that slot. Form state outside the text fields
 * is written to the instance-state bundle and read back in initArguments. next checks the fields
 * in a fixed order and only then calls submitInfo, which opens the result screen on success.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.ChoiceCountryCodeActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.LinkedList;

/**
 * The onSafeCreate, onSafePostCreate, onSafeActivityResult and onPickerImage overrides inherited
 * from PetstarActivity drive the lifecycle of this screen.
 */
public class AccountAppealActivity extends PetstarActivity {

    /**
     * The three slot codes 4097, 4098 and 4099 are only stored in mChooseImageState, never passed
     * as request codes. They just need to differ from each other and from the default 0, which
     * means no slot has been chosen.
     */
    private static final int CHOOSE_IDENTITY_IMAGES = 4096 + 1;
    private static final int CHOOSE_SHARE_IMAGES = 4096 + 2;
    private static final int CHOOSE_MALL_IMAGES = 4096 + 3;
    /**
     * Actual request codes, 8193 for the country picker and 16385 for the image editor, are both
     * matched in onSafeActivityResult together with RESULT_OK.
     */
    private static final int REQUEST_CODE_CHOICE_COUNTRY_CODE = 4096 * 2 + 1;
    private static final int REQUEST_CODE_EDIT_IMAGES = 4096 * 4 + 1;

    private EditText mOldMobile;
    private EditText mLoginPwd;
    private ImageView mCancelView;
    private EditText mUserName;
    private FixedTextView mCountryTv;
    private FixedTextView mRegisterTimeTv;
    private EditText mRegisterPlaceEt;
    private EditText mRegularLoginPlaceEt;
    private FrescoImageView mIdentityIv;
    private FrescoImageView mShareIv;
    private FrescoImageView mMalIv;
    /**
     * This intent extra key is read by initArguments only on a fresh start; after recreation the
     * number comes from the "mNewMobile" bundle entry instead.
     */
    private static final String NEW_MOBILE = "newMobile";
    private String mNewMobile;
    /**
     * Holds one of the CHOOSE_* codes, set by chooseImageView and read by onPickerImage and
     * onSafeActivityResult. onSaveInstanceState stores it so a result that arrives after the
     * activity is rebuilt still finds its slot.
     */
    private int mChooseImageState;
    private CountryCodeInfoBean mCountryCodeBean;
    private Uri mIdentityImageUri;
    private Uri mShareImageUri;
    private Uri mMalImageUri;
    /**
     * Last chosen registration date; all three at zero means no choice yet, which
     * showChoiceDayWindow uses to open at today's date.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    /**
     * Edge length in pixels of the three thumbnails, 48dp converted for the screen density.
     */
    private int mImageSize;
    /**
     * Date sent with the appeal, built as year-month-day without zero padding, so month 3 and day
     * 7 end in "-3-7". It stays empty until a date is picked, and next refuses to submit while it
     * is empty.
     */
    private String mRegTime;
    /**
     * Rebuilt on every next call from the non-null slot URIs in identity, share, mall order. When
     * a submission goes out it holds one to three entries.
     */
    private LinkedList<Uri> mImageUris = new LinkedList<>();
    /**
     * Right margin of the password field in pixels: 10dp while the clear button is hidden, 30dp
     * while it is shown.
     */
    private int mDefaultMargin;
    private int mVisibleMargin;
    /**
     * Pending appeal request, kept so a repeated submit can cancel the previous one first.
     */
    private Controller mController;

    /**
     * Does nothing when activity is null; a null newMobile is carried through to the submission as
     * null.
     */
    public static void launch(Activity activity, String newMobile) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AccountAppealActivity.class).putExtra(NEW_MOBILE, newMobile));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // The order below matters. Views must be found before initArguments, because restoring
        // state refreshes the date label and thumbnails. initView then resets the thumbnails to
        // the placeholder, so refreshImageView runs again afterwards to put restored images back.
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        // Pixel sizes are computed before initArguments, which may replace mImageSize with the
        // saved value, or with 0 if the key is missing.
        mImageSize = ScreenUtils.dp2px(getContext(), 48);
        mDefaultMargin = ScreenUtils.dp2px(getContext(), 10);
        mVisibleMargin = ScreenUtils.dp2px(getContext(), 30);
        findViews();
        initArguments(savedInstanceState);
        initTitleBar();
        initView();
        refreshImageView();
        setListener();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_statement));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        // The back arrow closes the screen without submitting anything.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void findViews() {
        mOldMobile = (EditText) findViewById(R.id.appeal_old_mobile);
        mLoginPwd = (EditText) findViewById(R.id.appeal_login_pwd);
        mUserName = (EditText) findViewById(R.id.appeal_name);
        mIdentityIv = (FrescoImageView) findViewById(R.id.identity_imageview);
        mShareIv = (FrescoImageView) findViewById(R.id.share_imageview);
        mMalIv = (FrescoImageView) findViewById(R.id.petmal_imageview);
        mCountryTv = (FixedTextView) findViewById(R.id.appeal_country);
        mRegisterTimeTv = (FixedTextView) findViewById(R.id.appeal_register_time);
        mRegisterPlaceEt = (EditText) findViewById(R.id.appeal_register_place);
        mRegularLoginPlaceEt = (EditText) findViewById(R.id.appeal_regular);
        mCancelView = (ImageView) findViewById(R.id.input_cancle);
    }

    private void initView() {
        // Each hint is the please_choose pattern formatted with that field's own label.
        mRegisterTimeTv.setHint(
                String.format(PetStringUtil.getString(R.string.please_choose), PetStringUtil.getString(R.string.register_time)));
        mRegisterPlaceEt.setHint(
                String.format(PetStringUtil.getString(R.string.please_choose), PetStringUtil.getString(R.string.register_place)));
        mRegularLoginPlaceEt.setHint(
                String.format(PetStringUtil.getString(R.string.please_choose), PetStringUtil.getString(R.string.regular_login_place)));
        mIdentityIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
        mShareIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
        mMalIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    private void setListener() {
        findViewById(R.id.appeal_country_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.appeal_regular_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.bind_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.appeal_register_time_layout).setOnClickListener(mOnClickListener);
        mIdentityIv.setOnClickListener(mOnClickListener);
        mShareIv.setOnClickListener(mOnClickListener);
        mMalIv.setOnClickListener(mOnClickListener);
        mCancelView.setOnClickListener(mOnClickListener);
        ((CheckBox) findViewById(R.id.change_pwd_show_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches the password between visible and masked; both branches then put the
                // cursor back at the end of the text.
                if (isChecked) {
                    mLoginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mLoginPwd.setSelection(mLoginPwd.getText().toString().length());
                } else {
                    mLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mLoginPwd.setSelection(mLoginPwd.getText().toString().length());
                }
            }
        });
        // On focus the clear button appears only if the field holds non-blank text. Losing focus
        // always hides it and restores the narrow margin.
        mLoginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(mLoginPwd.getText().toString().trim())) {
                        setCancelViewVisible(View.VISIBLE);
                    }
                } else {
                    setCancelViewVisible(View.GONE);
                }
            }
        });
        mLoginPwd.addTextChangedListener(new PasswordEditTextWatcher());
    }

    /**
     * The layout params are cast to RelativeLayout.LayoutParams, so the password field must sit
     * directly in a RelativeLayout. A value other than GONE or VISIBLE, such as INVISIBLE, changes
     * the visibility but leaves the margin as it was.
     */
    private void setCancelViewVisible(int visible) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLoginPwd.getLayoutParams();
        if (visible == View.GONE) {
            layoutParams.setMargins(0, 0, mDefaultMargin, 0);
        } else if (visible == View.VISIBLE) {
            layoutParams.setMargins(0, 0, mVisibleMargin, 0);
        }
        mLoginPwd.setLayoutParams(layoutParams);
        mCancelView.setVisibility(visible);
    }

    /**
     * Keeps the clear button in step with the text and removes every character that
     * AndroidUtils.isChinese accepts from the password.
     */
    private class PasswordEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field hides the clear button and any other content shows it, whether or not
            // the field has focus.
            if (TextUtils.isEmpty(s)) {
                setCancelViewVisible(View.GONE);
            } else {
                setCancelViewVisible(View.VISIBLE);
            }

            // Rebuilds the text without rejected characters. For input a, b, one rejected
            // character, c, sb becomes "abc" and the cursor moves to 3.
            boolean isChinese = false;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char charAt = s.charAt(i);
                if (AndroidUtils.isChinese(charAt)) {
                    isChinese = true;
                } else {
                    sb.append(charAt);
                }
            }
            // Rewrites only when something was removed. setText fires this watcher again, and that
            // second pass finds nothing to reject, so the recursion stops after one round.
            if (isChinese) {
                mLoginPwd.setText(sb.toString());
                mLoginPwd.setSelection(sb.toString().length());
            }
        }
    }

    /**
     * One click handler serves all form controls, dispatched by view id; ids not listed fall
     * through and are ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.appeal_country_layout:
                    ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_COUNTRY_CODE);
                    break;
                case R.id.identity_imageview:
                    chooseImageView(CHOOSE_IDENTITY_IMAGES);
                    break;
                case R.id.share_imageview:
                    chooseImageView(CHOOSE_SHARE_IMAGES);
                    break;
                case R.id.petmal_imageview:
                    chooseImageView(CHOOSE_MALL_IMAGES);
                    break;
                case R.id.bind_button:
                    next();
                    break;
                case R.id.appeal_register_time_layout:
                    showChoiceDayWindow();
                    break;
                case R.id.input_cancle:
                    // Clearing the text triggers the watcher, which hides the clear button again.
                    mLoginPwd.setText("");
                    break;
            }
        }
    };

    /**
     * Records the slot first so the later picker or editor result knows its target. An empty slot
     * opens the action menu; a filled slot opens ShowImagesActivity on a one-element array at
     * index 0, with its result handled under REQUEST_CODE_EDIT_IMAGES.
     */
    private void chooseImageView(int chooseImagesState) {
        mChooseImageState = chooseImagesState;
        if (mChooseImageState == CHOOSE_IDENTITY_IMAGES) {
            if (mIdentityImageUri == null) {
                showChoiceImagesActionMenu();
            } else {
                String[] uris = new String[1];
                uris[0] = mIdentityImageUri.toString();
                ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
            }
        } else if (mChooseImageState == CHOOSE_SHARE_IMAGES) {
            if (mShareImageUri == null) {
                showChoiceImagesActionMenu();
            } else {
                String[] uris = new String[1];
                uris[0] = mShareImageUri.toString();
                ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
            }
        } else if (mChooseImageState == CHOOSE_MALL_IMAGES) {
            if (mMalImageUri == null) {
                showChoiceImagesActionMenu();
            } else {
                String[] uris = new String[1];
                uris[0] = mMalImageUri.toString();
                ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the form state that lives outside the views; the country bean is stored only when
        // one is present.
        super.onSaveInstanceState(outState);
        outState.putString("mNewMobile", mNewMobile);
        outState.putString("mRegTime", mRegTime);
        outState.putInt("mImageSize", mImageSize);
        outState.putInt("mChooseImageState", mChooseImageState);
        outState.putInt("mCurrentYear", mCurrentYear);
        outState.putInt("mCurrentMonth", mCurrentMonth);
        outState.putInt("mCurrentDay", mCurrentDay);
        outState.putParcelable("mIdentityImageUri", mIdentityImageUri);
        outState.putParcelable("mShareImageUri", mShareImageUri);
        outState.putParcelable("mMalImageUri", mMalImageUri);
        if (mCountryCodeBean != null) {
            outState.putSerializable("mCountryCodeBean", mCountryCodeBean);
        }
    }

    /**
     * On recreation the new mobile number and all choices come from the bundle, with 0 or null for
     * missing keys, and the date label and thumbnails are refreshed at once. On a fresh start only
     * the intent extra is read.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mImageSize = savedInstanceState.getInt("mImageSize", 0);
            mChooseImageState = savedInstanceState.getInt("mChooseImageState", 0);
            mCurrentYear = savedInstanceState.getInt("mCurrentYear", 0);
            mCurrentMonth = savedInstanceState.getInt("mCurrentMonth", 0);
            mCurrentDay = savedInstanceState.getInt("mCurrentDay", 0);

            mNewMobile = savedInstanceState.getString("mNewMobile");
            mRegTime = savedInstanceState.getString("mRegTime");
            mIdentityImageUri = savedInstanceState.getParcelable("mIdentityImageUri");
            mShareImageUri = savedInstanceState.getParcelable("mShareImageUri");
            mMalImageUri = savedInstanceState.getParcelable("mMalImageUri");
            mCountryCodeBean = (CountryCodeInfoBean) savedInstanceState.getSerializable("mCountryCodeBean");
            refreshRegisterTime();
            refreshImageView();
        } else {
            mNewMobile = getIntent().getStringExtra(NEW_MOBILE);
        }
    }

    /**
     * Other button index 0 starts the system camera and index 1 the picker. Cancel, or a touch
     * outside the sheet, closes it without action.
     */
    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToPictureForResult();
                        } else if (index == 1) {
                            getPickerModule().launchPickerForResult();
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    @Override
    public void onPickerImage(Uri uri) {
        // A null uri is ignored, and so is a uri that arrives while mChooseImageState is still 0
        // or holds any other unknown value.
        if (uri != null) {
            if (mChooseImageState == CHOOSE_IDENTITY_IMAGES) {
                setIdentityImgView(uri);
            } else if (mChooseImageState == CHOOSE_SHARE_IMAGES) {
                setShareImgView(uri);
            } else if (mChooseImageState == CHOOSE_MALL_IMAGES) {
                setMallImgView(uri);
            }
        }
    }

    /**
     * Each setter stores the URI before showing it, because chooseImageView, refreshImageView,
     * onSaveInstanceState and next read the field, not the view.
     */
    private void setIdentityImgView(Uri uri) {
        mIdentityImageUri = uri;
        mIdentityIv.setImageURI(mIdentityImageUri, mImageSize, mImageSize);
    }

    private void setShareImgView(Uri uri) {
        mShareImageUri = uri;
        mShareIv.setImageURI(mShareImageUri, mImageSize, mImageSize);
    }

    private void setMallImgView(Uri uri) {
        mMalImageUri = uri;
        mMalIv.setImageURI(mMalImageUri, mImageSize, mImageSize);
    }

    private void showChoiceDayWindow() {
        // Hides the soft keyboard before the date window is shown.
        KeyBoardUtils.hideSoftInput(getActivity());
        ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(),PetStringUtil.getString(R.string.pet_text_873));
        choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {

            @Override
            public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                // Keeps the choice both as numbers, for reopening the window and saving state, and
                // as the mRegTime string sent with the appeal.
                mCurrentYear = year;
                mCurrentMonth = month;
                mCurrentDay = day;
                mRegTime = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
                refreshRegisterTime();
            }
        });
        // The first opening starts at today's date from the system clock; later openings start at
        // the last choice.
        if (mCurrentYear == 0 && mCurrentMonth == 0 && mCurrentDay == 0) {
            long currentTimeMillis = System.currentTimeMillis();
            choiceDayWindow.show(findViewById(R.id.root_layout), TimeUtils.getYear(currentTimeMillis), TimeUtils.getMonth(currentTimeMillis), TimeUtils.getDay(currentTimeMillis));
        } else {
            choiceDayWindow.show(findViewById(R.id.root_layout), mCurrentYear, mCurrentMonth, mCurrentDay);
        }
    }

    private void refreshRegisterTime() {
        // The label shows only year and month even though a day is stored. It keeps its hint until
        // both values are non-zero.
        if (mCurrentYear != 0 && mCurrentMonth != 0) {
            mRegisterTimeTv.setText(String.format(PetStringUtil.getString(R.string.year_month_format), mCurrentYear, mCurrentMonth));
        }
    }

    /**
     * Empty slots are skipped, leaving whatever the view already shows, such as the placeholder
     * set in initView.
     */
    private void refreshImageView() {
        if (mIdentityImageUri != null) {
            mIdentityIv.setImageURI(mIdentityImageUri, mImageSize, mImageSize);
        }
        if (mShareImageUri != null) {
            mShareIv.setImageURI(mShareImageUri, mImageSize, mImageSize);
        }
        if (mMalImageUri != null) {
            mMalIv.setImageURI(mMalImageUri, mImageSize, mImageSize);
        }
    }

    /**
     * The country lookup runs after creation, so it also runs after a recreation, and its result
     * replaces the country restored from the bundle.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initCountryCodeInfo();
    }

    private void initCountryCodeInfo() {
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(), new Listener<CountryCodeInfoBean>() {
            @Override
            public void onNext(Controller controller, CountryCodeInfoBean data) {
                // Assigned even when data is null, which clears any earlier country. The label is
                // updated only for a non-null bean and shows the localized name, a space and the
                // code.
                mCountryCodeBean = data;
                if (mCountryCodeBean != null) {
                    mCountryTv.setText(mCountryCodeBean.getNameByLanguage(getLoginAccount()) + " " + mCountryCodeBean.countryCode);
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty mobile,
     * mobile format, empty password, password rule. Only after all four pass is the rest of the
     * form checked as a whole, with one shared message.
     */
    private void next() {
        String mobile = mOldMobile.getText().toString();
        String pwd = mLoginPwd.getText().toString();
        String name = mUserName.getText().toString();
        String registerPlace = mRegisterPlaceEt.getText().toString();
        String regularLoginPlace = mRegularLoginPlaceEt.getText().toString();
        if (ValidationUtils.isEmpty(mobile)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_201));
            return;
        }
        // The format rule depends on the country currently selected, so the same number can pass
        // or fail depending on that choice.
        if (!phoneNumberValidation(mobile)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_526));
            return;
        }
        if (ValidationUtils.isEmpty(pwd)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_124));
            return;
        }
        if (!ValidationUtils.isPassword(pwd)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
            return;
        }
        // Cleared first so repeated taps do not pile up the same URIs.
        mImageUris.clear();
        if (mIdentityImageUri != null) {
            mImageUris.add(mIdentityImageUri);
        }
        if (mShareImageUri != null) {
            mImageUris.add(mShareImageUri);
        }
        if (mMalImageUri != null) {
            mImageUris.add(mMalImageUri);
        }
        // Of the three photos only the identity photo is required. The country bean must also be
        // present, because its code is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mRegTime) || TextUtils.isEmpty(registerPlace) || TextUtils.isEmpty(regularLoginPlace) ||
                mCountryCodeBean == null || mIdentityImageUri == null) {
            showToast(PetStringUtil.getString(R.string.infomation_not_all_fill_in));
        } else {
            // The code loses its plus sign, so "+86" becomes "86". The password is passed twice,
            // filling both the password and the confirmation parameter.
            submitInfo(mCountryCodeBean.countryCode.replace("+", ""), mobile, mNewMobile, pwd, pwd, name, registerPlace, regularLoginPlace, mRegTime, mImageUris);
        }
    }

    /**
     * A number is checked as mainland only when the code is exactly "+86"; it must then be 11
     * characters long and pass the China check. Any other code, or no country bean at all, uses
     * the overseas check instead.
     */
    private boolean phoneNumberValidation(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        } else {
            if (getCurrentCodeIsCN()) {
                if (!(mobile.length() == 11 && ValidationUtils.isChinaMobileNumberValidation(mobile))) {
                    return false;
                }
            } else {
                if (!PhoneNumberUtils.isOverseasMobileNumberValidation(mobile)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void showToast(CharSequence message) {
        ToastUtils.show(getContext(), message);
    }

    /**
     * Returns false while no country bean is loaded, so validation falls back to the overseas
     * rule.
     */
    private boolean getCurrentCodeIsCN() {
        if (mCountryCodeBean != null) {
            return mCountryCodeBean.countryCode.equals("+86");
        } else {
            return false;
        }
    }

    private void submitInfo(final String countryCode, String mobile, String newMobile, String pwd, String confirmPwd, String name, String registerPlace, String regularLoginPlace, String regTime, LinkedList<Uri> images) {
        // Cancels any request still in flight before starting another, so only one appeal is
        // pending at a time.
        cancelController(mController);
        mController = UserController.getInstance().appealUpdateBindPhone(getLoginAccount(), countryCode, mobile, newMobile, pwd, confirmPwd, name, registerPlace, regularLoginPlace, regTime, images, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                // A progress dialog is shown when the request starts and is dismissed by either
                // the success or the error callback.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                getDialogModule().dismissDialog();
                // On success the result screen is opened; this activity does not finish itself and
                // stays in the back stack.
                AccountAppealResultActivity.launch(getActivity());
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                getDialogModule().dismissDialog();
                // The error's detail text is shown as it is, and the form keeps its content for
                // another attempt.
                ToastUtils.show(getContext(), exception.getDetail());
            }
        });
        registController(mController);
    }

    /**
     * Each reset clears the stored URI as well as the image, so chooseImageView and next treat the
     * slot as empty again.
     */
    private void setIdentityImgDefault() {
        mIdentityImageUri = null;
        mIdentityIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    private void setShareImgDefault() {
        mShareImageUri = null;
        mShareIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    private void setMallImgDefault() {
        mMalImageUri = null;
        mMalIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The country picker returns its bean under the "result" extra; a null bean leaves the
        // current country unchanged.
        if (requestCode == REQUEST_CODE_CHOICE_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
            CountryCodeInfoBean countryCodeInfoBean = (CountryCodeInfoBean) data.getSerializableExtra("result");
            if (countryCodeInfoBean != null) {
                mCountryCodeBean = countryCodeInfoBean;
                mCountryTv.setText(mCountryCodeBean.getNameByLanguage(getLoginAccount()) + " " + mCountryCodeBean.countryCode);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == Activity.RESULT_OK) {
            // The image was removed in the editor: restore the placeholder of the current slot
            String[] uris = data.getStringArrayExtra("uris");
            // A non-empty uris array means the photo was kept, so the slot stays as it is. Which
            // slot to reset comes from mChooseImageState, set when the editor was opened.
            if (uris == null || uris.length == 0) {
                if (mChooseImageState == CHOOSE_IDENTITY_IMAGES) {
                    setIdentityImgDefault();
                } else if (mChooseImageState == CHOOSE_SHARE_IMAGES) {
                    setShareImgDefault();
                } else if (mChooseImageState == CHOOSE_MALL_IMAGES) {
                    setMallImgDefault();
                }
            }
        }
    }
}
