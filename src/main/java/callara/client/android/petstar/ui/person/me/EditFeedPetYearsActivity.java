/*
 * Shows the logged-in account's age, derived from its stored birthday, and lets the user pick a
 * new birth date in a day-picker popup. onSafeCreate splits the birthday timestamp into year,
 * month and day fields, and these seed the picker each time it opens. When the user picks a date,
 * onChoice overwrites those fields, rebuilds the timestamp mAgeTime and redraws the age label
 * through refreshAccountInfo.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EditFeedPetYearsActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private LinearLayout mAgeLayoutView;
    private TextView mAgeView;

    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;
    private String mBirthdayStr;
    private boolean mIsChoiceAge;
    /**
     * Birthday as a timestamp. refreshAccountInfo computes the shown age from this value alone.
     */
    private long mAgeTime;
    private boolean mClickedAgeCheckBox;

    /**
     * Starts the screen from the given activity. A null activity is ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditFeedPetYearsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_feed_pet_years);

        mAgeLayoutView = (LinearLayout) findViewById(R.id.age_layout);
        mAgeView = (TextView) findViewById(R.id.age);

        initTitleBar();

        setListener();

        //初始化
        mAgeTime = getLoginAccount().getBirthday();
        // These three fields become the picker's initial selection. They must be set before the
        // age row can be tapped.
        mCurrentYear = TimeUtils.getYear(mAgeTime);
        mCurrentMonth = TimeUtils.getMonth(mAgeTime);
        mCurrentDay = TimeUtils.getDay(mAgeTime);
        mBirthdayStr = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
    }

    private void setListener() {
        mAgeLayoutView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // A new popup is built on every tap and anchored to the title bar, so initTitleBar
                // must already have set mTitleBar.
                ChoiceDayWindow childchoiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
                childchoiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow window, int year, int month, int day) {
                        mIsChoiceAge = true;
                        mCurrentYear = year;
                        mCurrentMonth = month;
                        mCurrentDay = day;
                        try {
                            // The parts are joined without zero padding, so 2015, 3 and 7 give
                            // "2015-3-7". The yyyy-MM-dd pattern still parses this, because
                            // parsing ignores the number of pattern letters for numeric fields
                            // that are separated.
                            mBirthdayStr = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
                            mAgeTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(mBirthdayStr).getTime();
                            refreshAccountInfo();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                childchoiceDayWindow.show(mTitleBar, mCurrentYear, mCurrentMonth, mCurrentDay);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Runs after onSafeCreate has loaded mAgeTime, so the first render shows the stored age.
        refreshAccountInfo();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_874));

        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                save();
            }
        });

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    private void save() {
        finish();
    }


    private void refreshAccountInfo() {
        // PetTimeUtils turns the timestamp into a whole age. A result of zero or less clears the
        // label instead of being formatted into the age string.
        int age = PetTimeUtils.getUserAge(mAgeTime);
        if (age <= 0) {
            mAgeView.setText("");
        } else {
            mAgeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
        }
    }

}
