/*
 * Shows and saves an immunisation reminder for one pet, in one of two modes picked by the
 * "isImmuned" extra. When immunised, the user picks the last vaccination date and the stage just
 * done, and the planned reminder time is worked out from them. Otherwise the first dose is planned
 * from the pet's birthday. Brand and days-before-notice pickers work in both modes. Every planned
 * time goes through setPlanTime, which keeps it at least a day ahead and steers it off a bath
 * reminder within the following week. The title bar's right button checks the choices and sends
 * them with NoticeController.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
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

/***
 * 宠物免疫提醒
 *
 */
public class NoticeImmunityActivity extends PetstarActivity {

    /**
     * Starts the screen with the extras that onSafeCreate reads back under the same keys. A null
     * activity does nothing. The pet and both notices must be non-null, or the new screen closes
     * at once.
     */
    public static void launch(Activity activity, PetBean petBean, PetNoticeBean immuneNotice, PetNoticeBean bathNotice, boolean isImmuned) {
        if(activity == null) return;
        activity.startActivity(new Intent(activity, NoticeImmunityActivity.class)
                .putExtra("PetBean", petBean)
                .putExtra("immuneNotice", immuneNotice)
                .putExtra("bathNotice", bathNotice)
                .putExtra("isImmuned", isImmuned)
        );
    }

    private TitleBar mTitleBar;
    private TextView mTwoStageNameView;
    private TextView mFourStageContentView;
    private TextView mOneStageNameView;
    private TextView mPlanTimeNameView;
    private TextView mBrandNameView;
    private TextView mStageNameView;
    private TextView mBrandView;
    private ImageView mFourStageIconView;
    private TextView mThreeStageNameView;
    private View mThreeStageLayout;
    private View mPlanTimeLayout;
    private View mBrandLayout;
    private View mTwoStageLayout;
    private View mOneStageLayout;
    private TextView mPlanTimeView;
    private TextView mTimeNameView;
    private ImageView mOneStageIconView;
    private View mFourStageLayout;
    private TextView mFourStageNameView;
    private TextView mTimeView;
    private View mTimeLayout;
    private TextView mTwoStageContentView;
    private TextView mOneStageContentView;
    private TextView mThreeStageContentView;
    private ImageView mThreeStageIconView;
    private ImageView mTwoStageIconView;
    private TextView mOneStageStartView;

    /**
     * Notice template for the pet's race and this notice type, loaded in initData. Null when none
     * is found, and then the stage texts stay as the layout has them.
     */
    private PetBean mPetBean;
    private NoticeBean mNoticeBean;
    private PetNoticeBean mImmuneNoticeBean;
    private PetNoticeBean mBathNoticeBean;
    /**
     * The request in flight, kept so it can be cancelled on a new submit, on dismissing the
     * progress dialog, or on release.
     */
    private Controller mLastController;
    /**
     * Date last shown in the day picker, seeded with today in setListener so the picker reopens on
     * the previous choice.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    /**
     * Chosen last vaccination time in milliseconds. Zero means none chosen, which blocks
     * setPlanTime and submitting in immunised mode.
     */
    private long mLastTime;
    /**
     * Planned reminder time that is sent to the server. It is set only by setPlanTime or by
     * confirming the bath dialog.
     */
    private long mNextTime;
    private String[] mImmuneBrandArray;
    /**
     * One-based index into mImmuneBrandArray. Zero means no brand chosen yet.
     */
    private int mImmuneBrand;
    private String[] mNoticeDayArray;
    /**
     * Picker position in mNoticeDayArray, also used as a count of days by which getIntervalTime
     * brings the plan forward.
     */
    private int mNoticeDay;
    /**
     * Stage from 1 to 4, or 0 while none is selected.
     */
    private int mImmuneStage;
    private boolean mIsImmuned;
    /**
     * 86,400,000 ms.
     */
    private long ONE_DAY_TIME = 24*60*60*1000;
    /**
     * Set once, when the activity object is built, so "tomorrow" does not move while the screen
     * stays open.
     */
    private long TOMORROW = System.currentTimeMillis()+ONE_DAY_TIME;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent =  getIntent();
        mIsImmuned =  intent.getBooleanExtra("isImmuned", false);
        mImmuneNoticeBean = (PetNoticeBean)intent.getSerializableExtra("immuneNotice");
        mBathNoticeBean = (PetNoticeBean)intent.getSerializableExtra("bathNotice");
        mPetBean = (PetBean)intent.getSerializableExtra("PetBean");
        // All three extras are needed later without null checks, so the screen closes if any is
        // missing.
        if (mPetBean == null || mImmuneNoticeBean == null || mBathNoticeBean == null) {
            finish();
            return;
        }

