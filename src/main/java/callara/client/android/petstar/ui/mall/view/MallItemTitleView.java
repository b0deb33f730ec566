/*
 * Displays a mall section header: a left title, an optional right subtitle that can open a link,
 * and, for type 2 sections, a day/hour/minute/second countdown driven by CountDownTimer. bindData
 * fills everything from a bean after cancelling any earlier timer. The countdown measures from the
 * server clock to the start time, then to the end time, and each finish rewrites the bean's
 * timeStateType, so later binds continue from the new phase. When the window or screen goes away
 * the timer stops, and when it returns the view rebinds from the kept activity and bean, which
 * restarts the countdown with a fresh server time.
 */
package callara.client.android.petstar.ui.mall.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 活动标题
 */
public class MallItemTitleView extends RelativeLayout {

    /**
     * One-second ticks match the finest field shown, the seconds digits.
     */
    private static final long COUNT_DOWN_INTERVAL = 1000;

    private TextView mLeftTitle;
    private TextView mRightTitle;

    private LinearLayout mTimeLayout;
    private TextView mDayView;
    private TextView mHourView;
    private TextView mMinuteView;
    private TextView mSecondView;

    /**
     * This is the caller's own object: onFinish writes timeStateType into it, so the advanced
     * phase also holds for whoever rebinds with the same bean.
     */
    private MallScenesBean mMallScenesBean;

    private CountDownTimer mCountDownTimer;

    /**
     * A weak reference lets the activity be collected even while this view or its timer is still
     * alive.
     */
    private WeakReference<Activity> mActivityRef;

