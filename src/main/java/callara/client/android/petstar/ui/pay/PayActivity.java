/*
 * Offers three payment methods for one goods id; once the user picks one, it requests an order
 * from the server and passes the result to a payment library or a web page. Each new order request
 * cancels any pending one and shows a progress dialog that cancels the request if dismissed. On
 * success it stamps a fresh key into the static sLastPayKey before starting payment. Success and
 * failure events on the common event bus are checked against that key, and a matching success
 * returns RESULT_OK to the caller. Bus registration happens in onSafePostCreate and is removed in
 * onSafeRelease.
 */
package callara.client.android.petstar.ui.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.switfpass.pay.lib.PayHandler;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends PetstarActivity {
    /**
     * The order request that is running now. onStart sets it, onNext clears it, and both the
     * dismiss listener and each new click cancel it.
     */
    private Controller mOrderController;
    private String mGoodsId;
    /**
     * Key of the latest payment hand-off, taken from System.nanoTime(). Being static, it is shared
     * by every instance of this activity within the process.
     */
    private static long sLastPayKey;

    /**
     * Starts the screen for a result and does nothing for a null activity. The caller receives
     * RESULT_OK only after a matching success event.
     */
    public static void launch(Activity activity, String goodsId, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("goodsId", goodsId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mGoodsId = getIntent().getStringExtra("goodsId");
        // No order can be created without a goods id, so the screen closes before any layout is
        // set.
        if (TextUtils.isEmpty(mGoodsId)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_pay);
        initTitleBar();
        initView();

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Subscribes the @Subscribe methods below; they receive no events before this call.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pay_method_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        findViewById(R.id.alipay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                createAlipayOrder();
                // The second argument records which method was tapped: 1 here, 2 for WeChat and 3
                // for Unicom.
                UmengStatistics.addStatisticEvent(36018009, 1L);
            }
        });

        findViewById(R.id.wechatpay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                createWechatPayOrder();
                UmengStatistics.addStatisticEvent(36018009, 2L);
            }
        });

        findViewById(R.id.unicompay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                createUnicomPayOrder();
                UmengStatistics.addStatisticEvent(36018009, 3L);
            }
        });
    }

    private void createAlipayOrder() {

        // Cancels any order request still running from an earlier click before the new one is
        // registered, so only one request drives the dialog and the payment.
        cancelController(mOrderController);
        registController(PayController.getInstance().createAliPayOrder(getLoginAccount(), mGoodsId, new Listener<PrepaymentBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // When the progress dialog is dismissed, the request held in
                        // mOrderController is cancelled.
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, PrepaymentBean result) {
                // Cleared before dismissDialog so that the dismiss listener, which may fire during
                // that call, passes null and does not cancel the request that just succeeded.
                mOrderController = null;
                getDialogModule().dismissDialog();
                // A fresh key for each attempt. The key passed to pay is the one event.payKey is
                // compared against below, so events from an earlier attempt are ignored.
                sLastPayKey = System.nanoTime();
                PayHandler.getInstance().pay(PayActivity.this, sLastPayKey, result.tokenId, result.type, result.type, "YOUR_WECHAT_APP_ID");
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), exception.getDetail());
                // The error is shown to the user and reported, and the screen stays open so
                // another method can be tried.
                ExceptionLogUtils.postCatchedException("Pay", "alipay order fail:" + exception.getDetail(), exception.getException());
            }
        }));
    }

    private void createWechatPayOrder() {
        cancelController(mOrderController);
        // Same flow as createAlipayOrder, using the WeChat order call of PayController; only the
        // request and the log text differ.
        registController(PayController.getInstance().createWechatPayOrder(getLoginAccount(), mGoodsId, new Listener<PrepaymentBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, PrepaymentBean result) {
                mOrderController = null;
                getDialogModule().dismissDialog();
                sLastPayKey = System.nanoTime();
                PayHandler.getInstance().pay(PayActivity.this, sLastPayKey, result.tokenId, result.type, result.type, "YOUR_WECHAT_APP_ID");
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), exception.getDetail());
                ExceptionLogUtils.postCatchedException("Pay", "wechat order fail:" + exception.getDetail(), exception.getException());
            }
        }));
    }

    private void createUnicomPayOrder() {
        cancelController(mOrderController);
        registController(PayController.getInstance().createUnicomPayOrder(getLoginAccount(), mGoodsId, new Listener<UnicomPayBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, UnicomPayBean result) {
                mOrderController = null;
                getDialogModule().dismissDialog();
                sLastPayKey = System.nanoTime();
                // Unicom payment opens a web page built from the returned HTML instead of going
                // through PayHandler. The key is renewed but not passed on, so events carrying any
                // earlier key no longer match.
                PublicWebViewActivity.launchHtml(getActivity(), result.htmlStr, PetStringUtil.getString(R.string.pay_unicom_title));
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), exception.getDetail());
                ExceptionLogUtils.postCatchedException("Pay", "unicom order fail:" + exception.getDetail(), exception.getException());
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        // Ignores results for any key other than the latest, such as a late event from an attempt
        // that was replaced.
        if(sLastPayKey != event.payKey){
            return;
        }
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2165));
        // Only the success path sets RESULT_OK. The failure path finishes without setting a
        // result, which the caller receives as RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFailEvent event) {
        if(sLastPayKey != event.payKey){
            return;
        }
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2166));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCloseEvent event) {
        // Closes the screen for any close event, without checking the key.
        finish();
    }
}
