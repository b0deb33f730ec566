/*
 * Shows a web page describing the daily sign-in task, with a native task button below it. When the
 * web view loads, it registers its command handlers and requests the task status for TASK_TYPE.
 * The result fills the counter fields, which are then used to build the detail page URL. Once that
 * page finishes loading, the button shows either a completed state or an entry into SignActivity.
 * A SynTaskEvent delivered on the main thread repeats the request so the page shows new progress.
 * A request error, or closing the progress dialog while the request is still pending, cancels the
 * request and closes the screen.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.sign.SignActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.webview.IWebView;

public class SignTaskWebViewActivity extends WebViewActivity {

    /**任务类型*/
    public final static int TASK_TYPE = 19;

    /**
     * A null context is ignored, so no activity is started.
     */
    public static void launch(Activity context) {
        if (context != null) {
            context.startActivity(new Intent(context, SignTaskWebViewActivity.class));
        }
    }

    /**
     * Holds the in-flight status request. It is set in onStart and cleared in onNext and onError
     * before the dialog is dismissed, which lets the dismiss listener tell a user cancel apart
     * from a normal finish.
     */
    private Controller mLastSignTaskController;
    private int mFinishTaskCount;//已完成的次数
    private boolean isTodayFinish;
    private int mCoinCount;//任务完成获得的财币
    private int mLimit;//每天任务完成限制次数

    private TextView mTaskButtonView;
    private View mTaskButtonShadowView;

    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_cointask_webview;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }

    @Override
    public boolean isInterceptUrlTitle() {
        return false;
    }

    @Override
    public void onInitView() {
        mTaskButtonView = (TextView) findViewById(R.id.task_button);
        mTaskButtonShadowView = findViewById(R.id.task_button_shadow);
    }

    @Override
    public void onLoadWebView(IWebView webView, LoadingView loadingView) {
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        getTaskInfo();
    }

    private void getTaskInfo() {
        // Cancels any request still running, so a refresh from an event cannot race an earlier
        // load and apply stale counts.
        cancelController(mLastSignTaskController);
        registController(ShopController.getInstance().getTaskInfo(getLoginAccount(), false, TASK_TYPE, new Listener<ScoreTaskBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastSignTaskController = controller;
                // The field is already null when onNext or onError close the dialog, so only a
                // dismissal while the request is pending cancels it and finishes the activity.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mLastSignTaskController != null) {
                            mLastSignTaskController.cancelController();
                            mLastSignTaskController = null;
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, ScoreTaskBean scoreTaskBean) {
                mLastSignTaskController = null;
                getDialogModule().dismissDialog();
                mFinishTaskCount = scoreTaskBean.finishCount;
                // Only the value 1 counts as done today; any other value leaves the button active.
                isTodayFinish = scoreTaskBean.todayFinish == 1;
                mCoinCount = scoreTaskBean.coinCount;
                mLimit = scoreTaskBean.limit;
                loadData();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mLastSignTaskController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
                finish();
            }
        }));
    }

    private void loadData() {
        // The third argument counts today's sign-in whether or not it has happened yet. For
        // example, finishCount 3 not done today gives 3, 4, limit; done today gives 3, 3, limit.
        loadUrl(WebUrlConfig.getSignTaskDetailUrl(TASK_TYPE, mFinishTaskCount, mFinishTaskCount + (isTodayFinish ? 0 : 1), mLimit));
    }

    @Override
    public void onLoadUrlFinished(IWebView webView, String url) {
        super.onLoadUrlFinished(webView, url);
        // The button stays hidden until the page has loaded, so it appears together with the
        // content.
        mTaskButtonView.setVisibility(View.VISIBLE);
        mTaskButtonShadowView.setVisibility(View.VISIBLE);
        if (isTodayFinish) {
            mTaskButtonView.setText(PetStringUtil.getString(R.string.already_completed));
            mTaskButtonView.setTextColor(0xffcccccc);
        } else {
            mTaskButtonView.setText(PetStringUtil.getString(R.string.pet_text_1194_num));
            mTaskButtonView.setTextColor(0xfff2473d);
            // A click listener is attached only while today's task is unfinished; the completed
            // state just changes text and color.
            mTaskButtonView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    SignActivity.launch(getActivity());
                }
            });
        }
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        // Returns the live list that onLoadWebView fills, not a copy.
        return mCommandHandlersList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Runs on the main thread, so getTaskInfo can touch views and dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SynTaskEvent synTaskEvent) {
        getTaskInfo();
    }
}
