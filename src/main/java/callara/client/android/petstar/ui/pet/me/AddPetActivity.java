/*
 * Collects a new pet's photo, name, gender, breed, birthday, home-coming day and sterilization
 * status, checks them, uploads the photo and then creates the pet with the returned photo URL. The
 * static launch helpers put boolean extras ("isRegister", "isMate", "isWalkPet", "completeTask")
 * on the intent, and these decide which views show, which checks run and where the screen goes
 * after success. Form state lives in plain fields: it is written to the instance-state bundle,
 * read back in onSafeCreate and redrawn onto the views in onSafePostResume. addPet chains two
 * requests: upload success starts PetController.addPet, and add success sets the result and
 * finishes.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.services.mate.MatePublishActivity;
import callara.client.android.petstar.ui.walk.WalkingPetActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

public class AddPetActivity extends PetstarActivity {

    /**
     * Request code for the breed picker, matched again in onSafeActivityResult; it must differ
     * from any other request code this activity handles there.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 12289;

    /**
     * Extra key under which the new PetBean is returned to a caller that started this screen for a
     * result; in completeTask mode this key is not set.
     */
    public static final String RESULT_NAME = "result";

    private FrescoImageView mProfileImageView;
    private TextView mChoiceBreedTextView;
    private TextView mChoiceBirthDayTextView;
    private TextView mChoiceHomeDayTextView;
    private TextView mSterilizationTextView;
    private ImageView mBoyView;
    private ImageView mGirlView;
    private EditText mPetNameEditText;
    private Button mDoneButton;
    private Button mCancelButton;
    private TitleBar mTitleBar;
    private View mSterilizationLayout;

    /**
     * Path of the chosen photo, set in onPickerImage from Uri.getPath; while it is empty addPet
     * refuses to submit.
     */
    private String mPhotoFilePath;
    /**
     * 1 means the boy icon is lit and 2 the girl icon; the default 1 preselects boy.
     * onSafePostResume leaves both icons unchanged for any other value.
     */
    private int mGender = 1;
    private PetBreedBean mPetBreedBean;
    /**
     * Birthday parts as returned by ChoiceDayWindow; all three stay 0 until a date is picked, and
     * the year being 0 is what marks "not chosen".
     */
    private int mCurrentBirthdayYear;
    private int mCurrentBirthdayMonth;
    private int mCurrentBirthdayDay;
    /**
     * Home-coming day parts; optional, and sent to the server only when all three are positive.
     */
    private int mCurrentHomedayYear;
    private int mCurrentHomedayMonth;
    private int mCurrentHomedayDay;
    /**
     * 0 means not chosen; otherwise the 1-based position of the option picked in the sterilization
     * window, so 1 to 3.
     */
    private int mSterilization;
    /**
     * Holds only the add-pet request, so it can be cancelled on release or before a new add
     * starts; the upload request is registered but not stored here.
     */
    private Controller mLastController;

    /**
     * Does nothing when activity is null; the same guard is used by every launch helper below.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, AddPetActivity.class));
    }

    public static void launchForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, AddPetActivity.class), requestCode);
    }

    public static void launchForResult(Fragment fragment, int requestCode) {
        if (fragment == null) {
            return;
        }
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AddPetActivity.class), requestCode);
    }

    /**
     * Returns the intent rather than starting it. isRegister hides the sterilization row, shows
     * the cancel button and tip, skips the sterilization check and makes Back finish with a
     * statistic event.
     */
    public static Intent getLaunchToRegisterIntent(Activity activity) {
        if (activity == null) {
            return null;
        }
        return new Intent(activity, AddPetActivity.class).putExtra("isRegister", true);
    }

    /**
     * After a successful add, the mate publish screen is opened for the new pet.
     */
    public static void launchToPublicMate(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, AddPetActivity.class).putExtra("isMate", true));
    }

    /**
     * After a successful add, the walking screen is opened with all of the account's pets.
     */
    public static void launchToWalkPet(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, AddPetActivity.class).putExtra("isWalkPet", true));
    }

    /**
     * In this mode the result carries only completeTask=true and no PetBean.
     */
    public static void launchCompleteTask(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, AddPetActivity.class).putExtra("completeTask", true), requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pet_info);
        // Only fields are restored here; the views are not found until initView and are redrawn in
        // onSafePostResume. The keys must match onSaveInstanceState.
        if (savedInstanceState != null) {
            mPhotoFilePath = savedInstanceState.getString("mPhotoFilePath", mPhotoFilePath);
            mGender = savedInstanceState.getInt("mGender", mGender);
            mSterilization = savedInstanceState.getInt("mSterilization", mSterilization);
            // getSerializable returns null when the key is absent, so the breed falls back to "not
            // chosen".
            mPetBreedBean = (PetBreedBean) savedInstanceState.getSerializable("mPetBreedBean");
            mCurrentBirthdayYear = savedInstanceState.getInt("mCurrentBirthdayYear", mCurrentBirthdayYear);
            mCurrentBirthdayMonth = savedInstanceState.getInt("mCurrentBirthdayMonth", mCurrentBirthdayMonth);
            mCurrentBirthdayDay = savedInstanceState.getInt("mCurrentBirthdayDay", mCurrentBirthdayDay);
            mCurrentHomedayYear = savedInstanceState.getInt("mCurrentHomedayYear", mCurrentHomedayYear);
            mCurrentHomedayMonth = savedInstanceState.getInt("mCurrentHomedayMonth", mCurrentHomedayMonth);
            mCurrentHomedayDay = savedInstanceState.getInt("mCurrentHomedayDay", mCurrentHomedayDay);
        }
        // initView must run first, because initTitleBar uses mCancelButton and mDoneButton, which
        // initView looks up.
        initView();
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Listeners are attached after create, when mSterilizationLayout and mTitleBar already
        // exist.
        setListener();
        if (getIntent().getBooleanExtra("isRegister", false)) {
            UmengStatistics.addStatisticEvent(11057);
        }
        UmengStatistics.addStatisticEvent(36014015);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Registers the keyboard listener again on every resume; it only records the keyboard
        // height.
        getKeyBordHeight();
        // Shows the restored photo again; onPickerImage sets mPhotoFilePath once more from the
        // parsed Uri's path.
        if (!TextUtils.isEmpty(mPhotoFilePath)) {
            Uri url = UriUtils.parseUri(mPhotoFilePath);
            if (url != null) onPickerImage(url);
        }
        // Brings the gender icons, breed and dates back in line with the fields after a restore;
        // for example a birthday of 2020, 3, 5 shows as "2020-3-5".
        if (mGender == 1) {
            mBoyView.setBackgroundResource(R.drawable.icon_pet_boy_light);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
        } else if (mGender == 2) {
            mBoyView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_girl_light);
        }
        if (mPetBreedBean != null) {
            mChoiceBreedTextView.setText(mPetBreedBean.name);
        }
        if (mCurrentBirthdayYear > 0) {
            mChoiceBirthDayTextView.setText(mCurrentBirthdayYear + "-" + mCurrentBirthdayMonth + "-" + mCurrentBirthdayDay);
        }
        if (mCurrentHomedayYear > 0) {
            mChoiceHomeDayTextView.setText(mCurrentHomedayYear + "-" + mCurrentHomedayMonth + "-" + mCurrentHomedayDay);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onSafeCreate.
        outState.putString("mPhotoFilePath", mPhotoFilePath);
        outState.putInt("mGender", mGender);
        outState.putInt("mSterilization", mSterilization);
        outState.putSerializable("mPetBreedBean", mPetBreedBean);
        outState.putInt("mCurrentBirthdayYear", mCurrentBirthdayYear);
        outState.putInt("mCurrentBirthdayMonth", mCurrentBirthdayMonth);
        outState.putInt("mCurrentBirthdayDay", mCurrentBirthdayDay);
        outState.putInt("mCurrentHomedayYear", mCurrentHomedayYear);
        outState.putInt("mCurrentHomedayMonth", mCurrentHomedayMonth);
        outState.putInt("mCurrentHomedayDay", mCurrentHomedayDay);
    }

    private void initView() {
        mProfileImageView = (FrescoImageView) findViewById(R.id.profile_image);
        mPetNameEditText = (EditText) findViewById(R.id.petname_edit);
        mChoiceBreedTextView = (TextView) findViewById(R.id.choice_breed);
        mChoiceBirthDayTextView = (TextView) findViewById(R.id.choice_birthday);
        mChoiceHomeDayTextView = (TextView) findViewById(R.id.choice_homeday);
        mSterilizationTextView = (TextView) findViewById(R.id.choice_sterilization);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mDoneButton = (Button) findViewById(R.id.done_button);
        mGirlView = (ImageView) findViewById(R.id.girl_icon);
        mBoyView = (ImageView) findViewById(R.id.boy_icon);
        mSterilizationLayout = findViewById(R.id.sterilization_layout);
        // In register mode the sterilization row is always hidden. Otherwise it starts visible,
        // and once a breed is picked onSafeActivityResult keeps it only for breeds with
        // hasSterilization.
        if (getIntent().getBooleanExtra("isRegister", false)) {
            mSterilizationLayout.setVisibility(View.GONE);
        } else {
            mSterilizationLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void setListener() {
        // The two gender rows go through setGenderOnClick so mGender and the icons change
        // together.
        getUIModule().setViewInertOnClickListener(R.id.girl_layout, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                setGenderOnClick(false);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.boy_layout, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                setGenderOnClick(true);
            }
        });

        findViewById(R.id.profile_image_layout).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                String takeSomeBtn = PetStringUtil.getString(R.string.pet_text_36);
                String getPictureBtn = PetStringUtil.getString(R.string.pet_text_108);
                // The cancel title is separate, and the indexes follow the order of
                // setOtherButtonTitles: 0 for the first button, which takes a picture, and 1 for
                // the second, which picks an avatar.
                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802)).setOtherButtonTitles(takeSomeBtn, getPictureBtn).setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    getPickerModule().launchTakePictureForResult();
                                } else if (index == 1) {
                                    getPickerModule().launchPickerToAvatarForResult();
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }).show();
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.breed_layout, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // The chosen breed comes back in onSafeActivityResult under
                // REQUEST_CODE_CHOICE_BREED.
                PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.birthday_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow window = new ChoiceDayWindow(AddPetActivity.this, PetStringUtil.getString(R.string.pet_text_873));
                String dialogTitle = PetStringUtil.getString(R.string.pet_text_125);
                // Caps the birthday at the chosen home-coming day.
                window.setMaxDate(mCurrentHomedayYear, mCurrentHomedayMonth, mCurrentHomedayDay, dialogTitle);
                window.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {

                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mCurrentBirthdayYear = year;
                        mCurrentBirthdayMonth = month;
                        mCurrentBirthdayDay = day;
                        mChoiceBirthDayTextView.setText(mCurrentBirthdayYear + "-" + mCurrentBirthdayMonth + "-" + mCurrentBirthdayDay);
                    }
                });
                // All three parts being zero means no birthday has been picked yet, so the window
                // opens on today; otherwise it reopens on the previous pick.
                if (mCurrentBirthdayYear == 0 && mCurrentBirthdayMonth == 0 && mCurrentBirthdayDay == 0) {
                    long now = System.currentTimeMillis();
                    window.show(mTitleBar, TimeUtils.getYear(now), TimeUtils.getMonth(now), TimeUtils.getDay(now));
                } else {
                    window.show(mTitleBar, mCurrentBirthdayYear, mCurrentBirthdayMonth, mCurrentBirthdayDay);
                }
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.homeday_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow window = new ChoiceDayWindow(AddPetActivity.this, PetStringUtil.getString(R.string.pet_text_873));
                String dialogTitle = PetStringUtil.getString(R.string.pet_text_76);
                // The home-coming day cannot be before the birthday, the mirror of the cap set on
                // the birthday window.
                window.setMinDate(mCurrentBirthdayYear, mCurrentBirthdayMonth, mCurrentBirthdayDay, dialogTitle);
                window.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {

                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mCurrentHomedayYear = year;
                        mCurrentHomedayMonth = month;
                        mCurrentHomedayDay = day;
                        // The text switches to left alignment once a date has been picked.
                        mChoiceHomeDayTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        mChoiceHomeDayTextView.setText(mCurrentHomedayYear + "-" + mCurrentHomedayMonth + "-" + mCurrentHomedayDay);
                    }
                });
                if (mCurrentHomedayYear == 0 && mCurrentHomedayMonth == 0 && mCurrentHomedayDay == 0) {
                    long now = System.currentTimeMillis();
                    window.show(mTitleBar, TimeUtils.getYear(now), TimeUtils.getMonth(now), TimeUtils.getDay(now));
                } else {
                    window.show(mTitleBar, mCurrentHomedayYear, mCurrentHomedayMonth, mCurrentHomedayDay);
                }
            }
        });

        mSterilizationLayout.setOnClickListener(new OnNotFastClickListener() {

            // Built once when the listener is created; the three options map to positions 0, 1 and
            // 2.
            String[] mSterilizationArray = new String[]{
                    PetStringUtil.getString(R.string.pet_text_618), PetStringUtil.getString(R.string.pet_text_1399), PetStringUtil.getString(R.string.unknown) };

            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCommentStringWindow window = new ChoiceCommentStringWindow(getContext(), mSterilizationArray);
                window.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow window, int position, String strText) {
                        // Position is shifted by one so that 0 stays free for "not chosen";
                        // picking the third option stores 3.
                        mSterilization = position + 1;
                        mSterilizationTextView.setText(strText);
                    }
                });
                // Reopens on the previous choice; when nothing is chosen, max(0 - 1, 0) gives 0,
                // the first option.
                window.show(mTitleBar, Math.max(mSterilization - 1, 0));
            }
        });

        // 32 is the same limit addPet checks with EditTextUtil.calculateLength.
        EditTextUtil.autoLimitLength(mPetNameEditText, 32);
    }

    private void getKeyBordHeight() {
        View root = KeyBoardUtils.getActivityRoot(AddPetActivity.this);
        KeyBoardUtils.listenKeyBoard(root, new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                // Saves only a positive height that differs from the stored one, so zero is never
                // stored and an unchanged value is not written again.
                if (SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext()) != height) {
                    if (height > 0) {
                        SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
                    }
                }
            }

            @Override
            public void onKeyBoardHide() {
            }
        });
    }

    /**
     * Uses the same drawables as onSafePostResume, so the icons look the same after a restore.
     */
    private void setGenderOnClick(boolean isBoyIcon) {
        if (isBoyIcon) {
            mGender = 1;
            mBoyView.setBackgroundResource(R.drawable.icon_pet_boy_light);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
        } else {
            mGender = 2;
            mBoyView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_girl_light);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops an add-pet request still in flight so its callbacks do not run after release.
        cancelController(mLastController);
        if (mPetNameEditText != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mPetNameEditText);
            KeyBoardUtils.clearKeyBoardListener(mPetNameEditText);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_491));
        mTitleBar.setRightViewIsGone();
        // In register mode the title back view is hidden and a separate cancel button finishes the
        // screen; otherwise the title back view finishes it. Both paths log event 11058, as Back
        // does in register mode.
        if (getIntent().getBooleanExtra("isRegister", false)) {
            mCancelButton.setVisibility(View.VISIBLE);
            mCancelButton.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    UmengStatistics.addStatisticEvent(11058);
                    finish();
                }
            });
            mTitleBar.setLeftViewIsGone();
            mTitleBar.setLeftViewOnClickListener(null);
            findViewById(R.id.add_pet_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.add_pet_tip).setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            mCancelButton.setOnClickListener(null);
            mTitleBar.setLeftViewIsBack();
            mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    UmengStatistics.addStatisticEvent(11058);
                    finish();
                }
            });
        }
        // Done is the only way to start addPet.
        mDoneButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addPet();
            }
        });
    }

    /**
     * Checks run in this order: photo, empty name, name length, breed, birthday, then
     * sterilization. The first failure shows a toast and returns before any request starts.
     */
    private void addPet() {
        if (TextUtils.isEmpty(mPhotoFilePath)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_409));
            return;
        }
        final String petName = mPetNameEditText.getText().toString().trim();
        // The length comes from EditTextUtil, so it may differ from String.length; it must fall in
        // 1 to 32.
        int nameLength = EditTextUtil.calculateLength(petName, true);
        if (ValidationUtils.isEmpty(petName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1428));
            return;
        }
        if (nameLength > 32 || nameLength <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
            return;
        }
        if (mPetBreedBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_641));
            return;
        }
        // Any part being zero or less counts as no birthday, matching the all-zero default.
        if (mCurrentBirthdayYear <= 0 || mCurrentBirthdayMonth <= 0 || mCurrentBirthdayDay <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1333));
            return;
        }
        if (!getIntent().getBooleanExtra("isRegister", false)) {
            // Outside register mode a missing sterilization choice blocks the submit only when the
            // chosen breed has sterilization.
            if (mSterilization <= 0 && mPetBreedBean.hasSterilization()) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.write_sterilization_status));
                return;
            }
        }
        if (getIntent().getBooleanExtra("isRegister", false)) {
            UmengStatistics.addStatisticEvent(11059);
        }
        // Parts are joined without zero padding, for example 2019-7-1.
        final String brithDay = mCurrentBirthdayYear + "-" + mCurrentBirthdayMonth + "-" + mCurrentBirthdayDay;
        // When any home-coming day part is unset, null is sent instead of a date.
        final String goHomeTime = mCurrentHomedayYear > 0 && mCurrentHomedayMonth > 0 && mCurrentHomedayDay > 0 ? String.valueOf(mCurrentHomedayYear + "-" + mCurrentHomedayMonth + "-" + mCurrentHomedayDay) : null;
        // Upload picture
        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
        // The progress dialog is not cancelable and is dismissed in each success and error
        // callback of the chain below.
        registController(UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, mPhotoFilePath, new Listener<UploadFileResultBean>() {

            @Override
            public void onNext(Controller controller, final UploadFileResultBean bean) {
                UmengStatistics.addStatisticEvent(13050);
                // Cancels any earlier add request before starting the new one, so mLastController
                // always tracks the latest add request.
                cancelController(mLastController);
                // add Pet
                registController(mLastController = PetController.getInstance().addPet(getLoginAccount(), petName, bean.url, mGender, mPetBreedBean.id, brithDay, goHomeTime, mSterilization, new Listener<Boolean>() {

                    @Override
                    public void onNext(Controller controller, Boolean bean) {
                        // The dialog is dismissed before any result is set or navigation starts.
                        getDialogModule().dismissDialog();
                        // completeTask callers get only the flag back, not the pet.
                        if (getIntent().getBooleanExtra("completeTask", false)) {
                            Intent data = new Intent();
                            data.putExtra("completeTask", true);
                            setResult(Activity.RESULT_OK, data);
                        } else {
                            // Takes the account's last pet as the one just added; its id is used
                            // for the mate screen.
                            PetBean petBean = getLoginAccount().getLastPet();
                            setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_NAME, petBean));
                            if (getIntent().getBooleanExtra("isMate", false)) {
                                MatePublishActivity.launchToPublish(getActivity(), petBean.id);
                            } else if (getIntent().getBooleanExtra("isWalkPet", false)) {
                                WalkingPetActivity.launch(getActivity(), getLoginAccount().getPets());
                            }
                        }

                        // Every success path finishes the screen, including after starting the
                        // mate or walking screen.
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        // A failed add shows the error detail from the exception, while a failed
                        // upload (below) shows a fixed message.
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_150));
            }
        }));
    }

    @Override
    public void onPickerImage(Uri imageUri) {
        // Guards calls that arrive before initView has found the image view.
        if (mProfileImageView == null) {
            return;
        }
        if (imageUri != null) {
            mPhotoFilePath = imageUri.getPath();
            // Shows the image at a 64dp square.
            mProfileImageView.setImageURI(imageUri, ScreenUtils.dp2px(getContext(), 64.0F), ScreenUtils.dp2px(getContext(), 64.0F));
        } else {
            // A null Uri clears the photo, so addPet will refuse until a new one is picked.
            mPhotoFilePath = null;
            mProfileImageView.setImageURI(Uri.EMPTY);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only OK results from the breed picker are used; the breed is read from the "result"
        // extra.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == Activity.RESULT_OK) {
            mPetBreedBean = (PetBreedBean) data.getSerializableExtra("result");
            mChoiceBreedTextView.setText(mPetBreedBean.name);

            if (getIntent().getBooleanExtra("isRegister", false)) {
                mSterilizationLayout.setVisibility(View.GONE);
            } else {
                // Outside register mode the sterilization row follows the chosen breed's
                // hasSterilization.
                mSterilizationLayout.setVisibility(mPetBreedBean.hasSterilization() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In register mode Back logs the same event as the cancel button and finishes; otherwise
        // it falls through to the default behaviour.
        if (getIntent() != null && getIntent().getBooleanExtra("isRegister", false)) {
            UmengStatistics.addStatisticEvent(11058);
            finish();
        } else {
            super.onBackPressed();
        }

    }
}
