/*
 * Web page activity that shows the authentication-condition page with a fixed title and a bottom
 * button leading to the native AuthConditionActivity. The base WebViewActivity calls its hooks for
 * the layout, title, views and page load. The load hook adds a command handler to the list before
 * loading the URL, and the base class reads that list through onGetCommandHandlers.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.person.me.AuthConditionActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.webview.IWebView;

public class AuthConditionWebViewActivity extends WebViewActivity {

    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    /**
     * Does nothing when given a null activity instead of failing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AuthConditionWebViewActivity.class));
        }
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1404));
    }

    @Override
    public void onInitView() {
        TextView bottomView = (TextView) findViewById(R.id.bottom_view);
        // Each tap opens AuthConditionActivity and records a statistics event. This page is not
        // finished, so it stays in the back stack under the new screen.
        bottomView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AuthConditionActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(36024020);
            }
        });
    }

    @Override
    public void onLoadWebView(IWebView webView, LoadingView loadingView) {
        // The handler goes into the list before loadUrl, so it is already there when the page
        // starts loading.
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        loadUrl(WebUrlConfig.getAuthconditionUrl());
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_authcondition_web_view;
    }
}
