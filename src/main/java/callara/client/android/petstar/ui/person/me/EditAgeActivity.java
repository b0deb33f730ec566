/*
 * Lets the logged-in user edit their birthday and whether their age is shown to others, then saves
 * both. On create it reads the account's open-age flag and birthday, and seeds the year, month and
 * day fields from the birthday, or from today's date when the birthday is 0. The date picker and
 * the switch write to these shared fields, then call refreshAccountInfo to redraw the switch and
 * the computed age. The title bar's right button calls save, which sends an update only if a date
 * was picked or the switch changed, and then closes the screen. The star-sign update is sent only
 * after the age update reports success.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EditAgeActivity extends PetstarActivity {

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, EditAgeActivity.class));
        }
    }

    private LinearLayout mAgeLayoutView;
    private SwitchButton mAgeCheckBox;

    private TextView mAgeView;
    /**
     * Unpadded "year-month-day" text, such as "1990-3-7", built from the three current fields and
     * sent as the birthday when saving.
     */
    private String mBirthdayStr;
    /**
     * Birthday in epoch milliseconds; 0 means the account has no birthday.
     */
    private long mAgeTime;
    // 1 = age is shown to others, 2 = age is hidden
    private int mOpenAge;
    /**
     * Set once a date is picked; together with mClickedAgeCheckBox it decides whether save sends
     * any request.
     */
    private boolean mIsChoiceAge;
    /**
     * Set whenever the switch's checked state changes.
     */
    private boolean mClickedAgeCheckBox;
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_age);
        mAgeLayoutView = (LinearLayout) findViewById(R.id.age_layout);
        mAgeCheckBox = (SwitchButton) findViewById(R.id.age_checkbox);
        mAgeView = (TextView) findViewById(R.id.age);

        initTitleBar();
        setListener();
        Account loginAccount = getLoginAccount();
        mOpenAge = loginAccount.getOpenAge();
        mAgeTime = loginAccount.getBirthday();
        // With no stored birthday, the picker starts at today. save still refuses to proceed until
        // a date is actually picked.
        if (mAgeTime == 0) {
            mCurrentYear = TimeUtils.getYear(System.currentTimeMillis());
            mCurrentMonth = TimeUtils.getMonth(System.currentTimeMillis());
            mCurrentDay = TimeUtils.getDay(System.currentTimeMillis());

        } else {
            mCurrentYear = TimeUtils.getYear(mAgeTime);
            mCurrentMonth = TimeUtils.getMonth(mAgeTime);
            mCurrentDay = TimeUtils.getDay(mAgeTime);
        }
        mBirthdayStr = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
    }

    private void setListener() {
        mAgeLayoutView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mIsChoiceAge = true;
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        mCurrentDay = day;
                        try {
                            mBirthdayStr = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
                            // Parsed with the default time zone into milliseconds so the age can
                            // be recomputed. On a parse failure the stack trace is printed, and
                            // mAgeTime and the view stay unchanged, although mBirthdayStr is
                            // already updated.
                            mAgeTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(mBirthdayStr).getTime();
                            refreshAccountInfo();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                });
                // The picker opens on the current fields, so it shows the last picked date or the
                // stored birthday.
                choiceDayWindow.show(findViewById(R.id.root_layout), mCurrentYear,
                        mCurrentMonth, mCurrentDay);
            }
        });
        mAgeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mClickedAgeCheckBox = true;
                // Checked maps to 1 (shown); unchecked maps to 2 (hidden).
                if (b) {
                    mOpenAge = 1;
                } else {
                    mOpenAge = 2;
                }
                refreshAccountInfo();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after onSafeCreate has loaded mOpenAge and mAgeTime, so the switch and the age text
        // start from the stored account values.
        refreshAccountInfo();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1406));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                save();
            }
        });
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    private void save() {
        // A stored birthday of 0 with no date picked shows a toast and keeps the screen open;
        // every other path closes it.
        if (getLoginAccount().getBirthday() == 0 && !mIsChoiceAge) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_469));
        } else {
            // If neither the date nor the switch changed, nothing is sent and the screen just
            // closes.
            if (mIsChoiceAge || mClickedAgeCheckBox) {
                // Not registered with the screen, which closes at once (closing drops its
                // controllers' listeners): the star sign is sent once the age is saved.
                UserController.getInstance().updateAge(getLoginAccount(), mBirthdayStr, mOpenAge, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        // The star sign is derived from month and day only, so it is skipped
                        // unless both are positive. No listener is passed for that update.
                        if (mCurrentMonth > 0 && mCurrentDay > 0) {
                            registController(UserController.getInstance().updateHoroscope(getLoginAccount(), PetTimeUtils.getHoroscope(mCurrentMonth, mCurrentDay), null));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        // On failure, the error detail is shown as a toast and no retry is made.
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                });
            }
            // The screen closes right after the request is sent, without waiting for its
            // result.
            finish();
        }
    }

    private void refreshAccountInfo() {
        // Any value other than 2, including an unset 0, shows the switch as checked.
        if (mOpenAge == 2) {
            mAgeCheckBox.setChecked(false);
        } else {
            mAgeCheckBox.setChecked(true);
        }

        int age = PetTimeUtils.getUserAge(mAgeTime);
        // An age of 0 or less shows empty text instead of the formatted age string.
        if (age <= 0) {
            mAgeView.setText("");
        } else {
            mAgeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
        }
    }
}
