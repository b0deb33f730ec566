/*
 * Screen for adding one expense record. The user picks a category from a five-column grid, can
 * pick a date, add a note and attach one photo, then types the amount on a calculator. Finishing
 * the calculation turns the amount into hundredths and checks it. If a photo is attached it is
 * uploaded first and its URL goes with the record. The saved record goes back to the caller as a
 * result. Fields such as the date, image URI and selected category are shared state between the
 * click handlers, the network callbacks and the instance-state save and restore.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.services.tools.tally.adapter_item.TallyTypeItem;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.calculator.CalculatorView;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

public class TallyAddActivity extends PetstarActivity {

    /**
     * Request code for opening the attached photo in ShowImagesActivity; onSafeActivityResult
     * matches it to learn whether the user deleted the photo there.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES = 30617;

    /**
     * Starts with request code 0; on success the caller receives RESULT_OK with the created record
     * in the "tallyBean" extra.
     */
    public static void launchForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, TallyAddActivity.class), 0);
    }

    private TitleBar mTitleBar;

    private Uri mImageUri;
    /**
     * Epoch millis of the selected day, written only as a side effect of getDateString and sent as
     * the record time by addTally.
     */
    private long mCurrentTimeMills;
    private TextView mNoteText;
    private TextView mDateText;
    private FrescoImageView mCameraIcon;
    private RecyclerView mTallyTypeList;
    private TallyTypeAdapter mAdapter;
    private TallyCategoryBean mType;
    private CalculatorView mCalculatorView;
    private TextView mCalculatorWindow;
    /**
     * mValue, mNote and mType only hold values read back from saved state until the views and
     * adapter exist to receive them.
     */
    private String mValue;
    private String mNote;
    private View mCalculatorLayout;

    private TallyNoteDialog mTallyNoteDialog;
    private CalculateController mCalculateController;
    /**
     * Set by any user change (date, non-empty note, calculator input, picked photo); makes back
     * navigation ask for confirmation.
     */
    private boolean mHasEdit = false;
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_add);

        // Fields are restored before initView so its checks (mCurrentYear == 0, mImageUri == null)
        // keep the restored values instead of resetting to today and the default icon.
        if (savedInstanceState != null) {
            mImageUri = Uri.parse(savedInstanceState.getString("mPhotoFilePath"));
            mCurrentYear = savedInstanceState.getInt("mCurrentYear", mCurrentYear);
            mCurrentMonth = savedInstanceState.getInt("mCurrentMonth", mCurrentMonth);
            mCurrentDay = savedInstanceState.getInt("mCurrentDay", mCurrentDay);
            mValue = savedInstanceState.getString("windowValue", "0.00");
            mNote = savedInstanceState.getString("note");
            mType = (TallyCategoryBean) savedInstanceState.getSerializable("type");
        }

        initTitleBar();
        initView();

        // Must run after initView, which creates mCalculateController; the restored window text
        // seeds the calculator so input continues from it.
        if (!TextUtils.isEmpty(mValue)) {
            mCalculatorWindow.setText(mValue);
            mCalculateController.setInitialValue(Float.valueOf(mValue));
        }

        if (!TextUtils.isEmpty(mNote)) {
            mNoteText.setText(mNote);
        }
        if (mType != null) {
            // Selection is stored on the adapter before categories load; the item match is by id,
            // so the deserialized bean still marks the right item.
            mAdapter.mSelectTallyCategoryBean = mType;
        }
        // When no photo was attached, the saved string is empty, so the parsed Uri has empty text
        // and the default camera icon is used.
        if (mImageUri != null && !TextUtils.isEmpty(mImageUri.toString())) {
            setTallyNoteImgView(mImageUri);
        } else {
            setTallyNoteDefault();
        }

        if (mCurrentYear != 0) {
            String date = getDateString(mCurrentYear, mCurrentMonth, mCurrentDay);
            mDateText.setText(date);
        }

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after creation, when mAdapter already exists for the callbacks to fill.
        loadData();

    }

    /**
     * 当系统有可能杀死该Activity时调用，保存一些数据，以供恢复时使用
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty string stands for "no photo"; onSafeCreate turns it back into the default icon.
        outState.putString("mPhotoFilePath", mImageUri == null ? "" : mImageUri.toString());
        outState.putInt("mCurrentYear", mCurrentYear);
        outState.putSerializable("mCurrentMonth", mCurrentMonth);
        outState.putInt("mCurrentDay", mCurrentDay);
        outState.putString("windowValue", mCalculatorWindow.getText().toString());
        outState.putString("note", mNoteText.getText().toString());
        if (mAdapter != null && mAdapter.mSelectTallyCategoryBean != null) {
            outState.putSerializable("type", mAdapter.mSelectTallyCategoryBean);
        }
    }

    /**
     * Category list arrives possibly twice, first from cache and then from the network, and each
     * delivery replaces the whole adapter data.
     */
    private void loadData() {
        registController(TallyController.getInstance().categoryList(getLoginAccount(), new Listener<TallyCategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, TallyCategoryListBean tallyCategoryListBean) {
                super.onCacheComplete(controller, tallyCategoryListBean);
                mAdapter.setData(tallyCategoryListBean.categoryList);
            }

            @Override
            public void onNext(Controller controller, TallyCategoryListBean tallyCategoryListBean) {
                super.onNext(controller, tallyCategoryListBean);
                mAdapter.setData(tallyCategoryListBean.categoryList);
            }
        }));
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1365));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mHasEdit) {
            // Only the positive button finishes; the null second callback leaves the user on the
            // screen. Finishing this way sets no result, so the caller gets no record.
            getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        mCalculatorLayout = findViewById(R.id.calculator_layout);
        mCalculatorView = (CalculatorView) findViewById(R.id.calculator);
        mCalculatorWindow = (TextView) findViewById(R.id.calculator_window);

        mNoteText = (TextView) findViewById(R.id.note_text);

        mDateText = (TextView) findViewById(R.id.date_text);

        mCameraIcon = (FrescoImageView) findViewById(R.id.camera_icon);

        if (mImageUri == null) {
            setTallyNoteDefault();
        }

        mTallyTypeList = (RecyclerView) findViewById(R.id.tally_type_list);
        // Categories are laid out five per row.
        mTallyTypeList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        mAdapter = new TallyTypeAdapter(null);
        mTallyTypeList.setAdapter(mAdapter);

        // Defaults to today only on a fresh start; a restored date keeps its non-zero year.
        if (mCurrentYear == 0) {
            mCurrentYear = TimeUtils.getYear(System.currentTimeMillis());
            mCurrentMonth = TimeUtils.getMonth(System.currentTimeMillis());
            mCurrentDay = TimeUtils.getDay(System.currentTimeMillis());
        }

        // Also sets mCurrentTimeMills, so a record committed without touching the date uses today.
        String date = getDateString(mCurrentYear, mCurrentMonth, mCurrentDay);

        mDateText.setText(date);

        // One listener serves both the date text and the date icon.
        OnNotFastClickListener clickDateListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873), 2100, 1970);
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        mCurrentDay = day;
                        String date = getDateString(mCurrentYear, mCurrentMonth, mCurrentDay);

                        mDateText.setText(date);
                        mHasEdit = true;
                    }
                });

                // The day window is anchored to the title bar and opens on the currently selected
                // day.
                choiceDayWindow.show(mTitleBar, mCurrentYear, mCurrentMonth, mCurrentDay);
            }
        };
        mDateText.setOnClickListener(clickDateListener);
        ((ImageView) findViewById(R.id.date_icon)).setOnClickListener(clickDateListener);

        ((ImageView) findViewById(R.id.note_icon)).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The dialog is prefilled with the current note text; the isShowing check keeps
                // repeated taps from reopening it.
                if (!mTallyNoteDialog.isShowing()) {
                    mTallyNoteDialog.show(mNoteText.getText().toString());
                }
            }
        });

        mTallyNoteDialog = new TallyNoteDialog(getActivity(), R.style.Dialog);
        mTallyNoteDialog.setOnNoteListener(new TallyNoteDialog.OnNoteListener() {
            @Override
            public void onNoteSave(String note) {
                mNoteText.setText(StringUtils.filterSpace(note));
                if (!TextUtils.isEmpty(note)) {
                    // Saving an empty note still updates the text but does not count as an edit.
                    mHasEdit = true;
                }
            }
        });

        mNoteText.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!mTallyNoteDialog.isShowing()) {
                    mTallyNoteDialog.show(mNoteText.getText().toString());
                }
            }
        });

        mCameraIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // With no photo the tap offers camera or gallery; with a photo it opens the viewer
                // in edit mode for that single image.
                if (mImageUri == null) {
                    showChoiceImagesActionMenu();
                } else {
                    String[] uris = new String[]{mImageUri.toString()};
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
                }
            }
        });

        mCalculateController = new CalculateController(mCalculatorView, mCalculatorWindow);

        mCalculateController.setOnCalculateListener(new CalculateController.OnCalculateListener() {
            @Override
            public void onCalculateDone(String result) {
                // Amount is checked in hundredths via BigDecimal: "12.5" gives 1250 and commits;
                // "0.004" gives 0.4, truncated to 0, so the zero toast shows; "-3" gives -300 and
                // the negative toast shows.
                if (TextUtils.isEmpty(result)) {
                    showZeroMoneyToast();
                } else {
                    long money = BigDecimal.valueOf(Double.valueOf(result)).multiply(BigDecimal.valueOf(100)).longValue();
                    if (money == 0) {
                        showZeroMoneyToast();
                    } else if (money < 0) {
                        showLessThanZeroMoneyToast();
                    } else {
                        commitData(money);
                    }
                }
            }

            @Override
            public void onWindowChanged(String result) {
                mHasEdit = true;
            }
        });

        // Swipes on the category grid slide the calculator panel; returning false leaves scrolling
        // and item clicks to the RecyclerView.
        mTallyTypeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mVelocityTracker != null) {
                        // Velocities are in pixels per second, capped at 8000.
                        mVelocityTracker.computeCurrentVelocity(1000, 8000);
                        float xVelocity = mVelocityTracker.getXVelocity();
                        float yVelocity = mVelocityTracker.getYVelocity();

                        // Only a mostly vertical fling faster than 1000 px/s counts; a downward
                        // finger motion (positive y) shows the calculator, an upward one hides it.
                        if (Math.abs(xVelocity) < Math.abs(yVelocity) && Math.abs(yVelocity) > 1000) {
                            if (yVelocity > 0) {
                                showCalculator();
                            } else {
                                hideCalculator();
                            }
                        }

                    }
                    // The tracker is recycled at the end of every gesture and obtained again on
                    // the next touch.
                    clearVelocityTracker();
                }
                return false;
            }
        });

        mCalculatorWindow.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showCalculator();
            }
        });

    }

    /**
     * Lives for one touch gesture on the category grid, from first event to ACTION_UP.
     */
    VelocityTracker mVelocityTracker;

    private void showCalculator() {
        // Showing moves the panel back to its laid-out position (translationY 0).
        ObjectAnimator oa = ObjectAnimator.ofFloat(mCalculatorLayout, "translationY", 0);
        oa.setDuration(200).start();
        oa.setInterpolator(new LinearInterpolator());
    }

    private void hideCalculator() {
        // Hiding pushes the panel 212dp down from its laid-out position.
        ObjectAnimator oa = ObjectAnimator.ofFloat(mCalculatorLayout, "translationY", ScreenUtils.dp2px(getContext(), 212));
        oa.setDuration(200).start();
        oa.setInterpolator(new LinearInterpolator());
    }

    private void clearVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        System.gc();
    }

    /**
     * Compares the bottom of the last visible grid child, in the parent's coordinates, with the
     * calculator's top edge.
     */
    private boolean isListBottomUnderThanCalculator() {
        int count = mTallyTypeList.getChildCount();
        int listBottom = mTallyTypeList.getChildAt(count - 1).getBottom() + mTallyTypeList.getTop();
        return mCalculatorView.getTop() < listBottom;
    }

    private void showZeroMoneyToast() {
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1213));
    }

    private void showLessThanZeroMoneyToast() {
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_763));
    }

    /**
     * A category must be chosen before anything is sent. With a photo, the record is added only
     * after the upload returns its URL; an upload error closes the dialog and adds no record.
     */
    private void commitData(final long money) {
        if (mAdapter.mSelectTallyCategoryBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_370));
            return;
        }

        if (mImageUri != null) {
            registController(UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, mImageUri.getPath(), new Listener<UploadFileResultBean>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    // The upload opens the progress dialog; addTally's onStart then sees it
                    // showing and does not open a second one.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1460), true);
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean uploadFileResultBean) {
                    super.onNext(controller, uploadFileResultBean);
                    addTally(money, uploadFileResultBean.url);
                }

                @Override
                public void onError(Controller controller, ClientException clientException) {
                    super.onError(controller, clientException);
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }));
        } else {
            addTally(money, null);
        }
    }

    /**
     * Note text is read when the request is built, so edits made while the upload is running are
     * included.
     */
    private void addTally(long money, String photoUrl) {
        String note = mNoteText.getText().toString();
        registController(TallyController.getInstance().addTally(getLoginAccount(), mCurrentTimeMills, mAdapter.mSelectTallyCategoryBean, money, StringUtils.filterSpace(note), photoUrl, new Listener<TallyBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                if (!getDialogModule().isDialogShowing()) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1460), false);
                }
            }

            @Override
            public void onNext(Controller controller, TallyBean tallyBean) {
                super.onNext(controller, tallyBean);
                getDialogModule().dismissDialog();

                UmengStatistics.addStatisticEvent(10091);

                // The launching intent is reused as the result, carrying the created record back
                // through launchForResult's request.
                Intent intent = getIntent();
                intent.putExtra("tallyBean", tallyBean);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                super.onError(controller, clientException);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), clientException.getDetail());
            }
        }));
    }


    /**
     * Holds the single selected category; it survives data reloads because it is kept apart from
     * the list.
     */
    class TallyTypeAdapter extends CommonRcvAdapter<TallyCategoryBean> {

        protected TallyTypeAdapter(List<TallyCategoryBean> mData) {
            super(mData);
        }

        TallyCategoryBean mSelectTallyCategoryBean;

        @Override
        public AdapterItem<TallyCategoryBean> onCreateItem(int viewType) {
            return new TallyTypeItem() {
                @Override
                protected boolean isSelect() {
                    // Compared by id, not reference, so a bean from saved state or a reloaded list
                    // still matches.
                    return mSelectTallyCategoryBean != null && mSelectTallyCategoryBean.id == getModel().id;
                }

                @Override
                public void onClickItem(TallyCategoryBean model, int position) {
                    super.onClickItem(model, position);
                    mSelectTallyCategoryBean = model;
                    // Rebinds every item so the old selection loses its highlight.
                    TallyTypeAdapter.this.notifyDataSetChanged();
                    UmengStatistics.addStatisticEvent(10092);
                }
            };
        }
    }

    private void showChoiceImagesActionMenu() {
        String[] titles = new String[]{PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614)};
        ActionSheet.createBuilder(TallyAddActivity.this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(titles)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Button index 0 opens the system camera, index 1 the gallery picker;
                        // cancel and dismiss do nothing.
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToPictureForResult();
                        } else if (index == 1) {
                            getPickerModule().launchPickerForResult();
                        }
                    }
                })
                .show();
    }

    /**
     * Builds the shown label and, as a side effect, stores the day's millis in mCurrentTimeMills,
     * clamped to at least 1. Parts are joined without zero padding, so month 3 and day 7 give a
     * label ending "-3-7". A day in the current year and month equal to today, or one less, gets a
     * resource string instead. Choosing the last day of the previous month while today is day 1
     * still shows the numeric form, because the months differ.
     */
    private String getDateString(int selectYear, int selectMonth, int selectDay) {
        int currentYear = TimeUtils.getYear(System.currentTimeMillis());

        int currentMonth = TimeUtils.getMonth(System.currentTimeMillis());

        int currentDay = TimeUtils.getDay(System.currentTimeMillis());

        String setCurrentDate = selectYear + "-" + selectMonth + "-" + selectDay;

        mCurrentTimeMills = TimeUtils.getMillsFromDate(selectYear, selectMonth, selectDay);

        mCurrentTimeMills = Math.max(1, mCurrentTimeMills);

        if (currentYear == selectYear && currentMonth == selectMonth) {
            if (selectDay == currentDay) {
                setCurrentDate = PetStringUtil.getString(R.string.pet_text_624);
                return setCurrentDate;
            } else if (selectDay == currentDay - 1) {
                setCurrentDate = PetStringUtil.getString(R.string.yesterday);
                return setCurrentDate;
            }
        }
        return setCurrentDate;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The viewer returns the remaining images; when none remain the photo is removed.
        // Otherwise the current photo stays as it is.
        if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == RESULT_OK) {
            String[] uris = data.getStringArrayExtra("uris");
            if (uris == null || (uris != null && uris.length == 0)) {
                setTallyNoteDefault();
            }
        }
    }

    @Override
    public void onPickerImage(Uri uri) {
        setTallyNoteImgView(uri);
        mHasEdit = true;

    }

    /**
     * Null or empty URIs are ignored, so the current photo and icon stay unchanged. mImageUri then
     * drives both the camera icon tap and the upload in commitData.
     */
    public void setTallyNoteImgView(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return;
        } else {
            mImageUri = uri;
            mCameraIcon.setImageURI(uri);
        }
    }

    /**
     * Clearing mImageUri makes a commit send no photo and makes the next icon tap open the camera
     * or gallery choice.
     */
    public void setTallyNoteDefault() {
        mImageUri = null;
        mCameraIcon.setImageURI(FrescoUtils.getUriFromRes(R.drawable.tally_camera_icon));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        releaseCommonAdapter(mAdapter);


    }
}
