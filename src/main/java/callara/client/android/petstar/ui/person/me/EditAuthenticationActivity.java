/*
 * Collects a user's verification details (name, phone, ID number, company, occupation, explanation
 * text and one supporting image), checks them and submits them through UserController, uploading a
 * newly picked local image through UploadController first. The form is prefilled from an
 * AuthInfoBean passed at launch or restored from saved state, and the mInit* fields keep those
 * starting values so isEdited can decide whether leaving needs a confirmation. The image slot is
 * either empty, a server path from the bean (mInitHttpImageUri) or a local Uri picked in this
 * session (mImageUri), and the local Uri wins wherever both exist. When a pending tip is passed,
 * the loading view is shown with that text instead of normal use of the form. After a successful
 * submit, a dialog opens the main screen's Me page, posts AuthSuccessEvent and finishes.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.AuthSuccessEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class EditAuthenticationActivity extends PetstarActivity{

    private TitleBar mTitleBar;
    /**
     * Key under which the AuthInfoBean travels, both as an intent extra and in the saved-state
     * bundle.
     */
    private static final String AUTHINFOBEAN = "AuthInfoBean";
    /**
     * Key for the pending tip text, used both as the intent extra and as the saved-state key.
     */
    private static String USER_AUTH_PENDING_TEXT = "user_auth_is_pending_text";
    /**
     * Request code handed to ShowImagesActivity.launchToEdit and matched again in
     * onSafeActivityResult.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES =30617;
    private ScrollView mScrollView;
    private LoadingView mLoadingView;

    private EditText mNameEditView;
    private EditText mPhoneEditView;
    private EditText mIdentityCardEditView;
    private EditText mCompanyEditView;
    private EditText mOccupationEditView;
    private EditText mAuthenticationEditView;
    private FrescoImageView mAuthenticationImg;
    private FrescoImageView mExamplesImg;
    private AuthInfoBean mAuthInfoBean;

    /**
     * Local image picked or shot in this session. Non-null means save must upload it first, and it
     * alone makes isEdited true.
     */
    private Uri mImageUri;

    /**
     * Most recent upload or update request. save cancels it before starting a new one, so only one
     * submission is in flight.
     */
    public Controller mLastController;

    /**
     * Starting values taken from the bean. A field the bean leaves empty stays "", so isEdited
     * compares the trimmed input against "".
     */
    private String mInitName="";
    private String mInitPhone="";
    private String mInitIdentityCard="";
    private String mInitCompany="";
    private String mInitOccupation="";
    private String mInitAuthExplain="";
    /**
     * Server path of the bean's first image. It is sent unchanged when no new image was picked,
     * and it is cleared when the user removes the image.
     */
    private String mInitHttpImageUri="";

    /**
     * Opens the form prefilled from the given bean. A null activity does nothing.
     */
    public static void launch(Activity activity, AuthInfoBean authInfoBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditAuthenticationActivity.class);
            intent.putExtra(AUTHINFOBEAN, authInfoBean);
            activity.startActivity(intent);
        }
    }
    /**
     * Opens the form with a pending tip and no bean, so the fields start empty and the tip view is
     * shown.
     */
    public static void launchIsPanding(Activity activity, String tip){
        if (activity !=null){
             Intent i = new Intent(activity,EditAuthenticationActivity.class);
            i.putExtra(USER_AUTH_PENDING_TEXT,tip);
            activity.startActivity(i);
        }
    }
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_authentication);
        initTitleBar();
        initView();

        String name = null;
        String phone = null;
        String identityCard = null;
        String company = null;
        String occupation = null;
        String authentication = null;


        if (savedInstanceState != null) {
            name = savedInstanceState.getString("name");
            phone = savedInstanceState.getString("phone");
            identityCard = savedInstanceState.getString("identityCard");
            company = savedInstanceState.getString("company");
            occupation = savedInstanceState.getString("occupation");
            authentication = savedInstanceState.getString("authentication");
            mAuthInfoBean = (AuthInfoBean) savedInstanceState.getSerializable(AUTHINFOBEAN);
            mPendingText = savedInstanceState.getString(USER_AUTH_PENDING_TEXT);
            if (mAuthInfoBean != null) {
                initData();
            }
            mNameEditView.setText(name);
            mPhoneEditView.setText(phone);
            mIdentityCardEditView.setText(identityCard);
            mCompanyEditView.setText(company);
            mOccupationEditView.setText(occupation);
            mAuthenticationEditView.setText(authentication);
            // Restoring through setAuthenticationImgView also sets mImageUri again, so a picked
            // image survives recreation and is still uploaded on save.
            Uri imageUri = savedInstanceState.getParcelable("imageUri");
            if (imageUri != null) {
                setAuthenticationImgView(imageUri);
            }
        } else {
            // First launch: the bean and tip come from the intent. Either may be absent.
            mAuthInfoBean = (AuthInfoBean) getIntent().getSerializableExtra(AUTHINFOBEAN);
            mPendingText = getIntent().getStringExtra(USER_AUTH_PENDING_TEXT);
            if (mAuthInfoBean != null) {
                initData();
            }
        }

        // A non-empty tip puts the screen in pending state. The loading view shows the tip with
        // the pending icon, and its click listener is removed.
        if (!TextUtils.isEmpty(mPendingText)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setNoDataVisible(mPendingText);
            mLoadingView.setNoDataDrawable(R.drawable.auth_pending_icon);
            mLoadingView.setOnClickListener(null);
        }

        // Resizes the scroll view so fields stay reachable above the keyboard. For example, a 1920
        // px screen with an 800 px keyboard and the title bar's bottom at 150 gives 1920 − 800 −
        // 150 = 970 px. When the keyboard hides, the height goes back to the full screen height.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                params.height = ScreenUtils.getScreenHeight(getActivity()) - height - mTitleBar.getBottom();
                mScrollView.setLayoutParams(params);
            }

            @Override
            public void onKeyBoardHide() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                params.height = ScreenUtils.getScreenHeight(getActivity());
                mScrollView.setLayoutParams(params);
            }

        });
    }
    /**
     * Pending tip text. It is kept so it can be written to saved state and restored.
     */
    private String mPendingText;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String name = mNameEditView.getText().toString().trim();
        String phone = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        String identityCard = mIdentityCardEditView.getText().toString().trim();
        String company = mCompanyEditView.getText().toString().trim();
        String occupation = mOccupationEditView.getText().toString().trim();
        String authentication = mAuthenticationEditView.getText().toString().trim();

        outState.putString("name", name);
        outState.putString("phone", phone);
        outState.putString("identityCard", identityCard);
        outState.putString("company", company);
        outState.putString("occupation", occupation);
        outState.putString("authentication", authentication);
        if (mAuthInfoBean != null) {
            outState.putSerializable(AUTHINFOBEAN, mAuthInfoBean);
        }
        outState.putString(USER_AUTH_PENDING_TEXT,mPendingText);
        outState.putParcelable("imageUri", mImageUri);
    }

    /**
     * Only non-empty bean fields fill their view and their mInit* value. Empty ones leave both
     * untouched.
     */
    private void initData() {
        if (!TextUtils.isEmpty(mAuthInfoBean.realName)) {
            mInitName = mAuthInfoBean.realName;
            mNameEditView.setText(mAuthInfoBean.realName);
        }
        if (!TextUtils.isEmpty(mAuthInfoBean.phone)) {
            mInitPhone = mAuthInfoBean.phone;
            mPhoneEditView.setText(mAuthInfoBean.phone);
        }
        if (!TextUtils.isEmpty(mAuthInfoBean.identityCard)) {
            mInitIdentityCard = mAuthInfoBean.identityCard;
            mIdentityCardEditView.setText(mAuthInfoBean.identityCard);
        }
        if (!TextUtils.isEmpty(mAuthInfoBean.company)) {
            mInitCompany = mAuthInfoBean.company;
            mCompanyEditView.setText(mAuthInfoBean.company);
        }
        if (!TextUtils.isEmpty(mAuthInfoBean.occupation)) {
            mInitOccupation = mAuthInfoBean.occupation;
            mOccupationEditView.setText(mAuthInfoBean.occupation);
        }
        if (!TextUtils.isEmpty(mAuthInfoBean.authExplain)) {
            mInitAuthExplain = mAuthInfoBean.authExplain;
            mAuthenticationEditView.setText(mAuthInfoBean.authExplain);
        }
        // Only the first image is used, and only when the list is non-null, non-empty and its
        // first entry is non-empty. The view shows the 160 WebP thumbnail URL, while the raw path
        // is kept for submission.
        if (mAuthInfoBean.images != null && !mAuthInfoBean.images.isEmpty() && !TextUtils.isEmpty(mAuthInfoBean.images.get(0))) {
            mAuthenticationImg.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mAuthInfoBean.images.get(0))));
            mInitHttpImageUri = mAuthInfoBean.images.get(0);
        }
    }

    private void initView() {
        mScrollView  = (ScrollView) findViewById(R.id.scroll);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mNameEditView = (EditText) findViewById(R.id.name_edit);
        mPhoneEditView = (EditText) findViewById(R.id.mobile_edit);
        //手机号码风格
        mPhoneEditView.addTextChangedListener(new MobileTextWatcher(mPhoneEditView));
        mIdentityCardEditView = (EditText) findViewById(R.id.identityCard_edit);
        mCompanyEditView = (EditText) findViewById(R.id.company_edit);
        mOccupationEditView = (EditText) findViewById(R.id.occupation_edit);
        mAuthenticationEditView = (EditText) findViewById(R.id.authentication_edit);
        mAuthenticationImg = (FrescoImageView) findViewById(R.id.img_authentication);
        mExamplesImg = (FrescoImageView) findViewById(R.id.img_examples);

        // Both images start from Uri.EMPTY. The example image then gets its drawable, while the
        // upload slot stays blank until initData or a pick fills it.
        mAuthenticationImg.setImageURI(Uri.EMPTY);
        mExamplesImg.setImageURI(Uri.EMPTY);
        setExamplesImgDefaul();

        // Submit records a statistics event and then runs save. The OnNotFastClickListener guards
        // against rapid repeated taps.
        getUIModule().setViewInertOnClickListener(R.id.submit, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(36024021);
                save();
            }
        });

        mExamplesImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the large example drawable in the image viewer via its resource Uri.
                ShowImagesActivity.launch(getActivity(), UriUtils.newWithResourceId(R.drawable.authentication_example_img_big).toString());
            }
        });

        // With no image from either source, tapping opens the camera or gallery choice. Otherwise
        // the current image (local first, else the server path) opens in the editor, and its
        // result comes back in onSafeActivityResult.
        mAuthenticationImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImageUri == null && TextUtils.isEmpty(mInitHttpImageUri)) {
                    //首次上传
                    showChoiceImagesActionMenu();
                } else {
                    String[] imageUrl = new String[1];
                    if (mImageUri != null) {
                        imageUrl[0] = mImageUri.toString();
                    } else {
                        imageUrl[0] = mInitHttpImageUri;
                    }
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, imageUrl, 0);
                }
            }
        });
    }

    /**
     * Sends the verification data with imageUrl as the server-side image path. showProgessDialog
     * is false when called after an upload, because the upload already showed the progress dialog,
     * and both paths dismiss it here. The success dialog appears only when the response carries
     * non-empty content. Otherwise the dialog is just closed and the user stays on the form.
     */
    private void updateAuthInfo(final boolean showProgessDialog,final  String name, final String phone, String identiyCard, final String company,
                                       String occupation, String authExplain, String imageUrl) {

        Controller controller = UserController.getInstance().updateAuthInfo(getLoginAccount(), name, phone, identiyCard, company, occupation, authExplain, imageUrl,
                new Listener<ContentBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        // Overwrites mLastController so a later save can cancel this update.
                        mLastController = controller;
                        if (showProgessDialog){
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1460), false);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, ContentBean data) {
                        getDialogModule().dismissDialog();
                        if (data != null) {
                            if (!TextUtils.isEmpty(data.content)) {
                                showAuthenticationSuccessDialog(data.content);
                            }
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), exception.getDetail());
                    }

                });
        // Registers the request with the activity's controller handling, like the upload request
        // in save.
        registController(controller);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with its own toast: name,
     * phone, ID number, company, occupation, explanation, then image. Spaces are stripped from the
     * phone before it is validated. The ID number is checked only by length: 15 or 18 characters
     * pass, so a 17-character entry is rejected, while its content is not checked.
     */
    private void save() {
        String name = mNameEditView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_73));
            return;
        }
        String phone = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1112));
            return;
        } else {
            if (!PhoneNumberUtils.isOverseasMobileNumberValidation(phone)) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_526));
                return;
            }
        }
        String identityCard = mIdentityCardEditView.getText().toString().trim();
        if (TextUtils.isEmpty(identityCard)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_900));
            return;
        } else {
            if (identityCard.length() != 15 && identityCard.length() != 18) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_656));
                return;
            }
        }
        String company = mCompanyEditView.getText().toString().trim();
        if (TextUtils.isEmpty(company)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_799));
            return;
        }
        String occupation = mOccupationEditView.getText().toString().trim();
        if (TextUtils.isEmpty(occupation)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1164));
            return;
        }
        String authentication = mAuthenticationEditView.getText().toString().trim();
        if (TextUtils.isEmpty(authentication)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_896));
            return;
        }

        // An image is required, either a newly picked one or the server path from the bean.
        if (mImageUri == null && TextUtils.isEmpty(mInitHttpImageUri)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_522));
            return;
        }

        // Cancels any earlier upload or update so repeated submissions do not run side by side.
        cancelController(mLastController);

        // With a local image, it is uploaded first and the returned data.url is passed to
        // updateAuthInfo. Without one, the existing server path is sent directly and
        // updateAuthInfo shows its own progress dialog.
        if (mImageUri != null) {
            Controller controller = UploadController.getInstance().uploadFile(
                    getLoginAccount(),
                    1,
                    0,
                    mImageUri.getPath(),
                    new Listener<UploadFileResultBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            super.onStart(controller);
                            mLastController = controller;
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1460), false);
                        }

                        @Override
                        public void onNext(Controller controller, UploadFileResultBean data) {
                            super.onNext(controller, data);
                            // false keeps the progress dialog shown by onStart above from being
                            // opened a second time.
                            updateAuthInfo(false,name, phone, identityCard, company, occupation, authentication, data.url);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
            registController(controller);
        } else {
            updateAuthInfo(true,name, phone, identityCard, company, occupation, authentication, mInitHttpImageUri);
        }
    }


    /**
     * 显示认证提交成功信息
     */
    private void showAuthenticationSuccessDialog(String content) {
        DraviDorDialogBuilder builder = new DraviDorDialogBuilder(getActivity());
        builder.content(content).cancelable(false).positiveText(PetStringUtil.getString(R.string.pet_text_ok)).callback(
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        MainActivity.launchToMe(getActivity());
                        // 发送认证成功事件
                        EventBusUtil.getInstance().getCommonEventBus()
                                .post(new AuthSuccessEvent());
                        finish();
                    }
                }
        ).show();
    }

    /**
     * Only a successful return from the image editor with no URIs left counts as the user removing
     * the image, which resets the slot. A non-empty result leaves the current image as it was.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == Activity.RESULT_OK) {
            String[] uris = data.getStringArrayExtra("uris");
            if (uris == null || uris.length == 0) {
                setAuthenticationImgDefaul();
            }
        }
    }
    //示例图片
    private void setExamplesImgDefaul() {
        // Example thumbnail drawn at 64×64 dp, converted to pixels.
        mExamplesImg.setImageURI(R.drawable.authentication_example_img, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
    }

    //默认上传图片
    private void setAuthenticationImgDefaul() {
        // Clearing both image sources makes save demand a new image again and makes the next tap
        // open the camera or gallery choice.
        mImageUri=null;
        mInitHttpImageUri="";
        mAuthenticationImg.setImageURI(R.drawable.help_public_add_pet,  ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
    }

    //展示用户提交图片
    private void setAuthenticationImgView(Uri uri) {
        // Single entry point for showing a local image. Restore and both picker callbacks go
        // through it, so mImageUri always matches what is displayed.
        this.mImageUri = uri;
        mAuthenticationImg.setImageURI(mImageUri, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
    }

    @Override
    public void onPickerImages(List<Uri> uriList) {
        // Only the first picked image is used. A null or empty list leaves the slot unchanged.
        if (uriList != null && uriList.size() > 0) {
            setAuthenticationImgView(uriList.get(0));
        }
    }
    @Override
    public void onPickerImage(Uri uri) {
        if (uri != null) {
            setAuthenticationImgView(uri);
        }
    }
    private void showChoiceImagesActionMenu() {
        // Button index 0 opens the camera and index 1 opens the picker. Their results arrive
        // through onPickerImage and onPickerImages, while dismissing does nothing.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(
                        PetStringUtil.getString(R.string.pet_text_36),
                        PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet,
                                  boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet,
                                           int index) {
                if (index == 0) {
                    getPickerModule().launchSystemCameraToPictureForResult();
                } else if (index == 1) {
                    getPickerModule().launchPickerForResult();
                }
            }
        }).show();
    }

    private void initTitleBar() {
        // The back button asks for confirmation only when isEdited reports changes. The right
        // button opens the verification help page in the web view.
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1413));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isEdited()) {
                    showBackDialog();
                } else {
                    finish();
                }
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_85));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAuthenticationUrl(), PetStringUtil.getString(R.string.pet_text_85));
            }
        });

    }

    private boolean isEdited() {
        // Compares trimmed current input with the mInit* snapshot, with the phone compared without
        // spaces. For example, a bean with no company and an untouched company field gives ""
        // against "", which is not an edit. Any picked local image counts as an edit regardless of
        // the text.
        String currentName = mNameEditView.getText().toString().trim();
        String currentPhone = mPhoneEditView.getText().toString().trim().replaceAll(" ", "");
        String currentIdentityCard = mIdentityCardEditView.getText().toString().trim();
        String currentCompany = mCompanyEditView.getText().toString().trim();
        String currentOccupation = mOccupationEditView.getText().toString().trim();
        String currentAuthentication = mAuthenticationEditView.getText().toString().trim();

        return  mImageUri != null || !currentName.equals(mInitName)
                || !currentPhone.equals(mInitPhone)
                || !currentIdentityCard.equals(mInitIdentityCard)
                || !currentCompany.equals(mInitCompany)
                || !currentOccupation.equals(mInitOccupation)
                || !currentAuthentication.equals(mInitAuthExplain);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key only while the extra isShowTipAndRecommentUser is true,
        // which is also the default when it is absent. Returning true consumes the key so the
        // confirmation dialog shows instead of closing. Every other case falls through to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getBooleanExtra("isShowTipAndRecommentUser", true)) {
            if (isEdited()) {
                showBackDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Discard confirmation that cannot be cancelled. OK finishes without saving, and the negative
     * button only closes the dialog, leaving the form as it was.
     */
    private void showBackDialog() {
        DraviDorDialogBuilder builder = new DraviDorDialogBuilder(getActivity());
        builder.content(PetStringUtil.getString(R.string.pet_text_1201)).cancelable(false).positiveText(PetStringUtil.getString(R.string.pet_text_ok)).negativeText(PetStringUtil.getString(R.string.pet_text_802)).callback(
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        finish();
                    }
                }
        ).show();
    }

}
