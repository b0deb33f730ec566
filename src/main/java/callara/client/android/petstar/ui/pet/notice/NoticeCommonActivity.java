/*
 * Lets the user pick a date and a notice-day option for one pet notice, then submits them through
 * NoticeController. Callers start it with launch, passing the pet, the notice and optionally a
 * second notice whose next time restricts the pick. onSafeCreate reads these back, finds the
 * views, fills the labels from the breed-and-type lookup and attaches the click handlers. The
 * handlers store the choices in mNextTime and mNoticeDay, and the title bar's right button sends
 * them through petNoticeOpen. On success the screen closes; mLastController lets a dismissed
 * progress dialog or a released activity cancel the request in flight.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.NoticeBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class NoticeCommonActivity extends PetstarActivity {
    private PetBean mPetBean;

    private PetNoticeBean mPetNoticeBean;
    private PetNoticeBean mImmunePetNoticeBean;
    private NoticeBean mNoticeBean;

    private Controller mLastController;

    private TitleBar mTitleBar;

    /**
     * Chosen date in epoch milliseconds; it stays 0 until a date is accepted, and petNoticeOpen
     * treats 0 as no date chosen.
     */
    private long mNextTime;
    /**
     * Index into mNoticeDayArray; it starts at 0 and is also the row preselected when the option
     * window opens.
     */
    private int mNoticeDay;

    private TextView mTimeNameView;
    private TextView mTimeView;
    private TextView mSolutionView;
    private TextView mPlanTimeNameView;
    private View mTimeLayout;
    private View mPlanTimeLayout;

    /**
     * 24 × 60 × 60 × 1000 = 86400000 ms; seven of these (604800000 ms) form the window after the
     * immune notice's next time.
     */
    private long ONE_DAY_TIME = 86400000L;
    private String[] mNoticeDayArray;

    /**
     * Leaves the immune notice out, so the seven-day check in the date handler never applies; a
     * null activity is ignored silently. The extra keys must match those read in onSafeCreate.
     */
    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean) {
        if(activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, NoticeCommonActivity.class)
                .putExtra("PetBean", petBean)
                .putExtra("PetNoticeBean", petNoticeBean));
    }

    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean, PetNoticeBean immuneNoticeBean) {
        if(activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, NoticeCommonActivity.class)
                .putExtra("PetBean", petBean)
                .putExtra("PetNoticeBean", petNoticeBean)
                .putExtra("immuneNotice", immuneNoticeBean));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_common);
        Intent intent = getIntent();
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");
        // Null when the first launch overload was used; only the other two beans are required.
        mImmunePetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("immuneNotice");
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        // initTitleBar reads mPetNoticeBean and initData reads mPetBean.breed, so the screen
        // closes before either runs when a bean is missing.
        if(mPetBean == null || mPetNoticeBean == null) {
            finish();
            return;
        }

        initTitleBar();
        // Views must be found before initData and setListener use them, and the day array must be
        // loaded before the plan-time handler reads it.
        initView();
        mNoticeDayArray = NoticeController.getInstance().getNoticeDayArray(3);
        initData();
        setListener();
    }

    private void setListener() {
        // The stored date starts as today and is where the picker opens; after each accepted pick
        // it holds that pick instead.
        mTimeYear = TimeUtils.getYear(System.currentTimeMillis());
        mTimeMonth = TimeUtils.getMonth(System.currentTimeMillis());
        mTimeDay = TimeUtils.getDay(System.currentTimeMillis());
        // Captured once, so the evening check below uses the hour when the screen was set up, not
        // the hour of the pick.
        final int mTimeHour = TimeUtils.getHour(System.currentTimeMillis());
        mTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity());
                choiceDayWindow.setMinDate(TimeUtils.getYear(System.currentTimeMillis()), TimeUtils.getMonth(System.currentTimeMillis()), TimeUtils.getDay(System.currentTimeMillis()), PetStringUtil.getString(R.string.pet_text_1276));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow choiceWindow, int year, int month, int day) {
                        try {
                            // Parts are not zero-padded, e.g. 2024, 3, 5 gives "2024-3-5", which
                            // SimpleDateFormat still parses against MM and dd to midnight in the
                            // default time zone.
                            String dateString = String.valueOf(year) + "-" + month + "-" + day;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            long time = format.parse(dateString).getTime();
                            // Within a week after the immune notice, suggest a later date instead
                            if (mPetNoticeBean.type == 4 && mImmunePetNoticeBean != null
                                    && time - mImmunePetNoticeBean.getNextTime() >= 0 && time - mImmunePetNoticeBean.getNextTime() <= ONE_DAY_TIME * 7L) {
                                // Example: with the immune next time at day D and a pick of D plus
                                // 3 days, the difference 259200000 lies within 0..604800000, so
                                // the pick is dropped and D plus 7 days is offered; a pick of
                                // exactly D plus 7 days also falls in range.
                                showBathDialog(mImmunePetNoticeBean.getNextTime() + ONE_DAY_TIME * 7L);
                                return;
                            }
                            mTimeView.setText(dateString);
                            // Compares with the stored date, which at this point is still the
                            // previous pick, and warns only if the screen was set up at 20:00 or
                            // later.
                            if (mTimeHour >= 20 && mTimeYear == year && mTimeMonth == month && mTimeDay == day) {
                                ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.today_notice_toase));
                            }
                            // The stored fields change only after a pick passes the seven-day
                            // check.
                            mNextTime = time;
                            mTimeYear = year;
                            mTimeMonth = month;
                            mTimeDay = day;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                choiceDayWindow.show(mTitleBar, mTimeYear, mTimeMonth, mTimeDay);
            }
        });

        mPlanTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mNoticeDayArray == null) {
                    return;
                }
                ChoiceCommentStringWindow choiceWindow = new ChoiceCommentStringWindow(getContext(), mNoticeDayArray);
                choiceWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow choiceWindow, int choice, String name) {
                        mNoticeDay = choice;
                        mPlanTimeNameView.setText(name);
                    }
                });
                choiceWindow.show(mTitleBar, mNoticeDay);
            }
        });
    }

    /**
     * The suggested date is stored only when the user presses the button, so closing the dialog
     * any other way keeps the previous date. The label here uses timeFormat3, not the
     * year-month-day string the picker sets.
     */
    private void showBathDialog(final long suggestTime) {
        final String playTime = TimeUtils.timeFormat3(suggestTime);
        getDialogModule().showOneButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1214), playTime), PetStringUtil.getString(R.string.pet_text_ok), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                mNextTime = suggestTime;
                mTimeView.setText(playTime);
            }
        });
    }

    private void petNoticeOpen() {
        // With no accepted date the user is prompted with the notice name and no request is sent.
        if(mNextTime == 0L) {
            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1015), mPetNoticeBean.getName()));
            return;
        }
        // Cancelling the previous controller first keeps at most one request from this screen
        // open.
        this.cancelController(mLastController);
        // Sends the pet id, notice type, date and day index; the other three arguments are fixed
        // at zero.
        this.registController(NoticeController.getInstance().petNoticeOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, 0, 0, 0L, mNextTime, mNoticeDay, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                // Kept so the dismiss listener and onSafeRelease can cancel this request.
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the progress dialog cancels the stored controller.
                        cancelController(mLastController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, Boolean e) {
                getDialogModule().dismissDialog();
                // Writes the accepted date into the bean this activity holds before closing.
                mPetNoticeBean.setNextTime(mNextTime);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // finish goes through the base class's runOnUiThread with a delay argument
                        // of 200 instead of being called directly.
                        finish();
                    }
                }, 200);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                // The screen stays open with the chosen values, so the user can submit again.
                ToastUtils.show(getContext(), e.getDetail());
            }

        }));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any request still running when the activity is released.
        cancelController(mLastController);
    }

    /**
     * Last accepted date; first set in setListener and passed to the date picker as its initial
     * selection.
     */
    private int mTimeYear;
    private int mTimeMonth;
    private int mTimeDay;

    private void initData() {
        // Looks up the notice template by the pet's breed race id and the notice type; when
        // nothing matches, the labels keep their layout text and the statistics event below is
        // skipped.
        mNoticeBean = NoticeController.getInstance().getNoticeByBreedAndType(mPetBean.breed.raceId, mPetNoticeBean.type);
        if(mNoticeBean == null) {
            return;
        }

        mSolutionView.setText(mNoticeBean.scheme);
        mTimeNameView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1015), mNoticeBean.noticeName));
        mPlanTimeNameView.setText(PetStringUtil.getString(R.string.pet_text_483));
    }

    private void initView() {
        mTimeLayout = findViewById(R.id.time_layout);
        mTimeView = (TextView) findViewById(R.id.time);
        mTimeNameView = (TextView) findViewById(R.id.time_name);
        mSolutionView = (TextView) findViewById(R.id.solution);
        mPlanTimeLayout = findViewById(R.id.plan_time_layout);
        mPlanTimeNameView = (TextView) findViewById(R.id.play_time_name);
    }

    protected void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(mPetNoticeBean.getName());
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // The statistics event is recorded on every tap that has a matching notice, even
                // when petNoticeOpen returns early because no date was chosen.
                petNoticeOpen();
                if (mNoticeBean == null) {
                    return;
                }
                Map<String,Object> params = new ArrayMap<>();
                // Parameters are a fixed type of 1 and the matched notice's noticeType as
                // noticeId.
                params.put("type",1);
                params.put("noticeId",mNoticeBean.noticeType);
                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(10126,params));
            }
        });
    }
}
