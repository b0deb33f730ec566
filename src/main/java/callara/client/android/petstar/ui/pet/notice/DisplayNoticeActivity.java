/*
 * Shows one reminder of one type for one pet and lets the user close, ignore, delay or complete
 * it. A caller starts the screen through a launch overload with the pet id, the reminder type and,
 * optionally, a next time. On creation the screen reads these extras and fills the pet header. It
 * then loads the reminder from NoticeController, first from cache and then from the server. Each
 * load or action reply passes its next time to updateView, which stores it in mNextTime and
 * redraws the date and the days-away text; the delay window reads that field back to size its
 * choices. Action requests share mLastController, the info request uses mLastInfoController, and
 * finish cancels both.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Relies on PetstarActivity for onSafeCreate, the controller registry, the dialog module and the
 * logged-in account.
 */
public class DisplayNoticeActivity extends PetstarActivity{

    /**
     * Intent extra keys written by the launch overloads and read back in onSafeCreate; a writer
     * and its reader must use the same key.
     */
    public static final String NOTICE_TYPE = "notice_type";
    public static final String PET_ID = "petId";
    public static final String NEXT_TIME = "next_time";
    private FrescoImageView mPetIcon;
    private TextView mPetName, mTvNextTimeDay, mTvNextTimeMonth, mTvNextTimeYear, mTvNextTimeDesc, mTvDistanceDayDesc, mTvCompleteNotice;
    /**
     * Reminder type from the intent, sent with every NoticeController request and also used for
     * the name, the help page and statistics.
     */
    private int mNoticeType;
    private long mPetId;
    /**
     * Date of the next reminder in milliseconds; it starts as the intent extra (0 when absent) and
     * is replaced by every updateView call.
     */
    private long mNextTime;
    private TitleBar mTitleBar;
    /**
     * Display name of the reminder type, set in initData and inserted into the title, the labels
     * and the days-away text.
     */
    private String mHoticeDesc;
    private PetBean mPetBean;
    
    /**
     * Request of the latest close, ignore, delay or finish action, set in each listener's onStart
     * so the progress dialog can cancel it.
     */
    private Controller mLastController;
    /**
     * Request that loads the reminder info; it is kept apart from mLastController so that starting
     * an action does not cancel the info load.
     */
    private Controller mLastInfoController;
    
