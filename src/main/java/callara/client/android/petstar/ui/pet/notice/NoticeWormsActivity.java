/*
 * Lets the user edit a pet reminder's last date, next date and notice-day choice, then submits
 * them through NoticeController.petNoticeOpen and closes. launch passes the pet, the notice and a
 * flag in the Intent. onSafeCreate reads them, finishes if either bean is missing, builds the
 * views, loads the notice-day array, then initData fills the scheme text and a default next time
 * before setListener wires the pickers. Picking a last date recomputes the next time by the rules
 * for type 2 or type 3. Picking a next date may show a warning dialog but keeps the choice. The
 * title bar's right button sends the request, and the in-flight controller is kept in
 * mLastController so a dismissed dialog or a release can cancel it.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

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

/**
 * 修改驱虫提醒时间
 */

public class NoticeWormsActivity extends PetstarActivity {
    /**
     * Read from the Intent; its type (2 or 3) selects which interval rules apply, and its next
     * time is updated after a successful submit.
     */
    private PetNoticeBean mPetNoticeBean;
    private PetBean mPetBean;
    private TitleBar mTitleBar;

    private TextView mLastTimeView;
    private TextView mNextTimeView;
    private TextView mPlanTimeNameView;
    private TextView mSolutionView;
    private View mLastTimeLayout;
    private View mNextTimeLayout;

    /**
     * When true, the last-date row is shown and a last date must be picked before submitting.
     */
    private boolean mIsWorms;
    /**
     * Index into mNoticeDayArray chosen in the plan window, sent to the server as is; it stays 0
     * until the user picks.
     */
    private int mNoticeDay;

    private Controller mLastController;

    /**
     * Epoch millis of the chosen last date; 0 means none was picked, which skips every interval
     * check and warning that compares against it.
     */
    private long mLastTime;
    /**
     * Millis sent to the server as the next reminder; written by setNextTime or directly by the
     * next-date picker.
     */
    private long mNextTime;
    /**
     * These year, month and day fields only preselect the pickers; they are seeded to today and
     * tomorrow in setListener.
     */
    private int mLastTimeYear;
    private int mLastTimeMonth;
    private int mLastTimeDay;
    private int mNextTimeYear;
    private int mNextTimeMonth;
    private int mNextTimeDay;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; multiples of it stand in for months (30, 42, 90, 180
     * days).
     */
    private long ONE_DAY_TIME = 24 * 60 * 60 * 1000L;
    /**
     * Computed once when the instance is created: now plus 24 hours, not next midnight. It is the
     * lower bound for any next time and does not move while the screen stays open.
     */
    private long TOMORROW = System.currentTimeMillis() + ONE_DAY_TIME;

    private String[] mNoticeDayArray;

    private NoticeBean mNoticeBean;
    private View mPlanTimeLayout;

