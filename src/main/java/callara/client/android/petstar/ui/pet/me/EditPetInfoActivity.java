/*
 * Shows one pet's profile for editing and sends each change to the server as soon as the user
 * picks it. The pet detail comes either serialized in the launching intent or, when only an id is
 * given, from PetController.getPetDetail in onSafeCheckData. Both paths end in initAll, which
 * fills the views and caches the birth, arrival and creation dates as separate year, month and day
 * fields. Row click handlers open pickers, dialogs or other activities; their results update local
 * state and fire a PetController update with no listener, while event-bus events and activity
 * results refresh the views. The cached dates tie the pickers together: the birthday is capped at
 * the creation date, and the arrival date must fall between the birthday and the creation date.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetFoodChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.pet.PetFoodListActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.publicview.ChoiceWeightWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditPetInfoActivity extends PetstarActivity {

    /**
     * Intent extra keys; each launch overload sets exactly one of them, and onSafeCreate reads
     * both.
     */
    private static final String PET_ID = "petid";
    private static final String PET_DETAIL = "petdetail";

    /**
     * Request codes that let onSafeActivityResult tell the breed picker's result from the food
     * picker's result.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x6001;
    private static final int REQUEST_CODE_CHOICE_FOOD = 0x6002;

    private static final int REQUEST_CODE_PHOTO = 0x6000;

    private TitleBar mTitleBar;
    private FrescoImageView mPetIcon;
    private TextView mNameTextView;
    private TextView mGenderTextView;
    private TextView mBreedTextView;
    private TextView mBirthdayTextView;
    private TextView mArriveDayTextView;
    private TextView mFoodTextView;
    private TextView mWeightTextView;
    private TextView mCreateTimeTextView;
    private TextView mSterilizationTextView;

    private View mDeletePetButton;

    private View mIconLayout;
    private View mNameLayout;
    private View mGenderLayout;
    private View mSterilizationLayout;
    private View mBreedLayout;
    private View mBirthdayLayout;
    private View mArriveDayLayout;
    private View mWeightLayout;
    private View mFoodLayout;
    private View mPetArriveTimeTipView;
    /**
     * Last known weight in whole kilograms. It starts at 1 so the weight picker has a starting
     * value, and refreshPetInfo overwrites it with mPetDetailBean.weight, which may be 0.
     */
    private int mCurrentWeight = 1;
    /**
     * Birth date split into parts as TimeUtils returns them. These parts are passed unchanged to
     * the date pickers and into the strings sent to the server.
     */
    private int mBirthYear;
    private int mBirthMonth;
    private int mBirthDay;
    private int mGoHomeYear;
    private int mGoHomeMonth;
    private int mGoHomeDay;
    /**
     * Creation date parts, used as the upper bound of both the birthday picker and the arrival
     * picker.
     */
    private int mCreateYear;
    private int mCreateMonth;
    private int mCreateDay;

    private long mPetId;
    /**
     * True when the activity was started with the action "setWeight". onBackPressed then reports
     * RESULT_OK once a nonzero weight is known.
     */
    private boolean mSetWeightAction;

    private GetPetDetailBean mPetDetailBean;
    /**
     * Holds the detail request while it is loading. A non-null value means the load is still
     * pending, so dismissing its progress dialog cancels the request and closes the screen.
     */
    private Controller mLastGetPetDetailController;
    private Listener<GetPetDetailBean> mGetPetDetailListener = new Listener<GetPetDetailBean>() {
        @Override
        public void onStart(Controller controller) {
            mLastGetPetDetailController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // onNext clears the field before it dismisses the dialog, so a normal
                    // completion does not fall into this cancel-and-finish branch.
                    if (mLastGetPetDetailController != null) {
                        cancelController(mLastGetPetDetailController);
                        finish();
                    }
                }
            });
        }

        @Override
        public void onNext(Controller controller, GetPetDetailBean result) {
            mLastGetPetDetailController = null;
            getDialogModule().dismissDialog();
            // The result is stored before initAll runs, because initAll, the click handlers and
            // the event handlers all read mPetDetailBean.
            mPetDetailBean = result;
            initAll();
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            ToastUtils.show(getApplicationContext(), exception.getDetail());
            getDialogModule().dismissDialog();
        }
    };
    /**
     * Tracks whichever request of the icon flow is current: first the upload, then the icon
     * update. The upload's progress dialog cancels it when dismissed.
     */
    private Controller mLastController;

    /**
     * Opens the screen with a full detail already loaded, so no detail request is made. A null
     * activity is ignored.
     */
    public static void launch(Activity activity, GetPetDetailBean petDetailBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditPetInfoActivity.class)
                    .putExtra(PET_DETAIL, petDetailBean));
        }
    }

    /**
     * Opens the screen with only a pet id; the detail is then fetched in onSafeCheckData. A null
     * activity is ignored.
     */
    public static void launch(Activity activity, long petId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditPetInfoActivity.class)
                    .putExtra(PET_ID, petId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent. The check below treats any value of 0 or less as
        // "no id".
        mPetId = getIntent().getLongExtra(PET_ID, 0);
        mPetDetailBean = (GetPetDetailBean) getIntent().getSerializableExtra(PET_DETAIL);
        mSetWeightAction = "setWeight".equals(getIntent().getAction());

        // When a detail bean is supplied, its pet id replaces any id extra, so later requests and
        // deletion use the bean's id.
        if (mPetDetailBean != null && mPetDetailBean.pet != null) {
            mPetId = mPetDetailBean.pet.id;
        }

        // If there is neither a bean nor a positive id, the screen finishes before setContentView,
        // so none of the views are ever bound.
        if (mPetDetailBean == null && mPetId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_edit_pet);

        initTitleBar();
        mPetIcon = (FrescoImageView) findViewById(R.id.icon);
        mNameTextView = (TextView) findViewById(R.id.name);
        // Caps the name width at the screen width minus 120dp. For example, a 1080 px screen at a
        // density of 3 gives 1080 - 360 = 720 px.
        mNameTextView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
        mGenderTextView = (TextView) findViewById(R.id.gender);
        mBreedTextView = (TextView) findViewById(R.id.breed);
        mBirthdayTextView = (TextView) findViewById(R.id.birthday);
        mArriveDayTextView = (TextView) findViewById(R.id.arrive);
        mFoodTextView = (TextView) findViewById(R.id.food);
        mWeightTextView = (TextView) findViewById(R.id.weight);
        mCreateTimeTextView = (TextView) findViewById(R.id.create_time);
        mSterilizationTextView = (TextView) findViewById(R.id.sterilization);

        mDeletePetButton = findViewById(R.id.delete_pet);

        mIconLayout = findViewById(R.id.icon_layout);
        mNameLayout = findViewById(R.id.name_layout);
        mGenderLayout = findViewById(R.id.gender_layout);
        mBreedLayout = findViewById(R.id.breed_layout);
        mBirthdayLayout = findViewById(R.id.birthday_layout);
        mFoodLayout = findViewById(R.id.food_layout);
        mArriveDayLayout = findViewById(R.id.arrive_layout);
        mWeightLayout = findViewById(R.id.weight_layout);
        mSterilizationLayout = findViewById(R.id.sterilization_layout);

        mPetArriveTimeTipView = findViewById(R.id.pet_arrive_time_tip);

        initListener();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Subscribes to the pet change events handled below. onSafeRelease unregisters the
        // subscription.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        // A detail bean from the intent is shown right away. Otherwise onSafeCheckData starts the
        // fetch, and its onNext calls initAll.
        if (mPetDetailBean != null) {
            initAll();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        if (mPetDetailBean == null) {
            loadPetDetailData();
        }
    }

    /**
     * Requires mPetDetailBean to be non-null. refreshPetInfo also reads mPetDetailBean.weight, and
     * not only the pet passed to it.
     */
    private void initAll() {
        refreshPetInfo(mPetDetailBean.pet);
        refreshPetFoodInfo(mPetDetailBean.food);
    }

    public void loadPetDetailData() {
        // Cancels any earlier detail request first, so only the newest listener's onNext can
        // replace mPetDetailBean.
        cancelController(mLastGetPetDetailController);
        registController(PetController.getInstance().getPetDetail(getLoginAccount(),
                true, mPetId, mGetPetDetailListener));
    }


    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Unregisters the activity and cancels both tracked requests, so their listeners do not
        // update views after release.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastGetPetDetailController);
        cancelController(mLastController);
    }

    private void initListener() {

        mIconLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 of the other buttons takes a photo and index 1 opens the avatar
                        // picker. Either way the chosen image returns through onPickerImage.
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

        mPetIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the current icon in the image viewer, using the WebP URL built from
                // pet.getIcon().
                ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(mPetDetailBean.pet.getIcon()));
            }
        });

        mNameLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                EditPetNameActivity.launch(getActivity(), mPetDetailBean.pet);
            }
        });

        mGenderLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showGenderWindow();
            }
        });

        mSterilizationLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showSterilizationWindow();
            }
        });

        mBreedLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Asks for confirmation first. The breed chosen in PetBreedChoiceOneActivity comes
                // back to onSafeActivityResult under REQUEST_CODE_CHOICE_BREED.
                getDialogModule().showTwoButtonDialog(null,
                        PetStringUtil.getString(R.string.pet_text_214),
                        PetStringUtil.getString(R.string.pet_text_802),
                        PetStringUtil.getString(R.string.go_on),
                        null, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PetBreedChoiceOneActivity.launch(getActivity(),REQUEST_CODE_CHOICE_BREED);
                            }
                        });
            }
        });

        mBirthdayLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showTwoButtonDialog(null,
                        PetStringUtil.getString(R.string.pet_text_1328),
                        PetStringUtil.getString(R.string.pet_text_802),
                        PetStringUtil.getString(R.string.go_on),
                        null, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The birthday picker cannot go past the creation date. It opens
                                // on the cached birth date, which is today when no birthday is
                                // stored.
                                ChoiceDayWindow window = new ChoiceDayWindow(EditPetInfoActivity.this, PetStringUtil.getString(R.string.pet_text_873));
                                window.setMaxDate(mCreateYear, mCreateMonth, mCreateDay, PetStringUtil.getString(R.string.pet_text_1235));
                                window.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                                    @Override
                                    public void onChoice(ChoiceDayWindow window1, int year, int month, int day) {
                                        updateBirthDay(year, month, day);
                                    }
                                });
                                window.show(mTitleBar, mBirthYear, mBirthMonth, mBirthDay);
                            }
                        });
            }
        });

        mArriveDayLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                // A confirmation is shown only when an arrival date already exists. Setting the
                // date for the first time opens the picker directly.
                if (mPetDetailBean.pet.goHomeTime > 0) {

                    getDialogModule().showTwoButtonDialog(null,
                            PetStringUtil.getString(R.string.pet_text_1252),
                            PetStringUtil.getString(R.string.pet_text_802),
                            PetStringUtil.getString(R.string.go_on),
                            null, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    showChoiceGoHomeTimeWindow();
                                }
                            });
                } else {
                    showChoiceGoHomeTimeWindow();
                }
            }
        });

        mWeightLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceWeightWindow window = new ChoiceWeightWindow(EditPetInfoActivity.this);
                window.setChoiceWeightListener(new ChoiceWeightWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoiceWeight(ChoiceWeightWindow window, int weight) {
                        // The text is updated at once, without waiting for the server. The request
                        // sends both the previous weight from mPetDetailBean and the new one, and
                        // mPetDetailBean.weight changes only through AccountPetWeightChangeEvent.
                        mCurrentWeight = weight;
                        mWeightTextView.setText(mCurrentWeight + "kg");

                        registController(PetController.getInstance().updatePetWeight(getLoginAccount(),
                                mPetDetailBean.pet.id, mPetDetailBean.weight, mCurrentWeight, null));
                    }
                });
                window.show(mTitleBar, mCurrentWeight);
            }
        });

        mFoodLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The food list is filtered by the breed's raceId, so a tap does nothing while the
                // pet has no breed.
                if (mPetDetailBean.pet.breed == null) {
                    return;
                }
                PetFoodListActivity.launchForChoice(getActivity(), mPetDetailBean.pet.breed.raceId, REQUEST_CODE_CHOICE_FOOD);
            }
        });

        mDeletePetButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_46),
                        PetStringUtil.getString(R.string.pet_text_596),
                        PetStringUtil.getString(R.string.pet_text_48),
                        null, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Deletes the pet using mPetId, which comes from the intent extra
                                // or from the bean's pet id.
                                registController(PetController.getInstance().delPet(getLoginAccount(), mPetId, new Listener<Boolean>() {
                                    @Override
                                    public void onStart(Controller controller) {
                                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                                    }

                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        getDialogModule().dismissDialog();

                                        // The activity that ActivitiesHelper reports as second is
                                        // fetched before this one finishes. It is then finished as
                                        // well.
                                        Activity activity = ActivitiesHelper.getInstance().getSecondActivity();

                                        finish();

                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException exception) {
                                        getDialogModule().dismissDialog();
                                        ToastUtils.show(getContext(), exception.getDetail());
                                    }
                                }));
                            }
                        });
            }
        });
    }

    private void showGenderWindow() {
        if (mPetDetailBean == null || mPetDetailBean.pet == null) {
            return;
        }

        // The picker index maps to the gender code as index + 1, so index 0 gives 1 and index 1
        // gives 2, matching the check in refreshPetInfo.
        String[] items = new String[]{"GG", "MM"};
        ChoiceCommentStringWindow window = new ChoiceCommentStringWindow(getContext(), items);
        window.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {

            @Override
            public void onChoice(ChoiceCommentStringWindow window, int current, String weight) {
                // Only the local bean and the server are updated here. The gender text view is not
                // refreshed by this handler.
                mPetDetailBean.pet.gender = current + 1;
                registController(PetController.getInstance().updatePetGender(getLoginAccount(), mPetDetailBean.pet.id, mPetDetailBean.pet.gender, null));
            }
        });
        // Preselects index 0 when isBoy() holds and index 1 otherwise.
        window.show(mTitleBar, (mPetDetailBean.pet.isBoy() ? 0 : 1));
    }

    private void showSterilizationWindow() {

        if (mPetDetailBean == null || mPetDetailBean.pet == null) {
            return;
        }
        // The three options are in the same order as sterilization codes 1, 2 and 3 shown by
        // refreshPetInfo, so the chosen index + 1 is the code.
        String[] items = new String[]{PetStringUtil.getString(R.string.pet_text_618), PetStringUtil.getString(R.string.pet_text_1399), PetStringUtil.getString(R.string.unknown)};
        ChoiceCommentStringWindow window = new ChoiceCommentStringWindow(getContext(), items);
        window.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {

            @Override
            public void onChoice(ChoiceCommentStringWindow window, int current, String weight) {
                mPetDetailBean.pet.sterilization = current + 1;
                registController(PetController.getInstance().updatePetSterilization(getLoginAccount(), mPetDetailBean.pet.id, mPetDetailBean.pet.sterilization, null));
            }
        });
        // Preselects the stored code minus one. The value is clamped at 0, so an unset code of 0
        // opens on the first option instead of index -1.
        window.show(mTitleBar, Math.max(mPetDetailBean.pet.sterilization - 1, 0));
    }

    /**
     * Arrival picker limited to the range from the cached birthday to the creation date. It opens
     * on the cached arrival date, which is today when none is stored.
     */
    public void showChoiceGoHomeTimeWindow() {
        ChoiceDayWindow window = new ChoiceDayWindow(this, PetStringUtil.getString(R.string.pet_text_873));
        window.setMinDate(mBirthYear, mBirthMonth, mBirthDay, PetStringUtil.getString(R.string.pet_text_76));
        window.setMaxDate(mCreateYear, mCreateMonth, mCreateDay, PetStringUtil.getString(R.string.pet_text_164));
        window.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
            @Override
            public void onChoice(ChoiceDayWindow window1, int year, int month, int day) {
                updateGoHomeTime(year, month, day);
            }
        });
        window.show(mTitleBar, mGoHomeYear, mGoHomeMonth, mGoHomeDay);
    }

    private void updateBirthDay(int year, int month, int day) {
        mBirthYear = year;
        mBirthMonth = month;
        mBirthDay = day;
        // The date is sent as year-month-day with no zero padding, so single-digit months and days
        // produce one-character parts. The display text below uses the same format.
        registController(PetController.getInstance().updatePetBirthday(getLoginAccount(),
                mPetDetailBean.pet.id,
                mBirthYear + "-" + mBirthMonth + "-" + mBirthDay, null));
        mBirthdayTextView.setText(mBirthYear + "-" + mBirthMonth + "-" + mBirthDay);

        // If the new birthday is strictly later than the cached arrival date, the arrival date is
        // moved to the birthday, so arrival is never earlier than birth. Equal dates do not
        // trigger this.
        if (compareDate(mBirthYear, mBirthMonth, mBirthDay, mGoHomeYear, mGoHomeMonth, mGoHomeDay)) {
            updateGoHomeTime(year, month, day);
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1222));
        }
    }

    private void updateGoHomeTime(int year, int month, int day) {
        mGoHomeYear = year;
        mGoHomeMonth = month;
        mGoHomeDay = day;
        // The same unpadded year-month-day format is used as for the birthday. setArriveDayView
        // then switches the row to its "has a date" layout.
        registController(PetController.getInstance().updateGoHomeTime(getLoginAccount(),
                mPetDetailBean.pet.id,
                mGoHomeYear + "-" + mGoHomeMonth + "-" + mGoHomeDay, null));
        setArriveDayView();
    }

    private void setArriveDayView() {
        // The cast requires the row's parent to be a LinearLayout. The row shrinks to 48dp and
        // hides the tip; refreshPetInfo uses 60dp with the tip visible when no arrival date is
        // stored.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mArriveDayLayout.getLayoutParams();
        params.height = ScreenUtils.dp2px(getContext(), 48);
        mArriveDayLayout.setLayoutParams(params);
        mPetArriveTimeTipView.setVisibility(View.GONE);
        mArriveDayTextView.setText(mGoHomeYear + "-" + mGoHomeMonth + "-" + mGoHomeDay);
    }

    private void refreshPetInfo(PetBean pet) {
        if (pet == null) {
            return;
        }
        // The big icon URI is used here, while the full-screen viewer uses the WebP URL of
        // getIcon().
        mPetIcon.setImageURI(pet.getBigIconUri());
        mNameTextView.setText(pet.name);

        // Only code 1 gets the first label. Every other code, including 0, gets the second label.
        if (pet.gender == 1) {
            mGenderTextView.setText("GG");
        } else {
            mGenderTextView.setText("MM");
        }

        // When the breed is null, the breed text and the sterilization row keep whatever they
        // showed before.
        if (pet.breed != null) {
            mBreedTextView.setText(pet.breed.name);

            // The sterilization row is shown only for breeds that support it. Codes outside 1 to 3
            // show empty text.
            if (pet.breed.hasSterilization()) {
                mSterilizationLayout.setVisibility(View.VISIBLE);
                if (pet.sterilization == 1) {
                    mSterilizationTextView.setText(PetStringUtil.getString(R.string.pet_text_618));
                } else if (pet.sterilization == 2) {
                    mSterilizationTextView.setText(PetStringUtil.getString(R.string.pet_text_1399));
                } else if (pet.sterilization == 3) {
                    mSterilizationTextView.setText(PetStringUtil.getString(R.string.unknown));
                } else {
                    mSterilizationTextView.setText("");
                }
            } else {
                mSterilizationLayout.setVisibility(View.GONE);
            }
        }

        // A birthday of 0 falls back to the current time, so the pickers still have a starting
        // date. The birthday text is left unset in that case.
        long birthTimme = pet.birthday != 0 ? pet.birthday : System.currentTimeMillis();
        mBirthYear = TimeUtils.getYear(birthTimme);
        mBirthMonth = TimeUtils.getMonth(birthTimme);
        mBirthDay = TimeUtils.getDay(birthTimme);
        if (pet.birthday != 0) {
            mBirthdayTextView.setText(mBirthYear + "-" + mBirthMonth + "-" + mBirthDay);
        }

        // The same fallback applies to the arrival date. With no stored date the row stays taller
        // and shows the tip instead of a date.
        long goHomeTimeTime = pet.goHomeTime != 0 ? pet.goHomeTime : System.currentTimeMillis();
        mGoHomeYear = TimeUtils.getYear(goHomeTimeTime);
        mGoHomeMonth = TimeUtils.getMonth(goHomeTimeTime);
        mGoHomeDay = TimeUtils.getDay(goHomeTimeTime);
        if (pet.goHomeTime != 0) {
            setArriveDayView();
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mArriveDayLayout.getLayoutParams();
            params.height = ScreenUtils.dp2px(getContext(), 60);
            mArriveDayLayout.setLayoutParams(params);
            mPetArriveTimeTipView.setVisibility(View.VISIBLE);
        }

        // The creation time is used as-is, even when it is 0. It becomes the upper bound of both
        // date pickers.
        long createTimeTime = pet.createTime;
        mCreateYear = TimeUtils.getYear(createTimeTime);
        mCreateMonth = TimeUtils.getMonth(createTimeTime);
        mCreateDay = TimeUtils.getDay(createTimeTime);
        mCreateTimeTextView.setText(mCreateYear + "-" + mCreateMonth + "-" + mCreateDay);

        // The weight comes from the detail bean and not from the pet argument. A weight of 0
        // leaves the weight text unchanged.
        mCurrentWeight = mPetDetailBean.weight;
        if (mCurrentWeight != 0) {
            mWeightTextView.setText(mCurrentWeight + "kg");
        }
    }

    private void refreshPetFoodInfo(PetFoodBean foodBean) {
        if (foodBean == null) {
            // With no food set, a placeholder string is shown instead of a name.
            mFoodTextView.setText(PetStringUtil.getString(R.string.pet_text_1400));
        } else {
            mFoodTextView.setText(foodBean.name);
        }
    }

    /**
     * 创建标题栏
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_448));
        mTitleBar.setRightViewIsGone();

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        // Finds the pet with the same id in the logged-in account's pet list, then replaces the
        // cached pet and redraws it. If no pet matches, nothing changes.
        for (PetBean bean : getLoginAccount().getPets()) {
            if (bean.id == mPetDetailBean.pet.id) {
                mPetDetailBean.pet = bean;
                refreshPetInfo(bean);
                return;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetFoodChangeEvent event) {
        // Food events for other pets are ignored.
        if (event.petId == mPetDetailBean.pet.id) {
            mPetDetailBean.food = event.food;
            refreshPetFoodInfo(mPetDetailBean.food);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetWeightChangeEvent event) {
        if (event.petId == mPetDetailBean.pet.id) {
            // Stores the new weight for this pet. onBackPressed reads this value for the setWeight
            // result, and the next weight update sends it as the previous weight.
            mPetDetailBean.weight = event.weight;
            refreshPetFoodInfo(mPetDetailBean.food);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK) {
            // Both pickers return their choice in the "result" extra. The breed update also sends
            // the current food along with the new breed.
            PetBreedBean breedBean = (PetBreedBean) data.getSerializableExtra("result");
            registController(PetController.getInstance().updatePetBreed(getLoginAccount(), mPetDetailBean.pet.id,
                    mPetDetailBean.food, breedBean, null));
        } else if (requestCode == REQUEST_CODE_CHOICE_FOOD && resultCode == RESULT_OK) {
            PetFoodBean foodBean = (PetFoodBean) data.getSerializableExtra("result");
            // Sends the current food together with the chosen one. The food text changes only when
            // AccountPetFoodChangeEvent arrives.
            registController(PetController.getInstance().updatePetFood(getLoginAccount(), mPetDetailBean.pet.id,
                    mPetDetailBean.food, foodBean, null));
        }
    }

    @Override
    public void onPickerImage(Uri uri) {
        if (uri != null) {
            // The chosen image is uploaded from its file path, and the returned URL is then set as
            // the pet icon. One progress dialog covers both steps and is dismissed only in their
            // onNext or onError.
            registController(UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, uri.getPath(), new Listener<UploadFileResultBean>() {
                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1116), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelController(mLastController);
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean result) {
                    // The nested request sets mLastController in its onStart, so dismissing the
                    // dialog from then on cancels the icon update instead of the finished upload.
                    registController(PetController.getInstance().updatePetIcon(getLoginAccount(), mPetDetailBean.pet.id, result.url, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            mLastController = controller;
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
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
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                }
            }));
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK only for the setWeight action and only once a nonzero weight is
        // stored. Otherwise the caller gets the default result.
        if (mSetWeightAction && mPetDetailBean.weight != 0) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Returns true only when the first date is strictly later. It compares years, then months,
     * then days. For example, with equal years and months 5 and 4, it returns true whatever the
     * days are, and fully equal dates return false.
     */
    private boolean compareDate(int year1, int month1, int day1, int year2, int month2, int day2) {
        if (year1 > year2) {
            return true;
        } else if (year1 == year2) {
            if (month1 > month2) {
                return true;
            } else if (month1 == month2) {
                if (day1 > day2) {
                    return true;
                }
            }
        }
        return false;
    }
}
