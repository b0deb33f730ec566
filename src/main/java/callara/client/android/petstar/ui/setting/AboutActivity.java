/*
 * Shows an about screen with a version badge and four tappable rows: two open in-app web pages
 * (user agreement and website), one dials a fixed support number and one composes mail to a fixed
 * support address. onSafeCreate inflates the layout, sets up the title bar and then wires each
 * row. The dial and mail actions each check that the device can handle them first and fall back to
 * a toast.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;

public class AboutActivity extends PetstarActivity{

    /**
     * Recipient for the mail row; it is passed to IntentUtils.sendEmail with an empty subject and
     * body.
     */
    private static final String EMAIL = "service@support.example";
    private static final String PHONE_NUM = "02000000000";

    /**
     * Starts this screen from the given activity; a null caller is ignored rather than causing a
     * crash.
     */
    public static void launch(Activity activity){
        if (null != activity) {
            Intent starter = new Intent(activity, AboutActivity.class);
            activity.startActivity(starter);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because initTitleBar looks up the title bar inside the
        // inflated layout.
        initTitleBar();

        ((RoundLetterView)findViewById(R.id.type)).setTitleText("V 4.4.2");
        getUIModule().setViewInertOnClickListener(R.id.agreement, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getUserProtocolUrl(),
                        (PetStringUtil.getString(R.string.pet_text_1327)));
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.phone, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Devices without telephony get a toast and never build the dial intent. On the
                // others the intent is still checked for a handler, so startActivity cannot fail
                // when no dialer resolves it.
                if(!Helper.isTelephonyEnabled(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1551));
                }else {
                    Intent intent = IntentUtils.dialPhone(PHONE_NUM);
                    if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                        startActivity(intent);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1054));
                    }
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.email, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Empty subject and body leave the mail app to start with a blank message
                // addressed to EMAIL.
                Intent intent = IntentUtils.sendEmail(EMAIL, "", "");
                if(IntentUtils.isIntentAvailable(getContext(), intent)){
                    // The chooser lets the user pick which installed mail app handles the message.
                    startActivity(Intent.createChooser(intent, PetStringUtil.getString(R.string.pet_text_1049)));
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1196));
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.website, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens inside the app's own web view rather than an outside browser, with a
                // localized page title.
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAboutUrl(),
                        PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        // The back arrow closes this screen, and the right-hand view is hidden because the screen
        // has no action.
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_42));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

}