        // The content view must be set before initTitleBar and initView look up views. The arrays
        // must be loaded before setListener's pickers can open.
        setContentView(R.layout.activity_notice_immunity);
        initTitleBar();
        initView();
        mImmuneBrandArray = NoticeController.getInstance().getImmuneBrand(mPetBean.breed.raceId);
        mNoticeDayArray = NoticeController.getInstance().getNoticeDayArray(3);

        initData();
        setListener();
    }

    private void setListener() {
        // Stage and date pickers only exist in immunised mode. In the other mode the stage stays 0
        // and the plan comes from the birthday.
        if(mIsImmuned) {
            mOneStageLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Each stage click highlights that stage, then plans from the last date using
                    // the interval of the stage passed to getIntervalTime. That method writes its
                    // argument into mImmuneStage, so after tapping stage 1 the stored stage is 2.
                    setStageIcon(1);
                    setPlanTime(mLastTime + getIntervalTime(2));
                }
            });

            mTwoStageLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    setStageIcon(2);
                    setPlanTime(mLastTime + getIntervalTime(3));
                }
            });

            mThreeStageLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    setStageIcon(3);
                    setPlanTime(mLastTime + getIntervalTime(4));
                }
            });

            mFourStageLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    setStageIcon(4);
                    setPlanTime(mLastTime + getIntervalTime(4));
                }
            });

            mCurrentYear = TimeUtils.getYear(System.currentTimeMillis());
            mCurrentMonth = TimeUtils.getMonth(System.currentTimeMillis());
            mCurrentDay = TimeUtils.getDay(System.currentTimeMillis());
            mTimeLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    final ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
                    choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                        @Override
                        public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                            try {
                                // Month and day are not zero-padded, for example "2020-3-7".
                                // SimpleDateFormat still parses this with "yyyy-MM-dd", giving
                                // local midnight of that day.
                                String time = year + "-" + month + "-" + day;
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                long startTime = format.parse(time).getTime();
                                // Dates before the pet's birthday are refused with a toast for
                                // race 1 or 2. Any other race is refused with no message.
                                if (startTime < mPetBean.birthday) {
                                    if (mPetBean.breed.raceId == 1) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_831));
                                    } else if (mPetBean.breed.raceId == 2) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1208));
                                    }
                                } else {
                                    mLastTime = startTime;
                                    mCurrentYear = year;
                                    mCurrentMonth = month;
                                    mCurrentDay = day;
                                    mTimeView.setText(time);

                                    // Recomputes the plan for the stage currently stored, since
                                    // the last date has changed.
                                    setPlanTime(mLastTime+getIntervalTime(mImmuneStage));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    choiceDayWindow.show(mTitleBar, mCurrentYear, mCurrentMonth, mCurrentDay);
                }
            });
        }

        /** 选择免疫品牌 **/
        mBrandLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmuneBrandArray == null) {
                    return;
                }
                ChoiceCommentStringWindow choiceCommentStringWindow = new ChoiceCommentStringWindow(getContext(), mImmuneBrandArray);
                choiceCommentStringWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow window, int position, String willText) {
                        // Stored one-based so that 0 can mean "not chosen". The picker is reopened
                        // on mImmuneBrand - 1, or on the first entry if nothing was picked.
                        mImmuneBrand = position+1;
                        mBrandView.setText(willText);
                    }
                });
                choiceCommentStringWindow.show(mTitleBar, mImmuneBrand > 0?mImmuneBrand-1:0);
            }
        });

        /** 选择提前提醒天数 **/
        mPlanTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mNoticeDayArray == null) {
                    return;
                }
                ChoiceCommentStringWindow choiceCommentStringWindow = new ChoiceCommentStringWindow(getContext(), mNoticeDayArray);
                choiceCommentStringWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow window, int position, String willText) {
                        // Only the label changes here. An already shown plan keeps its old offset
                        // until a stage or date is picked again.
                        mNoticeDay = position;
                        mPlanTimeNameView.setText(willText);
                    }
                });
                choiceCommentStringWindow.show(mTitleBar, mNoticeDay);
            }
        });
    }

    protected void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(mImmuneNoticeBean.getName());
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
                // Statistics event 10126 is sent whenever the notice template exists, even if
                // petNoticeOpen stopped at one of its checks.
                petNoticeOpen();

                if (mNoticeBean == null) {
                    return;
                }
                Map<String, Object> param = new ArrayMap<>();
                param.put("type", 1);
                param.put("noticeId", mNoticeBean.noticeType);
                StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(10126, param));
            }
        });
    }

    /**
     * Checks the choices in a fixed order, showing one toast and stopping at the first missing
     * one: last date when immunised, then brand, then stage when immunised. It then replaces any
     * earlier request with a new one.
     */
    private void petNoticeOpen() {
        if(mIsImmuned) {
            if(mLastTime == 0) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1313));
                return;
            }
        }

        if (mImmuneBrand == 0) {
            if (mIsImmuned) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_306));
            } else {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_147));
            }
            return;
        }

        if(mIsImmuned && mImmuneStage == 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_103));
            return;
        }

        cancelController(mLastController);
        registController(NoticeController.getInstance().petNoticeOpen(getLoginAccount(), mPetBean.id, mImmuneNoticeBean.type,
                mImmuneStage, mImmuneBrand, mLastTime, mNextTime, mNoticeDay, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // The progress dialog's dismiss cancels the request. A user closing it
                        // therefore aborts the save.
                        mLastController = controller;

                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mLastController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, Boolean success) {
                        getDialogModule().dismissDialog();

                        // The in-memory notice takes the new time before the screen closes 200 ms
                        // later.
                        mImmuneNoticeBean.setNextTime(mNextTime);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    private void initData() {
        // The scheme must have exactly four newline-separated lines to fill the four stage rows.
        // Each line is split on a full-width colon into name and content. A line that does not
        // split into exactly two parts leaves its row as it was.
        mNoticeBean = NoticeController.getInstance().getNoticeByBreedAndType(mPetBean.breed.raceId, mImmuneNoticeBean.type);
        if(mNoticeBean == null) {
            return;
        }
        String [] contents = mNoticeBean.scheme.split("\n");
        if(contents.length == 4) {
            String [] content ;
            for(int i=0; i<contents.length; i++) {
                content = contents[i].split("：");
                if(content.length == 2) {
                    if(i == 0) {
                        mOneStageNameView.setText(content[0]);
                        mOneStageContentView.setText(content[1]);
                    } else if(i==1){
                        mTwoStageNameView.setText(content[0]);
                        mTwoStageContentView.setText(content[1]);
                    } else if(i==2){
                        mThreeStageNameView.setText(content[0]);
                        mThreeStageContentView.setText(content[1]);
                    } else if(i==3){
                        mFourStageNameView.setText(content[0]);
                        mFourStageContentView.setText(content[1]);
                    }
                }
            }
        }

        mPlanTimeNameView.setText(PetStringUtil.getString(R.string.pet_text_483));
        mPlanTimeView.setVisibility(View.GONE);

        // 已免疫
        if(mIsImmuned) {
            // No stage is selected at first, and no plan is shown until a last date is picked,
            // because setPlanTime returns while mLastTime is 0.
            setStageIcon(0);

            mOneStageStartView.setVisibility(View.GONE);
            mTimeLayout.setVisibility(View.VISIBLE);
            mTimeNameView.setText(PetStringUtil.getString(R.string.pet_text_1359));

            mBrandNameView.setText(PetStringUtil.getString(R.string.pet_text_70));
            mStageNameView.setText(PetStringUtil.getString(R.string.pet_text_503));
        }
        // 设置免疫
        else {
            // Not immunised: plan the first dose straight away. The date row is hidden, so
            // mLastTime stays 0.
            setPlayTimeUnImmune();

            mOneStageStartView.setVisibility(View.VISIBLE);
            mTimeLayout.setVisibility(View.GONE);
            mBrandNameView.setText(PetStringUtil.getString(R.string.pet_text_303));
            mStageNameView.setText(PetStringUtil.getString(R.string.pet_text_804));
        }
    }

    /**
     * Stores the stage and lights only its icon. Stage 0 greys all four.
     */
    private void setStageIcon(int stage) {
        mImmuneStage = stage;
        mOneStageIconView.setBackgroundResource(mImmuneStage == 1 ? R.drawable.icon_check_favorite_light : R.drawable.icon_check_favorite_grey);
        mTwoStageIconView.setBackgroundResource(mImmuneStage == 2 ? R.drawable.icon_check_favorite_light : R.drawable.icon_check_favorite_grey);
        mThreeStageIconView.setBackgroundResource(mImmuneStage == 3 ? R.drawable.icon_check_favorite_light : R.drawable.icon_check_favorite_grey);
        mFourStageIconView.setBackgroundResource(mImmuneStage == 4 ? R.drawable.icon_check_favorite_light : R.drawable.icon_check_favorite_grey);
    }

    /**
     * Returns the milliseconds from the last date to the reminder: the stage's gap in days minus
     * mNoticeDay. Race 1 uses 45, 21, 21 and 365 days for stages 1 to 4. Race 2 uses 56 for stage
     * 1 and the same for the rest. Example: race 1, stage 1, mNoticeDay 3 gives (45 - 3) ×
     * 86,400,000 = 3,628,800,000 ms. Stage 0, or a race or stage with no gap, returns 0 and leaves
     * mImmuneStage as it was.
     */
    private long getIntervalTime(int stage) {
        long plusDay = 0;
        if(stage == 0) {
            return 0;
        }
        mImmuneStage = stage;

        if(mPetBean.breed.raceId == 1) {
            if(mImmuneStage == 1) {
                plusDay = 45;
            } else if(mImmuneStage == 2 || mImmuneStage == 3) {
                plusDay = 21;
            } else if(mImmuneStage == 4) {
                plusDay = 365;
            }
        } else if(mPetBean.breed.raceId == 2) {
            if(mImmuneStage == 1) {
                plusDay = 56;
            } else if(mImmuneStage == 2 || mImmuneStage == 3) {
                plusDay = 21;
            } else if(mImmuneStage == 4) {
                plusDay = 365;
            }
        }
        return plusDay == 0 ? 0 : (plusDay - mNoticeDay) * ONE_DAY_TIME;
    }

    /**
     * First dose is due 45 days (race 1) or 56 days (race 2) after birth. Example: a race 1 pet
     * born 30 days ago gets birthday + 45 days, about 15 days from now. An older pet gets
     * tomorrow. For any other race diffDay is 0, so a past birthday always gives tomorrow.
     */
    private void setPlayTimeUnImmune() {
        long diffDay = 0;

        if(mPetBean.breed.raceId == 1) {
            diffDay = 45;
        } else if(mPetBean.breed.raceId == 2) {
            diffDay = 56;
        }

        if((System.currentTimeMillis() - mPetBean.birthday) < (diffDay * ONE_DAY_TIME)) {
            setPlanTime(mPetBean.birthday + (diffDay*ONE_DAY_TIME));
        } else {
            setPlanTime(TOMORROW);
        }
    }

    /**
     * In immunised mode nothing happens until a last date exists. Any time earlier than TOMORROW
     * is raised to it.
     */
    private void setPlanTime(long nextTime) {
        if(mIsImmuned) {
            if(mLastTime == 0) {
                return;
            }
        }
        if(nextTime < TOMORROW){
            nextTime = TOMORROW;
        }
        if(nextTime==0){
            return;
        }
        // If a bath reminder falls from the planned time up to seven days after it, the plan is
        // not taken. Instead a dialog offers the day after the bath. Example: plan on day 10 and
        // bath on day 14 gives a 4-day gap, so day 15 is offered. A bath before the plan, or more
        // than 7 days after it, is ignored.
        if(mBathNoticeBean != null && mBathNoticeBean.getNextTime() > 0 &&
                (mBathNoticeBean.getNextTime() - nextTime) >= 0 &&
                (mBathNoticeBean.getNextTime() - nextTime) <= (ONE_DAY_TIME * 7)) {
            showBathDialog(mBathNoticeBean.getNextTime() + ONE_DAY_TIME);
        } else {
            mNextTime = nextTime;
            String scheduleText = TimeUtils.timeFormat3(mNextTime);
            mPlanTimeView.setText(scheduleText);
            mPlanTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mNextTime and the shown plan change only when the button is pressed. Otherwise the earlier
     * mNextTime stays.
     */
    private void showBathDialog(final long suggestTime) {
        final String scheduleText = TimeUtils.timeFormat3(suggestTime);
        getDialogModule().showOneButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1007), scheduleText), PetStringUtil.getString(R.string.pet_text_ok), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mNextTime = suggestTime;
                mPlanTimeView.setText(scheduleText);
                mPlanTimeView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initView(){
        mTimeLayout = findViewById(R.id.time_layout);
        mTimeNameView = (TextView) findViewById(R.id.time_name);
        mTimeView = (TextView) findViewById(R.id.time);
        mBrandLayout = findViewById(R.id.brand_layout);
        mBrandNameView = (TextView) findViewById(R.id.brand_name);
        mBrandView = (TextView) findViewById(R.id.brand);
        mStageNameView = (TextView) findViewById(R.id.stage_name);
        mOneStageLayout = findViewById(R.id.one_stage_layout);
        mOneStageNameView = (TextView) findViewById(R.id.one_stage_name);
        mOneStageContentView = (TextView) findViewById(R.id.one_stage_content);
        mOneStageStartView = (TextView) findViewById(R.id.one_stage_start);
        mOneStageIconView = (ImageView) findViewById(R.id.one_stage_icon);
        mTwoStageLayout = findViewById(R.id.two_stage_layout);
        mTwoStageNameView = (TextView) findViewById(R.id.two_stage_name);
        mTwoStageContentView = (TextView) findViewById(R.id.two_stage_content);
        mTwoStageIconView = (ImageView) findViewById(R.id.two_stage_icon);
        mThreeStageLayout = findViewById(R.id.three_stage_layout);
        mThreeStageNameView = (TextView) findViewById(R.id.three_stage_name);
        mThreeStageContentView = (TextView) findViewById(R.id.three_stage_content);
        mThreeStageIconView = (ImageView) findViewById(R.id.three_stage_icon);
        mFourStageLayout = findViewById(R.id.four_stage_layout);
        mFourStageNameView = (TextView) findViewById(R.id.four_stage_name);
        mFourStageContentView = (TextView) findViewById(R.id.four_stage_content);
        mFourStageIconView = (ImageView) findViewById(R.id.four_stage_icon);
        mPlanTimeLayout = findViewById(R.id.plan_time_layout);
        // The plan label and value use the play_time ids from the layout.
        mPlanTimeNameView = (TextView) findViewById(R.id.play_time_name);
        mPlanTimeView = (TextView) findViewById(R.id.play_time);
    }
}