    public MallItemTitleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View viewGroup = LayoutInflater.from(getContext()).inflate(R.layout.mall_index_item_title_view, this);
        mTimeLayout = (LinearLayout) viewGroup.findViewById(R.id.time_layout);
        mLeftTitle = (TextView) viewGroup.findViewById(R.id.left_title);
        mRightTitle = (TextView) viewGroup.findViewById(R.id.right_title);
        mDayView = (TextView) viewGroup.findViewById(R.id.day);
        mHourView = (TextView) viewGroup.findViewById(R.id.hour);
        mMinuteView = (TextView) viewGroup.findViewById(R.id.minute);
        mSecondView = (TextView) viewGroup.findViewById(R.id.second);
    }

    public void bindData(Activity activity, MallScenesBean bean) {
        // A null activity or bean leaves the current display and any running timer untouched.
        if (activity == null || bean == null) {
            return;
        }
        // Cancels the previous bean's timer and zeroes the digits before the new bean is applied,
        // so an old countdown cannot keep writing over it.
        release();
        mActivityRef = new WeakReference<Activity>(activity);
        mMallScenesBean = bean;
        if (mMallScenesBean.titleIsShow == 1) {
            mLeftTitle.setVisibility(View.VISIBLE);
            mLeftTitle.setText(bean.title);
        } else {
            mLeftTitle.setVisibility(View.GONE);
        }
        if (mMallScenesBean.subTitleIsShow == 1) {
            mRightTitle.setText(bean.subTitle);
            // Without a link, the subtitle is plain text in R.color.fc6e56 with no arrow and no
            // click. With a link, it gets the arrow drawable, gray text, and a click that opens
            // the link through jump and records a statistics event carrying the bean's modelId.
            if (StringUtils.isEmpty(bean.subUrl)) {
                setDrawable(mRightTitle, null);
                mRightTitle.setOnClickListener(null);
                mRightTitle.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.fc6e56));
            } else {
                Drawable drawable = BaseApplication.app.getResources().getDrawable(R.drawable.icon_point_newpaget);
                setDrawable(mRightTitle, drawable);
                mRightTitle.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                mRightTitle.setOnClickListener(new OnNotFastCommonClickListener() {
                    @Override
                    public void onClickNotFast(View view) {
                        if (mMallScenesBean != null) {
                            jump(mMallScenesBean.subUrlOpenType, mMallScenesBean.subUrl);
                            UmengStatistics.addStatisticEvent(36005004, mMallScenesBean.modelId);
                        }
                    }
                });
            }
            mRightTitle.setVisibility(View.VISIBLE);
        } else {
            mRightTitle.setOnClickListener(null);
            mRightTitle.setVisibility(View.GONE);
        }
        // Type 1 hides the clock. Any type other than 1 or 2 leaves the clock's visibility as it
        // was.
        if (mMallScenesBean.type == 1) {
            mTimeLayout.setVisibility(View.GONE);
        } else if (mMallScenesBean.type == 2) {
            mTimeLayout.setVisibility(View.VISIBLE);
            // Phase 1 means not yet started: the left title is replaced by the about-to-start text
            // and the clock counts down to startTime. Phase 2 counts down to endTime. Any other
            // phase shows the ended text with no timer running.
            if (mMallScenesBean.timeStateType == 1) {
                mLeftTitle.setVisibility(View.VISIBLE);
                mLeftTitle.setText(PetStringUtil.getString(R.string.about_to_start));
                long serverTime = BaseApplication.getServerTime();
                startTimer(mMallScenesBean.startTime - serverTime);
            } else if (mMallScenesBean.timeStateType == 2) {
                long serverTime = BaseApplication.getServerTime();
                startTimer(mMallScenesBean.endTime - serverTime);
            } else {
                mLeftTitle.setVisibility(View.VISIBLE);
                mLeftTitle.setText(PetStringUtil.getString(R.string.mail_end));
            }
        }
    }

    /**
     * Cancels the timer, drops the activity reference and zeroes the digits. bindData then sets a
     * fresh reference right after calling this.
     */
    private void release() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mActivityRef != null) {
            mActivityRef.clear();
            mActivityRef = null;
        }
        initTimerView();
    }

    /**
     * Unlike release, this keeps the activity reference and the bean so that bindData() can
     * restore the display later.
     */
    private void stop() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void bindData() {
        // Does nothing before the first successful public bindData. If the activity has been
        // collected, get() returns null and the public overload returns early.
        if (mActivityRef != null) {
            bindData(mActivityRef.get(), mMallScenesBean);
        }
    }

    /**
     * time is the remaining milliseconds, for example startTime 30 000 ms past the server time
     * gives about 30 one-second ticks. A zero or negative value makes CountDownTimer call onFinish
     * right away on start. Any running timer is cancelled first, so only one counts at a time.
     */
    private void startTimer(long time) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCountDownTimer = new CountDownTimer(time, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTimerView(millisUntilFinished);
            }
            @Override
            public void onFinish() {
                // After the start countdown ends, the bean moves to phase 2, the real title comes
                // back if titleIsShow is 1, and a new countdown to endTime begins. After the end
                // countdown, the bean moves to phase 3 and shows the finished text.
                initTimerView();
                if (mMallScenesBean.timeStateType == 1) {
                    if (mMallScenesBean.titleIsShow == 1) {
                        mLeftTitle.setVisibility(View.VISIBLE);
                        mLeftTitle.setText(mMallScenesBean.title);
                    }
                    mMallScenesBean.timeStateType = 2;
                    long serverTime = BaseApplication.getServerTime();
                    startTimer(mMallScenesBean.endTime - serverTime);
                } else {
                    mMallScenesBean.timeStateType = 3;
                    mLeftTitle.setVisibility(View.VISIBLE);
                    mLeftTitle.setText(PetStringUtil.getString(R.string.pet_text_933));
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            bindData();
        } else {
            stop();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Value 1 is View.SCREEN_STATE_ON, so switching the screen on rebinds and switching it off
        // stops the timer.
        if (screenState == 1) {
            bindData();
        } else {
            stop();
        }
    }

    private void updateTimerView(long millisUntilFinished) {
        if (millisUntilFinished <= 0) {
            initTimerView();
            return;
        }
        // Splits whole seconds into two-digit fields. For example, 93 784 000 ms is 93 784 s,
        // which shows 01 days, 02 hours, 03 minutes and 04 seconds. More than 99 days prints three
        // day digits.
        long second = millisUntilFinished / 1000;
        String day = String.format(Locale.ENGLISH, "%02d", second / 86400);
        String hour = String.format(Locale.ENGLISH, "%02d", second / 3600 % 24);
        String minute =  String.format(Locale.ENGLISH, "%02d", second / 60 % 60);
        String second2 = String.format(Locale.ENGLISH, "%02d", second / 1 % 60);
        mDayView.setText(day);
        mHourView.setText(hour);
        mMinuteView.setText(minute);
        mSecondView.setText(second2);
    }

    private void initTimerView() {
        mDayView.setText("00");
        mHourView.setText("00");
        mMinuteView.setText("00");
        mSecondView.setText("00");
    }

    private void jump(int openType, String subUrl) {
        // Does nothing once the activity is gone or the URL is empty. openType 1 opens the in-app
        // web view, 2 runs the URL as a command, and 3 opens it externally. Any other type is
        // ignored.
        if (mActivityRef == null || mActivityRef.get() == null) {
            return;
        }
        if (!StringUtils.isEmpty(subUrl)) {
            if (openType == 1) {
                PublicWebViewActivity.launch(mActivityRef.get(), subUrl, "");
            } else if (openType == 2) {
                new DraviDorCommandHandlers(mActivityRef.get()).executeCommand(subUrl);
            } else if (openType == 3) {
                PublicWebViewActivity.launchExternal(mActivityRef.get(), subUrl);
            }
        }
    }
    private void setDrawable(TextView textView, Drawable drawable) {
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size. A null drawable clears the right slot, and the left, top and bottom slots
        // are always cleared as well.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textView.setCompoundDrawables(null, null, drawable, null);
    }
}
