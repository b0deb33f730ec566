/*
 * Shows the logged-in user's profile as a list of rows and lets each row open the matching editor,
 * change the avatar or pick a city. onSafeCreate binds the views and sends every row tap to the
 * single mOnClickListener, which switches on the view id. onSafePostCreate registers on the common
 * event bus and fills the views from getLoginAccount(); the two event handlers repeat that refresh
 * whole or in part until onSafeRelease unregisters. A chosen city returns through
 * onSafeActivityResult and goes to UserController.updateCity. A picked image goes through
 * onPickerImage, which chains an upload and an avatar update under one progress dialog.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountInfoCompletenessEvent;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.WantPetBreedActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.LongToShortView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountInfoActivity extends PetstarActivity {
    private TitleBar mTitleBar;

    private View mProgressLayout;
    private ProgressBar mInfoCompleteProgress;
    private TextView mInfoCompleteProgressText;
    private TextView mInfoCompleteProgressGold;
    private TextView mHauntText;
    private TextView mInterestText;
    private TextView mPetFeedYearsText;
    private TextView mWantBreedsText;

    private FrescoImageView mIconImageView;
    private TextView mNickNameView;
    private TextView mUidView;
    private LevelView mLevelView;
    private TextView mGenderView;
    private TextView mLocationView;
    private TextView mSignView;
    private TextView mAgeView;
    private TextView mAffectiveView;
    private TextView mOccupationView;
    private TextView mHoroscopeView;
    /**
     * Holds whichever controller in the avatar chain (upload, then updateAvatar) is running, so
     * that dismissing the progress dialog cancels the step in flight; it is set back to null once
     * the chain ends.
     */
    private Controller mLastController;

    /**
     * Passed to EditAccountCityActivity and matched in onSafeActivityResult; no other request code
     * is handled here.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 0x3001;

    /**
     * A null activity is ignored and nothing is launched.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, AccountInfoActivity.class));
        }
    }

    /**
     * Same as launch, but starts for a result under the caller's requestCode and adds the boolean
     * extra "completeTask" set to true.
     */
    public static void launchCompleteTask(Activity activity, int requestCode){
        if(activity != null) {
            activity.startActivityForResult(new Intent(activity, AccountInfoActivity.class)
                            .putExtra("completeTask", true),
                    requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState){
        super.onSafeCreate(savedInstanceState);

        // Visitor accounts leave at once, before setContentView, and the return skips every
        // findViewById below, which would otherwise run against a layout that was never set.
        if(getLoginAccount().isVistor()){
            finish();
            return;
        }

        setContentView(R.layout.activity_me_info);

        ((LongToShortView)findViewById(R.id.long_to_short_layout)).setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 54));

        mProgressLayout = findViewById(R.id.progress_layout);
        mIconImageView= (FrescoImageView)findViewById(R.id.icon);
        mNickNameView = (TextView)findViewById(R.id.nickname);
        mUidView = (TextView)findViewById(R.id.uid);
        mLevelView = (LevelView)findViewById(R.id.level);
        mGenderView = (TextView)findViewById(R.id.gender);
        mLocationView = (TextView)findViewById(R.id.location);
        mSignView = (TextView)findViewById(R.id.sign);
        // Caps the signature width at screen width minus 120dp, so on a 360dp-wide screen the
        // signature gets at most 240dp.
        mSignView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
        mAgeView = (TextView)findViewById(R.id.age);
        mAffectiveView = (TextView)findViewById(R.id.affective);
        mOccupationView = (TextView)findViewById(R.id.occupation);
        mHoroscopeView = (TextView)findViewById(R.id.horoscope);

        initTitleBar();

        View iconLayout = findViewById(R.id.icon_layout);
        View nameLayout = findViewById(R.id.name_layout);
        View genderLayout = findViewById(R.id.gender_layout);
        View signLayout  = findViewById(R.id.sign_layout);
        View addressLayout = findViewById(R.id.address_layout);
        View cityLayout = findViewById(R.id.city_layout);
        View qrcodeLayout = findViewById(R.id.qrcode_layout);
        View hauntLayout = findViewById(R.id.haunt_layout);

        mInfoCompleteProgress = (ProgressBar)findViewById(R.id.info_complete_progress);
        mInfoCompleteProgressText = (TextView)findViewById(R.id.info_complete_progress_text);
        mInfoCompleteProgressGold = (TextView)findViewById(R.id.info_complete_progress_gold);

        mHauntText = (TextView)findViewById(R.id.haunt_text);
        mInterestText = (TextView)findViewById(R.id.my_interest_text);
        mPetFeedYearsText = (TextView) findViewById(R.id.pet_feed_year_text);
        mWantBreedsText = (TextView) findViewById(R.id.my_want_pet_text);

        View affectiveLayout = findViewById(R.id.affective_layout);
        View occupationLayout = findViewById(R.id.occupation_layout);
        View ageLayout = findViewById(R.id.age_layout);
        View horoscopeLayout = findViewById(R.id.horoscope_layout);
        View myInterestLayout = findViewById(R.id.my_interest_layout);
        View myWantPetLayout = findViewById(R.id.my_want_pet_layout);
        View petFeedYearLayout = findViewById(R.id.pet_feed_year_layout);

        // The level row is wired through the UI module, while the other rows get the listener
        // directly; every path ends in the same mOnClickListener.
        getUIModule().setViewInertOnClickListener(R.id.level_layout, mOnClickListener);
        iconLayout.setOnClickListener(mOnClickListener);
        nameLayout.setOnClickListener(mOnClickListener);
        genderLayout.setOnClickListener(mOnClickListener);
        signLayout.setOnClickListener(mOnClickListener);
        addressLayout.setOnClickListener(mOnClickListener);
        cityLayout.setOnClickListener(mOnClickListener);
        qrcodeLayout.setOnClickListener(mOnClickListener);
        // The avatar image has its own case, which shows the full picture, apart from icon_layout,
        // which opens the change-avatar sheet, so a tap on the image does not reach the row's
        // action.
        mIconImageView.setOnClickListener(mOnClickListener);

        affectiveLayout.setOnClickListener(mOnClickListener);
        occupationLayout.setOnClickListener(mOnClickListener);
        ageLayout.setOnClickListener(mOnClickListener);
        horoscopeLayout.setOnClickListener(mOnClickListener);
        petFeedYearLayout.setOnClickListener(mOnClickListener);
        myWantPetLayout.setOnClickListener(mOnClickListener);
        myInterestLayout.setOnClickListener(mOnClickListener);
        hauntLayout.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here is paired with the unregister in onSafeRelease; the two event handlers
        // below only fire between those calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        refreshAccountInfo();
        // Runs after refreshAccountInfo and sets the location text unconditionally, so the city
        // name shows even when refreshAccountInfo skipped it for a cityId of zero or less.
        refreshCityView();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // Only a successful city choice is handled; data is read without a null check, so an OK
        // result for this code must carry the "clientLocation" extra.
        if(requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            // With a province id above zero the stored label is the province and city joined by
            // one space, e.g. province "A" and city "B" give "A B"; otherwise only the country
            // name is sent.
            if (clientLocation.getProvinceId() > 0) {
                registController(UserController.getInstance().updateCity(getLoginAccount(), clientLocation.getCityId(),
                        clientLocation.getProvinceName() + " " + clientLocation.getCityName(), new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                super.onError(controller, exception);
                                // The only user feedback on failure is the exception detail; the
                                // success path does nothing in this listener.
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
            } else {
                registController(UserController.getInstance().updateCity(getLoginAccount(), clientLocation.getCityId(),
                        clientLocation.getCountryName(), new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                super.onError(controller, exception);
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
            }
        }
    }

    @Override
    public void onPickerImage(Uri uri){
        // A null uri is dropped silently, with no dialog and no upload.
        if(uri != null){
            // The local file path from the uri is uploaded first; its result URL is then used for
            // the avatar update in onNext.
            registController(UploadController.getInstance().uploadFile(getLoginAccount(),
                    1,
                    0, uri.getPath(), new Listener<UploadFileResultBean>() {
                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    // The dialog stays open across both the upload and the avatar update;
                    // dismissing it cancels mLastController, which by then may be either step.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1116), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelController(mLastController);
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean data) {
                    // The second request is chained from the upload's onNext, so the avatar is
                    // only updated once a URL exists.
                    registController(UserController.getInstance().updateAvatar(getLoginAccount(), data.url, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // Taking over mLastController lets a dialog dismissal during this step
                            // cancel the avatar update instead of the finished upload.
                            mLastController = controller;
                        }

                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            // Cleared before dismissDialog so that the dialog's dismiss listener
                            // does not try to cancel a controller that has already finished.
                            mLastController = null;
                            getDialogModule().dismissDialog();
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            mLastController = null;
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                        }
                    }));
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    // Same order as above: clear the controller, close the dialog, then show the
                    // generic failure text shared with the avatar-update error.
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                }
            }));
        }
    }

    private void gotoEditAddress(){
        // Records the statistic before opening the address list; the click handler records its own
        // event as well.
        UmengStatistics.addStatisticEvent(13029);
        MyAddressListActivity.launch(getActivity());
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Matches the register in onSafePostCreate so the bus stops calling this activity after
        // release.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar(){
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_481));
        mTitleBar.setRightViewIsGone();
        // The back view just finishes this screen; no result is set.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * A single listener for every row: each case opens one screen and most also log event 37024009
     * with a distinct second value from 1 to 15.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener(){
        @Override
        public void onSafeClickNotFast(View v) {
            int id = v.getId();
            switch (id){
                case R.id.qrcode_layout:
                    QRcodeActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(37024009, 4L);
                    break;
                case R.id.address_layout:
                    gotoEditAddress();
                    UmengStatistics.addStatisticEvent(37024009, 5L);
                    break;
                case R.id.city_layout:
                    EditAccountCityActivity.launch(getActivity(), getLoginAccount().getCityId(), REQUEST_CODE_CHOICE_CITY);
                    UmengStatistics.addStatisticEvent(37024009, 8L);
                    break;
                case R.id.icon_layout:{
                    // Offers two choices besides cancel; index 0 starts the camera and index 1 the
                    // avatar picker, and onPickerImage is the override here that uploads a
                    // non-null image uri.
                    ActionSheet.createBuilder(getActivity(), getSupportFragmentManager()).
                            setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                            .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                            .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if(index == 0){
                                getPickerModule().launchTakePictureForResult();
                            }else if(index == 1){
                                getPickerModule().launchPickerToAvatarForResult();
                            }
                        }
                    }).show();
                    // Logged when the sheet is shown, whichever option the user then picks,
                    // including cancel.
                    UmengStatistics.addStatisticEvent(37024009, 1L);
                    break;
                }
                case R.id.icon:
                    // Opens the current avatar as a WebP URL built from getAvatar, not from the
                    // big icon URI shown in the row.
                    ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(getLoginAccount().getAvatar()));
                    break;
                case R.id.name_layout:
                    EditNickNameActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(37024009, 2L);
                    break;
                case R.id.level_layout:{
                    Account account = getLoginAccount();
                    // The level page URL carries the icon URI, nickname, active days, today's
                    // activity and the auth flag from the current account.
                    String url = WebUrlConfig.getLevelUrl(account.getWebIconUri().toString(), account.getNickName(), account.getActiveDay(), account.getTodayActive(), account.isAuthFlag());
                    PublicWebViewActivity.launch(getActivity(), url, PetStringUtil.getString(R.string.pet_text_747));
                    UmengStatistics.addStatisticEvent(37024009, 3L);
                    break;
                }
                case R.id.gender_layout:
                    EditGenderActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(37024009, 6L);
                    break;
                case R.id.sign_layout:
                    EditSignActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(37024009, 9L);
                    break;
                case R.id.age_layout:
                    EditAgeActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(37024009, 7L);
                    break;
                case R.id.affective_layout:
                    EditAffectiveActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(37024009, 10L);
                    break;
                case R.id.occupation_layout:
                    EditOccupationActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(37024009, 11L);
                    break;
                case R.id.horoscope_layout:
                    EditHoroscopeActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(37024009, 12L);
                    break;
                case R.id.haunt_layout:
                    // These three editors receive this activity itself rather than getActivity().
                    EditHauntsActivity.launch(AccountInfoActivity.this);
                    UmengStatistics.addStatisticEvent(37024009, 13L);
                    break;
                case R.id.my_interest_layout:
                    EditInterestActivity.launch(AccountInfoActivity.this);
                    UmengStatistics.addStatisticEvent(37024009, 14L);
                    break;
                case R.id.my_want_pet_layout:
                    WantPetBreedActivity.launch(AccountInfoActivity.this);
                    UmengStatistics.addStatisticEvent(37024009, 15L);
                    break;
                // The only case that logs no statistic event.
                case R.id.pet_feed_year_layout:
                    RaiseAgeActivity.launch(getActivity());
                    break;
            }
        }
    };

    private void refreshAccountInfo(){
        Account account = getLoginAccount();

        // Every value is read again from the login account on each call, so the view matches
        // whatever the account holds at that moment.
        mIconImageView.setImageURI(account.getBigIconUri());

        mNickNameView.setText(account.getNickName());
        mUidView.setText(String.valueOf(account.getUid()));
        mLevelView.setLevel(account.getLevel());
        mGenderView.setText(PetStringUtil.getString(account.isBoy() ? R.string.pet_text_938 : R.string.pet_text_225));

        // An empty or null signature shows a placeholder string; otherwise the text goes through
        // Helper.trimSpaceBetweenWrap first.
        if(TextUtils.isEmpty(account.getSignText())){
            mSignView.setText(PetStringUtil.getString(R.string.pet_text_467));
        } else {
            mSignView.setText(Helper.trimSpaceBetweenWrap(account.getSignText()));
        }
        // A cityId of zero or less leaves the location text as it was; refreshCityView sets it
        // separately.
        if(account.getCityId() > 0){
            mLocationView.setText(account.getCityName());
        }

        // Age comes from the birthday; zero or less clears the field instead of showing a number.
        int age = PetTimeUtils.getUserAge(account.getBirthday());
        if(age > 0){
            mAgeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
        } else{
            mAgeView.setText("");
        }
        // The stored value is 1-based, so affective 1 maps to index 0 in sAffectiveStr; 0 or
        // anything past the array's length clears the text.
        int affectivePosition = account.getAffective() - 1;

        if(affectivePosition >= 0 && affectivePosition < EditAffectiveActivity.sAffectiveStr.length){
            mAffectiveView.setText(EditAffectiveActivity.sAffectiveStr[affectivePosition]);
        } else{
            mAffectiveView.setText("");
        }

        // Same 1-based mapping against sHoroscopeStr, with the same clear on an out-of-range
        // value.
        int horoscopePosition = account.getHoroscope() - 1;
        if( horoscopePosition >= 0 && horoscopePosition < EditHoroscopeActivity.sHoroscopeStr.length){
            mHoroscopeView.setText(EditHoroscopeActivity.sHoroscopeStr[horoscopePosition]);
        } else{
            mHoroscopeView.setText("");
        }

        // The progress area is redrawn on every full refresh, not only on completeness events.
        refreshProgress();

        // The occupation name is fetched asynchronously by id, so this row may update after the
        // rest; an error blanks it.
        registController(OccupationController.getInstance().getOccupationById(getLoginAccount(), getLoginAccount().getOccupation(), new Listener<OccupationBean>() {
            @Override
            public void onNext(Controller controller, OccupationBean occupationBean) {
                super.onNext(controller, occupationBean);
                mOccupationView.setText(occupationBean.getNameByLanguage());
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                mOccupationView.setText("");
            }
        }));

        mInterestText.setText(account.getInterest());
        mHauntText.setText(account.getHaunts());

        // Joins the wanted-breed names with "、", e.g. names X, Y, Z give "X、Y、Z"; the separator is
        // skipped after the last item.
        StringBuilder sb = new StringBuilder();

        // A null list leaves the previous text in place, while an empty list sets an empty string.
        if(account.getWantBreedIds() != null) {
            for (int i = 0; i < account.getWantBreedIds().size(); i++) {
                sb.append(account.getWantBreedIds().get(i).name);
                if (i < account.getWantBreedIds().size() - 1) {
                    sb.append("、");
                }
            }
            mWantBreedsText.setText(sb);
        }

        // Cleared on every refresh; nothing from the account is written here.
        mPetFeedYearsText.setText("");
    }

    private void refreshCityView() {
        Account account = getLoginAccount();
        // Writes the city name whatever the cityId is, unlike the check in refreshAccountInfo.
        mLocationView.setText(account.getCityName());
    }

    /**
     * Delivered on the main thread, so the view updates are made on the UI thread; any account
     * change triggers a full refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event){
        refreshAccountInfo();
    }

    /**
     * Only the completeness area is redrawn for this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoCompletenessEvent event){
        refreshProgress();
    }

    private void refreshProgress(){
        Account account = getLoginAccount();
        // Exactly 100 hides the whole progress area; any other value shows it.
        if(account.getCompleteness() == 100) {
            mProgressLayout.setVisibility(View.GONE);
        } else {
            mProgressLayout.setVisibility(View.VISIBLE);
            // The percentage text, the coin count and the bar all take the same completeness
            // value, e.g. 60 sets the bar to 60 and formats 60 into the text.
            mInfoCompleteProgressText.setText(String.format(PetStringUtil.getString(R.string.pet_text_274), account.getCompleteness()));
            mInfoCompleteProgressGold.setText(String.valueOf(account.getCompletenessCoin()));
            mInfoCompleteProgress.setProgress(account.getCompleteness());
        }
    }
}