    /**
     * A null activity is ignored; the extra keys must match those read in onSafeCreate.
     */
    public static void launch(Activity activity, PetBean mBean,
                              PetNoticeBean noticeBean, boolean mIsWorms) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, NoticeWormsActivity.class).putExtra("PetBean", mBean).putExtra("PetNoticeBean", noticeBean).putExtra("mIsWorms", mIsWorms));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        Intent intent = getIntent();
        mIsWorms = intent.getBooleanExtra("mIsWorms", false);
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");

        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        if (mPetBean == null || mPetNoticeBean == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_notice_worms);
        initTitleBar();

        initView();

        // Loaded before setListener; the plan window does nothing while this array is null.
        mNoticeDayArray = NoticeController.getInstance().getNoticeDayArray(3);
        initData();

        setListener();

    }

    /**
     * Also seeds the picker defaults, so it must run after initView has found the layouts.
     */
    private void setListener() {
        mLastTimeYear = TimeUtils.getYear(System.currentTimeMillis());
        mLastTimeMonth = TimeUtils.getMonth(System.currentTimeMillis());
        mLastTimeDay = TimeUtils.getDay(System.currentTimeMillis());
        mLastTimeLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                        // The date string is built from ints without zero padding, for example
                        // month 5 and day 7 give "-5-7"; SimpleDateFormat still parses it to local
                        // midnight of that day.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {
                            String date = year + "-" + month + "-" + day;
                            long time = simpleDateFormat.parse(date).getTime();

                            // Dates before the pet's birthday are rejected with a toast for raceId
                            // 1 or 2 (silently for other races), and nothing is stored.
                            if (time < mPetBean.birthday) {
                                if (mPetBean.breed.raceId == 1) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_831));
                                } else if (mPetBean.breed.raceId == 2) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1208));
                                }
                                return;
                            }

                            mLastTimeView.setText(date);

                            mLastTime = time;

                            mLastTimeYear = year;
                            mLastTimeMonth = month;
                            mLastTimeDay = day;

                            // The next time is recomputed only for types 2 and 3; for other types
                            // it keeps its previous value.
                            if (mPetNoticeBean.type == 2) {
                                setNextTimeIsWorms(mLastTime);
                            } else if (mPetNoticeBean.type == 3) {
                                setNextTimeIsWormsOutside(mLastTime);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                choiceDayWindow.show(mTitleBar, mLastTimeYear, mLastTimeMonth, mLastTimeDay);
            }
        });

        mNextTimeYear = TimeUtils.getYear(TOMORROW);
        mNextTimeMonth = TimeUtils.getMonth(TOMORROW);
        mNextTimeDay = TimeUtils.getDay(TOMORROW);
        mNextTimeLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity());
                // Dates before TOMORROW cannot be picked, matching the floor that setNextTime
                // applies.
                choiceDayWindow.setMinDate(TimeUtils.getYear(TOMORROW), TimeUtils.getMonth(TOMORROW), TimeUtils.getDay(TOMORROW), PetStringUtil.getString(R.string.pet_text_334));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, final int day) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {
                            String date = year + "-" + month + "-" + day;
                            long time = simpleDateFormat.parse(date).getTime();


                            // The dialog is only advisory: the picked date is stored below whether
                            // or not a warning appears.
                            if (mPetNoticeBean.type == 2) {
                                isShowDialogWorms(time);
                            } else if (mPetNoticeBean.type == 3) {
                                isShowDialogWormsOutside(time);
                            }


                            mNextTime = time;

                            mNextTimeYear = year;
                            mNextTimeMonth = month;
                            mNextTimeDay = day;

                            mNextTimeView.setText(date);
                            mNextTimeView.setVisibility(View.VISIBLE);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                choiceDayWindow.show(mTitleBar, mNextTimeYear, mNextTimeMonth, mNextTimeDay);
            }
        });

        mPlanTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mNoticeDayArray == null) {
                    return;
                }
                ChoiceCommentStringWindow choiceWeightWindow = new ChoiceCommentStringWindow(getContext(), mNoticeDayArray);
                choiceWeightWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow choiceCommentStringWindow, int choiceIndex, String result) {
                        mNoticeDay = choiceIndex;
                        mPlanTimeNameView.setText(result);
                    }
                });
                choiceWeightWindow.show(mTitleBar, mNoticeDay);
            }
        });
    }

    /**
     * 显示 内驱虫
     */
    private void isShowDialogWorms(long time) {
        // Under 30 days old, a race-specific message shows and nothing else is checked. Otherwise,
        // with a last date set, it warns when the gap is under 30 days (age 30–180 days) or under
        // 90 days (age 180+ days). Example: the pet is 200 days old and the next date is 60 days
        // after the last one; 60 < 90, so pet_text_1425 is shown.
        long age = System.currentTimeMillis() - mPetBean.birthday;// 小于1个月
        if (age < ONE_DAY_TIME * 30) {
            String content = "";
            if (mPetBean.breed.raceId == 1) {
                content = PetStringUtil.getString(R.string.pet_text_284);
            } else if (mPetBean.breed.raceId == 2) {
                content = PetStringUtil.getString(R.string.pet_text_947);
            }
            getDialogModule().showOneButtonDialog(content, PetStringUtil.getString(R.string.pet_text_508), null);
            return;
        }
        if (mLastTime != 0) {
            if (age >= ONE_DAY_TIME * 30 && age <
                    ONE_DAY_TIME * 180) {// 大于1个月，小于6个月
                if (time - mLastTime < ONE_DAY_TIME * 30) {// 小于1个月
                    getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_885), PetStringUtil.getString(R.string.pet_text_508), null);
                }
            } else if (age >= ONE_DAY_TIME * 180) {// 大于6个月，提醒频率3个月/次
                if (time - mLastTime < ONE_DAY_TIME * 90) {// 小于3个月
                    getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_1425), PetStringUtil.getString(R.string.pet_text_508), null);
                }
            }
        }
    }

    /**
     * 外驱虫提醒
     */
    private void isShowDialogWormsOutside(long time) {

        // The young-pet cutoff is 42 days here, and the gap rule is a flat 30 days at any older
        // age.
        long age = System.currentTimeMillis() - mPetBean.birthday;
        if (age < ONE_DAY_TIME * 42) {// 小于42天
            String content = "";
            if (mPetBean.breed.raceId == 1) {
                content = PetStringUtil.getString(R.string.pet_text_681);
            } else if (mPetBean.breed.raceId == 2) {
                content = PetStringUtil.getString(R.string.pet_text_786);
            }
            getDialogModule().showOneButtonDialog(content, PetStringUtil.getString(R.string.pet_text_508), null);
            return;
        }

        if (mLastTime != 0) {
            if (time - mLastTime < ONE_DAY_TIME * 30) {
                getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_885), PetStringUtil.getString(R.string.pet_text_508), null);
            }
        }
    }

    /**
     * 外驱虫 下次提醒时间
     */
    private void setNextTimeIsWormsOutside(long time) {
        // Under 42 days old: if the last date is over 30 days ago, the next time is birthday+42;
        // otherwise it is the later of last+30 and birthday+42. Example: the pet is 20 days old
        // and the last date was 5 days ago, so last+30 is 25 days ahead and birthday+42 is 22 days
        // ahead; the later one, last+30, is used.
        long nowTime = System.currentTimeMillis();
        long age = nowTime - mPetBean.birthday;
        if (age < ONE_DAY_TIME * 42) {// 小于42天，提醒频率1个月/次
            if (nowTime - time > ONE_DAY_TIME * 30) {// 当前时间和上次提醒时间的差大于 1个月
                setNextTime(mPetBean.birthday + ONE_DAY_TIME * 42);
            } else {
                if (time + ONE_DAY_TIME * 30 < mPetBean.birthday + ONE_DAY_TIME * 42) {// 出生加上42天，大于上次时间加上30天
                    setNextTime(mPetBean.birthday + ONE_DAY_TIME * 42);
                } else {
                    setNextTime(time + ONE_DAY_TIME * 30);
                }
            }
            return;
        }

        // An overdue interval becomes TOMORROW rather than a past date; setNextTime would clamp a
        // past date anyway.
        if (nowTime - time > ONE_DAY_TIME * 30) {// 当前时间和上次提醒时间的差大于30天，直接返回明天
            setNextTime(TOMORROW);
        } else {
            setNextTime(time + ONE_DAY_TIME * 30);
        }
    }

    /**
     * 内驱虫，下次提醒时间
     */
    private void setNextTimeIsWorms(long time) {
        // Same shape as the type 3 rule, split at 180 days of age with a 30-day or 90-day
        // interval. Example: the pet is a year old; a last date 100 days ago is over 90 days, so
        // the next time is TOMORROW, while one 10 days ago gives last+90, 80 days ahead.
        long nowTime = System.currentTimeMillis();
        long age = nowTime - mPetBean.birthday;
        if (age < ONE_DAY_TIME * 180) {// 小于半年，提醒频率1个月/次 ，当前时间和上次提醒时间的差
            if (nowTime - time > ONE_DAY_TIME * 30) {// 当前时间和上次提醒时间的差大于30天
                setNextTime(TOMORROW);
            } else {
                setNextTime(time + ONE_DAY_TIME * 30);// 上次提醒时间加上30天
            }
        } else {// 大于半年，3个月提醒一次
            if (nowTime - time > ONE_DAY_TIME * 90) {// 当前时间和上次提醒时间的差大于3个月，返回明天
                setNextTime(TOMORROW);
            } else {
                setNextTime(time + ONE_DAY_TIME * 90);
            }
        }
    }

    /**
     * 设置下次提醒时间
     */
    private void setNextTime(long time) {
        // Zero is ignored; any earlier time is raised to TOMORROW before being stored and shown
        // with the pet_text_1249 suffix.
        if (time == 0) {
            return;
        }
        if (time < TOMORROW) {
            time = TOMORROW;
        }
        mNextTime = time;
        String stringDate = TimeUtils.timeFormat3(time);
        mNextTimeView.setText(stringDate + PetStringUtil.getString(R.string.pet_text_1249));
        mNextTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * 开启提醒接口
     */
    private void petNoticeOpen() {
        // With the flag set, a last date is required; the request is not sent while mLastTime is
        // 0.
        if (mIsWorms) {// 药
            if (mLastTime == 0) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_463));
                return;
            }
        }
        // Any earlier request is cancelled first, so only one submit runs at a time.
        cancelController(mLastController);
        registController(NoticeController.getInstance().petNoticeOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, 0, 0, mLastTime, mNextTime, mNoticeDay, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                // Dismissing the progress dialog cancels the request, so backing out of the dialog
                // aborts the submit.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, Boolean aBoolean) {
                getDialogModule().dismissDialog();

                // The chosen next time is written onto the notice bean before the screen closes.
                mPetNoticeBean.setNextTime(mNextTime);

                // The PetstarActivity overload delays the finish by 200 ms after the dialog is
                // dismissed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200L);
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                // On error the screen stays open with the user's choices, so the user can submit
                // again.
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), clientException.getDetail());
            }
        }));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels a pending request on release so its callbacks do not run after the screen is
        // gone.
        cancelController(mLastController);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // When no notice matches the race and type, this returns early: the scheme text, the plan
        // name and the default next time stay unset, and mNextTime stays 0.
        mNoticeBean = NoticeController.getInstance().getNoticeByBreedAndType(mPetBean.breed.raceId, mPetNoticeBean.type);
        if (mNoticeBean == null) {
            return;
        }
        mSolutionView.setText(mNoticeBean.scheme);

        mPlanTimeNameView.setText(PetStringUtil.getString(R.string.pet_text_483));

        // The next time stays hidden until a last date or next date is picked.
        if (mIsWorms) {// 内外驱虫，有上次提醒时间 ，无下次提醒时间

            mNextTimeView.setVisibility(View.GONE);

            mLastTimeLayout.setVisibility(View.VISIBLE);

        } else {// 其他的类型，无时间选项，提供默认下次提醒时间

            mLastTimeLayout.setVisibility(View.GONE);// 隐藏上次提醒时间

            long nowTime = System.currentTimeMillis();
            // For types other than 2 and 3, age stays 0, so every pet counts as old enough and the
            // next time becomes TOMORROW.
            long age = 0L;
            if (mPetNoticeBean.type == 2) {
                age = ONE_DAY_TIME * 30;// 内驱虫30天
            } else if (mPetNoticeBean.type == 3) {
                age = ONE_DAY_TIME * 42;// 外驱虫42天
            }
            // Example: a type 3 pet that is 10 days old is under 42 days, so the next time is
            // birthday+42, 32 days ahead.
            if (nowTime - mPetBean.birthday >= age) {// 宠物到了提醒驱虫的年龄
                setNextTime(TOMORROW);
            } else {// 宠物还未到提醒驱虫的年龄，设置宠物到达该年龄时的提醒时间

                long nextTime = mPetBean.birthday + age;
                setNextTime(nextTime);
            }
        }
    }

    /**
     * Must run before initData and setListener, which both use these views.
     */
    private void initView() {
        mLastTimeLayout = findViewById(R.id.time_layout);
        mLastTimeView = (TextView) findViewById(R.id.time);
        mNextTimeLayout = findViewById(R.id.next_time_layout);
        mNextTimeView = (TextView) findViewById(R.id.next_time);
        mSolutionView = (TextView) findViewById(R.id.solution);
        mPlanTimeLayout = findViewById(R.id.plan_time_layout);
        mPlanTimeNameView = (TextView) findViewById(R.id.play_time_name);
    }

    protected void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The title comes from the notice's name.
        mTitleBar.setTitleView(mPetNoticeBean.getName());
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The statistics event is sent on every tap, even when petNoticeOpen returns
                // early; noticeId is left out when no notice was found.
                petNoticeOpen();
                Map<String, Object> map = new ArrayMap<>();
                map.put("type", 1);
                if (mNoticeBean != null) {
                    map.put("noticeId", mNoticeBean.noticeType);
                }
                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(10126, map));
            }
        });
    }


}
