/*
 * Start screen of the login flow: a three-page guide pager with a dot indicator, plus login and
 * register buttons. The static launchers build intents that can carry an SSO flag, a tip code and
 * a tip message. Creation sets up the views, and post-creation attaches the click listeners. Each
 * resume refreshes the language check that decides which login or register screen the buttons
 * open. Each post-resume reads the tip extras and may show an appeal dialog or a message dialog.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideOneFragment;
import callara.client.android.petstar.ui.guide.GuideThreeFragment;
import callara.client.android.petstar.ui.guide.GuideTwoFragment;
import callara.client.android.petstar.ui.login.email.LoginEmailActivity;
import callara.client.android.petstar.ui.login.email.RegisterEmailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.WrapContentHeightViewPager;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.DeviceUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class StartActivity extends PetstarActivity {
    /**
     * Set on each resume from LanguageUtil and false until the first resume; it picks
     * LoginActivity/RegisterActivity over the email-based screens.
     */
    private boolean isCN;
    /**
     * Read once at creation from the "isSsoLogin" extra, which only launchFromSso sets to true; it
     * is passed on to whichever login or register screen opens.
     */
    private boolean isSsoLogin;
    private TextView mLoginButton;
    private TextView mRegisterButton;
    /**
     * Backs MyFragmentPagerAdapter, which reads it by position; initGuideView fills it once with
     * three guide fragments.
     */
    private final ArrayList<PetstarFragment> mFragmentList = new ArrayList<>();

    /**
     * Returns null for a null activity so launch can return quietly. With no extras, post-resume
     * sees tipCode -1 and no tipMessage, so no dialog appears.
     */
    public static Intent getLaunchIntent(Activity activity) {
        if (activity == null) {
            return null;
        }
        return new Intent(activity, StartActivity.class);
    }

    public static void launch(Activity activity) {
        Intent intent = getLaunchIntent(activity);
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * With only tipMessage set, tipCode falls back to -1, so post-resume shows the message in a
     * one-button dialog when it is non-empty.
     */
    public static Intent getLaunchIntent(Activity activity, String message) {
        if (activity == null) {
            return null;
        }
        Intent intent = new Intent(activity, StartActivity.class);
        intent.putExtra("tipMessage", message);
        return intent;
    }

    public static void launch(Activity activity, String message) {
        Intent intent = getLaunchIntent(activity, message);
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * For code 4103 the message must be JSON with an int "uid" and a string "code" for the appeal
     * link. Any other code shows the message as plain dialog text.
     */
    public static Intent getLaunchIntent(Activity activity, int code, String message) {
        if (activity == null) {
            return null;
        }
        Intent intent = new Intent(activity, StartActivity.class);
        intent.putExtra("tipCode", code);
        intent.putExtra("tipMessage", message);
        return intent;
    }

    public static void launch(Activity activity, int code, String message) {
        Intent intent = getLaunchIntent(activity, code, message);
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Unlike the other launchers, it exposes no intent builder and only sets isSsoLogin to true,
     * with no tip extras.
     */
    public static void launchFromSso(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, StartActivity.class).putExtra("isSsoLogin", true));
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView and throws if content is
        // already added, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        isSsoLogin = getIntent().getBooleanExtra("isSsoLogin", false);
        // The tablet toast only informs the user; setup continues the same way on tablets.
        if (DeviceUtils.isTablet(getContext())) {
            ToastUtils.show(getContext(), R.string.use_tablet_tip, Toast.LENGTH_LONG);
        }
        initView();
    }

    private void initView() {
        mLoginButton = (TextView) findViewById(R.id.login_button);
        mRegisterButton = (TextView) findViewById(R.id.register_button);
        findViewById(R.id.close).setVisibility(View.GONE);
        initGuideView();
    }

    private void initGuideView() {
        WrapContentHeightViewPager viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewPager);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        // The count of 3 must match the three fragments added below, or the dots and pages go out
        // of step.
        circlePageIndicator.setCount(3);
        circlePageIndicator.setFillColor(Color.parseColor("#FF7575"));
        circlePageIndicator.setPageColor(Color.parseColor("#E7E7E7"));
        // With three pages, a limit of 3 keeps every guide page alive instead of recreating them
        // on swipe.
        viewPager.setOffscreenPageLimit(3);
        mFragmentList.add(GuideOneFragment.newInstance());
        mFragmentList.add(GuideTwoFragment.newInstance());
        mFragmentList.add(GuideThreeFragment.newInstance());
        MyFragmentPagerAdapter mFragmentPagerAdapter = new MyFragmentPagerAdapter();
        viewPager.setAdapter(mFragmentPagerAdapter);
        circlePageIndicator.setViewPager(viewPager);
        // The callbacks are empty, so swiping changes nothing in this activity.
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Listeners are attached here because initView, run from onSafeCreate, has already found
        // both buttons, so they are non-null.
        setListener();
        UmengStatistics.addStatisticEvent(11050);
    }

    private void setListener() {
        mLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // isCN holds the result of the latest resume, so a language change made while the
                // app is paused is picked up on return.
                if (isCN) {
                    LoginActivity.launch(getActivity(), isSsoLogin);
                } else {
                    LoginEmailActivity.launch(getActivity(), isSsoLogin);
                }
                UmengStatistics.addStatisticEvent(40031007);
            }
        });
        mRegisterButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Register has four paths: locale picks the phone-based or email-based screen,
                // then the SSO flag picks launchFromSso or plain launch.
                if (isCN) {
                    if (isSsoLogin) {
                        RegisterActivity.launchFromSso(getActivity());
                    } else {
                        RegisterActivity.launch(getActivity());
                    }
                } else {
                    if (isSsoLogin) {
                        RegisterEmailActivity.launchFromSso(getActivity());
                    } else {
                        RegisterEmailActivity.launch(getActivity());
                    }
                }
                UmengStatistics.addStatisticEvent(11051);
            }
        });
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        isCN = LanguageUtil.isCNWithCountry();
    }

    /**
     * The extras stay on the intent, so the same dialog is shown again on every resume, not only
     * the first.
     */
    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // -1 is the fallback when the activity was launched without a code.
        int code = getIntent().getIntExtra("tipCode", -1);
        if (code == 4103) {
            getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.account_unenable_error_tip),
                    PetStringUtil.getString(R.string.account_unenable_appeal), PetStringUtil.getString(R.string.account_unenable_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            try {
                                // A missing message, invalid JSON or a missing "uid"/"code" key
                                // throws. The catch only prints it, so no web page opens.
                                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("tipMessage"));
                                int uid = jsonObject.getInt("uid");
                                String token = jsonObject.getString("code");
                                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAccountAppealWebUrl(uid, token), "账号申诉");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
        } else {
            // This branch also covers a missing tipCode; an empty or null message shows nothing.
            String tipMessage = getIntent().getStringExtra("tipMessage");
            if (!TextUtils.isEmpty(tipMessage)) {
                getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_1362),
                        tipMessage, PetStringUtil.getString(R.string.pet_text_ok), null);
            }
        }
    }

    /**
     * It is an inner class so it can read mFragmentList and the activity's support fragment
     * manager. Pages come from the prebuilt list rather than being created on demand.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            // Follows the list size, which is 3 once initGuideView has run.
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
    }
}