    /**
     * Latest reminder info from cache or server; showFinishNoticeWindow does nothing while this or
     * its notice is null.
     */
    private GetPetNoticeHistoryBean mGetPetNoticeHistoryBean;

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag
     * is added only in that case. A null context is ignored. Without NEXT_TIME the screen reads 0
     * and waits for the loaded info before it has a date.
     */
    public static void launch(Context context, int noticeType, long petId) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, DisplayNoticeActivity.class);
        intent.putExtra(PET_ID, petId);
        intent.putExtra(NOTICE_TYPE, noticeType);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Same as the three-argument Context form, plus the NEXT_TIME extra so the date can be drawn
     * before the info request returns.
     */
    public static void launch(Context context, int noticeType, long petId, long nextTime) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, DisplayNoticeActivity.class);
        intent.putExtra(PET_ID, petId);
        intent.putExtra(NOTICE_TYPE, noticeType);
        intent.putExtra(NEXT_TIME, nextTime);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * An Activity can start another activity in its own task, so no flag is added here.
     */
    public static void launch(Activity activity, int noticeType, long petId) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, DisplayNoticeActivity.class);
        intent.putExtra(PET_ID, petId);
        intent.putExtra(NOTICE_TYPE, noticeType);

        activity.startActivity(intent);
    }

    /**
     * Activity form that also passes the next time.
     */
    public static void launch(Activity activity, int noticeType, long petId, long nextTime) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, DisplayNoticeActivity.class);
        intent.putExtra(PET_ID, petId);
        intent.putExtra(NOTICE_TYPE, noticeType);
        intent.putExtra(NEXT_TIME, nextTime);

        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initView, which look up views in it.
        setContentView(R.layout.activity_close_notice);

        Intent intent = getIntent();
        // Missing extras read as 0.
        mPetId = intent.getLongExtra(PET_ID, 0);
        mNoticeType = intent.getIntExtra(NOTICE_TYPE, 0);
        mNextTime = intent.getLongExtra(NEXT_TIME, 0);

        initTitleBar();
        initView();

        // renderPetInfo runs after initView so that mPetName and mPetIcon are already bound.
        mPetBean = getLoginAccount().getPet(mPetId);
        renderPetInfo();
    }
    
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The info load starts after creation; its results go through updateView, which needs the
        // views bound in onSafeCreate.
        getNoticeInfo();
    }
    
    private void getNoticeInfo() {
        // Cancelling the previous info request keeps an older reply from overwriting a newer one.
        cancelController(mLastInfoController);
        registController(mLastInfoController = NoticeController.getInstance()
                .getPetNoticeInfo(getLoginAccount(), mPetId, mNoticeType, new Listener<GetPetNoticeHistoryBean>() {
                    
                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), null);
                    }
                    
                    @Override
                    public void onCacheComplete(Controller controller, GetPetNoticeHistoryBean t) {
                        super.onCacheComplete(controller, t);
                        mGetPetNoticeHistoryBean = t;
                        // A cached notice is drawn at once, even with a nextTime of 0, which
                        // getNoticeString turns into empty text; the server reply later replaces
                        // it.
                        if (t != null && t.notice != null) {
                            updateView(t.notice.nextTime);
                        }
                    }
                    
                    @Override
                    public void onNext(Controller controller, GetPetNoticeHistoryBean t) {
                        super.onNext(controller, t);
                        mGetPetNoticeHistoryBean = t;
                        // Closes the progress dialog opened on cache failure, whether or not a
                        // notice came back.
                        getDialogModule().dismissDialog();
                        // The server reply decides: a missing notice or a nextTime of 0 shows a
                        // message and closes the screen.
                        if (t != null && t.notice != null && t.notice.nextTime != 0) {
                            updateView(t.notice.nextTime);
                        } else {
                            ToastUtils.show(getContext(),
                                    PetStringUtil.getString(R.string.pet_text_1142));
                            finish();
                        }
                    }
                    
                    @Override
                    public void onError(Controller controller, ClientException cause) {
                        super.onError(controller, cause);
                        // On error the dialog closes and the message is shown, but the screen
                        // stays open with whatever date it already shows.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), cause.getDetail());
                    }
                }));
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        // Back finishes the screen, which also cancels any open requests, and logs the same event
        // value as the complete button.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
                UmengStatistics.addStatisticEvent(40037008, 4L);
            }
        });
        
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1162));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The help page URL needs the pet's breed; without a pet or a breed the tap does
                // nothing.
                if (mPetBean != null && mPetBean.breed != null) {
                    PublicWebViewActivity.launch(
                            getActivity(),
                            WebUrlConfig.getPetNoticeUrl(mPetBean.breed.raceId, mNoticeType),
                            ""
                            );
                    UmengStatistics.addStatisticEvent(40037008, 5L);
                }
            }
        });
    }

    private void initView() {
        mTvNextTimeDesc = (TextView) findViewById(R.id.tv_next_notice_desc);
        mTvNextTimeYear = (TextView) findViewById(R.id.tv_next_notice_time_year);
        mTvNextTimeMonth = (TextView) findViewById(R.id.tv_next_notice_time_month);
        mTvNextTimeDay = (TextView) findViewById(R.id.tv_next_notice_time_day);
        mPetName = (TextView) findViewById(R.id.pet_name);
        mPetIcon = (FrescoImageView) findViewById(R.id.pet_icon);
        mTvDistanceDayDesc = (TextView) findViewById(R.id.tv_distance_desc);
        mTvCompleteNotice = (TextView) findViewById(R.id.tv_complete);

        // The close, ignore and delay buttons are only wired up here, so they stay local
        // variables.
        TextView tvCloseNotice = (TextView) findViewById(R.id.tv_close_notice);
        TextView tvIgnoreNotice = (TextView) findViewById(R.id.tv_ignore_notice);
        TextView tvDelayNotice = (TextView) findViewById(R.id.tv_delay_notice);

        // Each button first opens its own confirm dialog or picker; the request is sent only after
        // the user chooses.
        mTvCompleteNotice.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showFinishNoticeWindow();
                UmengStatistics.addStatisticEvent(40037008, 4L);
            }
        });

        tvCloseNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showCloseNoticeDialog();
                UmengStatistics.addStatisticEvent(40037008, 1L);
            }
        });
        tvIgnoreNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showIgnoreNoticeDialog();
                UmengStatistics.addStatisticEvent(40037008, 2L);
            }
        });
        tvDelayNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showDelayNoticeWindow();
                UmengStatistics.addStatisticEvent(40037008, 3L);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    private void initData() {
        // These string resources take the reminder name as a format argument; nextNoticeHintTime
        // is reused to hold the formatted result.
        String nextNoticeHintTime = getString(R.string.next_notice_time);
        mHoticeDesc = NoticeController.getInstance().getName(mNoticeType);
        nextNoticeHintTime = String.format(nextNoticeHintTime, mHoticeDesc);

        mTvNextTimeDesc.setText(nextNoticeHintTime);
        String completeNoticeDesc = String.format(getString(R.string.complete_notice), mHoticeDesc);
        mTvCompleteNotice.setText(completeNoticeDesc);
        mTitleBar.setTitleView(mHoticeDesc);

        // Draws the intent's next time at once, so a date shows before the info request returns;
        // with no extra this value is 0.
        updateView(mNextTime);
    }

    /**
     * 距离提醒日的描述：*天后、*天前、今天
     * 
     * @param nextTime 下次提醒时间
     */
    private String getNoticeString(long nextTime, String noticeDesc) {
        // 0 means no reminder date is known, so no days-away text is shown.
        if (nextTime == 0){
            return "";
        }
        
        try {
            // Formatting and reparsing keeps only the date, so the parsed value is local midnight
            // of the reminder day when the formatted text starts with yyyy-MM-dd.
            String clipData = TimeUtils.timeFormat3(nextTime);
            long remindTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(clipData).getTime();
            // Division truncates toward zero, and a positive remainder adds one, so future times
            // round up to whole days while past times round toward zero. At 10:00, tomorrow's
            // midnight is 14 hours ahead: the quotient is 0, the remainder is above zero, and the
            // distance is 1. Today's midnight is 10 hours back: the quotient is 0, the remainder
            // is negative, and the distance is 0, shown as today.
            long distance = (remindTime - System.currentTimeMillis()) / 86400000L;
            if ((remindTime - System.currentTimeMillis()) % 86400000L > 0) {
                distance = distance + 1;
            }
            if (distance == 0) {
                return String.format(getString(R.string.distance_today_notice_time), noticeDesc);
            }
            if (distance > 0) {
                return String.format(getString(R.string.distance_next_notice_time), noticeDesc, distance);
            }
            // Past reminders reach here with a negative distance. For example, yesterday's
            // midnight seen at 10:00 gives -1. The value is passed to the format string without its
            // sign.
            return String.format(getString(R.string.distance_past_notice_time), Math.abs(distance), noticeDesc);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when the text cannot be parsed; the caller then gets null as the days-away
        // text.
        return null;
    }

    private void updateView(long nextTime) {
        // Stored so that showDelayNoticeWindow works from the date on screen.
        mNextTime = nextTime;
        String descTime = getNoticeString(mNextTime, mHoticeDesc);
        mTvNextTimeYear.setText(String.valueOf(TimeUtils.getYear(mNextTime)));
        
        int month = TimeUtils.getMonth(mNextTime);
        // Month and day are padded to two digits, so 3 becomes "03" and 12 stays "12".
        String monthStr = month < 10 ? "0"+String.valueOf(month) : String.valueOf(month);
        
        int day = TimeUtils.getDay(mNextTime);
        String dayStr = day < 10 ? "0"+String.valueOf(day) : String.valueOf(day);
        
        mTvNextTimeMonth.setText(monthStr);
        mTvNextTimeDay.setText(dayStr);
        // This text is empty for a nextTime of 0.
        mTvDistanceDayDesc.setText(descTime);
    }

    private void showCloseNoticeDialog() {
        getDialogModule().showTwoButtonDialog(
        		PetStringUtil.getString(R.string.close_notice_there_is_no_remind_are_u_sure), getString(R.string.sure), getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The request is sent first, and the statistics event with the type and
                        // noticeId map is recorded at once, before any reply.
                        closeNotice();
                        Map<String, Object> map = new ArrayMap<String, Object>();
                        map.put("type", 2);
                        map.put("noticeId", mNoticeType);
                        StatisticsController.getInstance().onStatisticsEvent(
                                UmengStatistics.newCommonStatistics(10126, map));
                    }
                }, null);
    }

    /**
     * 完成提醒弹框
     */
    public void showFinishNoticeWindow() {
        // Needs loaded reminder info for the earliest selectable date; before the load finishes
        // the tap does nothing.
        if (mGetPetNoticeHistoryBean != null && mGetPetNoticeHistoryBean.notice != null) {
            long currentTimeMillis = System.currentTimeMillis();
            ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
            // The user cannot pick a date before the last completion; the tip string is shown in
            // that case.
            choiceDayWindow.setMinDate(mGetPetNoticeHistoryBean.notice.lastTime, PetStringUtil.getString(R.string.finish_notice_choice_time_min_tip));
            choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                @Override
                public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                    // The picked date is converted to milliseconds and sent as the completion
                    // time.
                    long millsFromDate = TimeUtils.getMillsFromDate(year, month, day);
                    finishNotice(millsFromDate);
                }
                
            });
            // The picker opens at today's date, anchored to the title bar.
            choiceDayWindow.show(mTitleBar,
                    TimeUtils.getYear(currentTimeMillis),
                    TimeUtils.getMonth(currentTimeMillis),
                    TimeUtils.getDay(currentTimeMillis));
        }
    }

    /**
     * 延迟提醒弹框
     */
    public void showDelayNoticeWindow() {
        long currentTimeMillis = System.currentTimeMillis();
        int year = TimeUtils.getYear(currentTimeMillis);
        int month = TimeUtils.getMonth(currentTimeMillis);
        int day = TimeUtils.getDay(currentTimeMillis);
        
        // The reminder's own date comes from mNextTime, the value last drawn by updateView.
        int nextYear = TimeUtils.getYear(mNextTime);
        int nextMonth = TimeUtils.getMonth(mNextTime);
        int nextDay = TimeUtils.getDay(mNextTime);
        
        String[] dayOptions = null;
        // A reminder in a later year, or in a later month of the same year, gives 7 choices. A
        // later day in the same month gives one choice per day left: today the 10th with the
        // reminder on the 13th gives 3. A reminder on the same day shows a tip and opens nothing.
        // A past date opens nothing and shows no message.
        if (year < nextYear) {
            dayOptions = new String[7];
        } else if (year == nextYear) {
            if (month < nextMonth) {
                dayOptions = new String[7];
            } else if (month == nextMonth) {
                if (day < nextDay) {
                    dayOptions = new String[nextDay - day];
                } else if (day == nextDay) {
                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.delay_notice_tip));
                }
            }
        }
        
        if (dayOptions != null) {
            for (int i = 0; i < dayOptions.length; i++) {
                // Labels read 1, 2 and so on, followed by the day string, so each label equals its
                // position plus one.
                dayOptions[i] = (i+1) + PetStringUtil.getString(R.string.day);
            }
            ChoiceCommentStringWindow choiceCommentStringWindow = new ChoiceCommentStringWindow(getContext(), dayOptions);
            choiceCommentStringWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                @Override
                public void onChoice(ChoiceCommentStringWindow window, int pos, String weight) {
                    // Position 0 is the first label, 1 day, hence pos+1.
                    delayNotice(pos+1);
                }
            });
            choiceCommentStringWindow.show(mTitleBar, 0);
        }
    }

    private void showIgnoreNoticeDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.ignore_notice_dialog_title),
                getString(R.string.sure),
                getString(R.string.cancel),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the confirm button ignores the reminder; cancel just closes the
                        // dialog.
                        ignoreNotice();
                    }
                },
                null
        );
    }

    private void closeNotice() {
        // Any earlier action request is cancelled first, so only the newest action stays
        // registered.
        cancelController(mLastController);
        registController(NoticeController.getInstance().petNoticeClose(getLoginAccount(), mPetId, mNoticeType,
                new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // The controller is recorded on start so that closing the progress dialog
                        // cancels this request and clears the field.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mLastController != null) {
                                    mLastController.cancelController();
                                    mLastController = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, Boolean codeWrapper) {
                        LogUtils.e("result :  " + codeWrapper);
                        getDialogModule().dismissDialog();
                        // On success the screen finishes; the log line prints the returned flag.
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException cause) {
                        getDialogModule().dismissDialog();
                        // On failure the screen stays open and shows the error detail.
                        ToastUtils.show(getApplicationContext(), cause.getDetail());
                    }

                }));
    }

    private void ignoreNotice() {
        cancelController(mLastController);
        // Follows the same request flow as closeNotice, but shows a confirmation message before
        // finishing.
        registController(NoticeController.getInstance().ignoreNotice(getLoginAccount(), mPetId, mNoticeType,
                new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mLastController != null) {
                                    mLastController.cancelController();
                                    mLastController = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, Boolean codeWrapper) {
                        LogUtils.e("result :  " + codeWrapper);
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.ignore_notice_tip));
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException cause) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getApplicationContext(), cause.getDetail());
                    }

                }));
    }

    private void delayNotice(int numberDay) {
        cancelController(mLastController);
        // numberDay is the count the user picked, from 1 up to the number of options shown.
        registController(NoticeController.getInstance().delayNotice(getLoginAccount(), mPetId, mNoticeType, numberDay,
                new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mLastController != null) {
                                    mLastController.cancelController();
                                    mLastController = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, Boolean codeWrapper) {
                        LogUtils.e("result :  " + codeWrapper);
                        getDialogModule().dismissDialog();
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException cause) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getApplicationContext(), cause.getDetail());
                    }

                }));
    }
    
    private void finishNotice(long finishTime) {
        cancelController(mLastController);
        // Unlike the other actions, success keeps the screen open. The reply carries the updated
        // reminder, whose next time is drawn and kept for the next complete or delay choice.
        registController(NoticeController.getInstance().petNoticeFinish(getLoginAccount(), mPetId, mNoticeType, finishTime,
                new Listener<GetPetNoticeHistoryBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mLastController != null) {
                                    mLastController.cancelController();
                                    mLastController = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                        LogUtils.e("finish result :  " + result);
                        getDialogModule().dismissDialog();
                        mGetPetNoticeHistoryBean = result;
                        updateView(mGetPetNoticeHistoryBean.notice.nextTime);
                        ToastUtils.show(getApplicationContext(),
                                PetStringUtil.getString(R.string.finish_notice_toase));
                    }

                    @Override
                    public void onError(Controller controller, ClientException cause) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getApplicationContext(), cause.getDetail());
                    }

                }));
    }

    @Override
    public void finish() {
        // Both the action request and the info request are cancelled whenever the screen finishes,
        // including after a successful action or an empty info reply.
        super.finish();
        cancelController(mLastController);
        cancelController(mLastInfoController);
    }

    private void renderPetInfo() {
        // With no matching pet, the name and icon stay as the layout defines them; otherwise the
        // icon uses the pet's large image URI.
        if (mPetBean != null) {
            mPetName.setText(mPetBean.name);
            mPetIcon.setImageURI(mPetBean.getBigIconUri());
        }
    }
    
}
