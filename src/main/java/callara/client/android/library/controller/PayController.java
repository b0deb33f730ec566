/*
 * Wraps the shop store's HTTP calls for buying diamonds: one fetches the price list, and four
 * others ask the server for an order. Every method goes through runCommandController, so each call
 * runs on the HTTP executor without cache and passes the controller's tag to the store. Listeners
 * get onStart, then onNext and onComplete or onError, on the main thread. Apart from the
 * singleton, the class keeps no state.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.store.remote.HttpShopStore;

/**
 * Singleton for purchases: the diamond price list and the orders the payment SDKs are started
 * with.
 */
public class PayController extends BaseControllers {

    private PayController() {
    }

    /**
     * The nested holder creates the one instance on first access.
     */
    public static PayController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final PayController INSTANCE = new PayController();
    }

    public Controller getDiamondList(final Account account, Listener<GetDiamondListBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetDiamondListBean>() {
            @Override
            public GetDiamondListBean run(Controller controller) {
                // Never cached, so every request for the list reaches the server.
                return account.getHttpStoreManager().getStore(HttpShopStore.class).getDiamondList(controller.getTag());
            }
        });
    }

    public Controller createAliPayOrder(final Account account, final String goodsId, Listener<PrepaymentBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
            @Override
            public PrepaymentBean run(Controller controller) {
                // goodsId is passed through unchanged, and nothing here checks it for null or
                // empty.
                return account.getHttpStoreManager().getStore(HttpShopStore.class).createAliPayOrder(controller.getTag(), goodsId);
            }
        });
    }

    public Controller createWechatPayOrder(final Account account, final String goodsId, Listener<PrepaymentBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
            @Override
            public PrepaymentBean run(Controller controller) {
                // Same flow as the Alipay order, through the store's WeChat order call, with the
                // same PrepaymentBean result.
                return account.getHttpStoreManager().getStore(HttpShopStore.class).createWechatPayOrder(controller.getTag(), goodsId);
            }
        });
    }

    public Controller createUnicomPayOrder(final Account account, final String goodsId, Listener<UnicomPayBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<UnicomPayBean>() {
            @Override
            public UnicomPayBean run(Controller controller) {
                // Unlike the other two order calls, this one returns an UnicomPayBean rather than
                // a PrepaymentBean.
                return account.getHttpStoreManager().getStore(HttpShopStore.class).createUnicomPayOrder(controller.getTag(), goodsId);
            }
        });
    }

    /**
     * The order of a web page's purchase, by its trade id.
     */
    public Controller prepayment(final Account account, final String outTradeId, Listener<PrepaymentBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<PrepaymentBean>() {
            @Override
            public PrepaymentBean run(Controller controller) {
                // The trade id is sent as given, and the answer has the same PrepaymentBean type
                // as the orders the app creates.
                return account.getHttpStoreManager().getStore(HttpShopStore.class).prepayment(controller.getTag(), outTradeId);
            }
        });
    }
}
