// Stand-in for the switfpass pay SDK (not served by any registry). It is a billing service: this
// stand-in takes no payment and reaches no network, so every payment answers unpaid (payError)
// on the main thread.
package com.switfpass.pay.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayHandler {
    /** The error code of an unpaid answer. */
    public static final int ERROR_NOT_PAID = -1;

    private static final PayHandler INSTANCE = new PayHandler();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PayHandlerCallback mCallback;

    private PayHandler() {
    }

    public static PayHandler getInstance() {
        return INSTANCE;
    }

    public void setPayHandlerCallback(PayHandlerCallback callback) {
        mCallback = callback;
    }

    public void pay(Activity activity, final long orderId, String tokenId, String payType, String tradeType, String appId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.payError(orderId, ERROR_NOT_PAID);
                }
            }
        });
    }

    public interface PayHandlerCallback {
        void paySuccess(long orderId);

        void payError(long orderId, int errorCode);
    }
}
