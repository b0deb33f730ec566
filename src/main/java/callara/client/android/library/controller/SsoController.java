/*
 * Requests single sign-on authorization lists and tokens for an app id from the account's
 * HttpBusinessStore. Each request goes through runCommandController and reports to the given
 * listener, and the shared instance comes from getInstance.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.SsoTokenBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SsoAuthListBean;
import callara.client.android.library.store.remote.HttpBusinessStore;

public class SsoController extends BaseControllers {

    private static class SingletonHolder {
        public static final SsoController INSTANCE = new SsoController();
    }

    public static SsoController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SsoController() {

    }

    /**
     * 获取单点登录授权列表
     */
    public Controller getSsoAuthList(final Account account, final String appId, final Listener<SsoAuthListBean> listener) {
        // No ControllerCacheParams are built here, unlike the data calls in the other controllers;
        // the list comes straight from the store's return value.
        return runCommandController(account, listener, new ControllerRunnable<SsoAuthListBean>() {

            @Override
            public SsoAuthListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getSsoAuthList(controller.getTag(), appId);
            }
        });
    }

    /**
     * 获取单点登录令牌
     */
    public Controller getSsoToken(final Account account, final String appId, final String scopes, final Listener<SsoTokenBean> listener) {
        // appId and scopes are forwarded unchanged to the store. No error string resource is
        // passed, unlike the command calls in ShareController and ShopController.
        return runCommandController(account, listener, new ControllerRunnable<SsoTokenBean>() {

            @Override
            public SsoTokenBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getSsoToken(controller.getTag(), appId, scopes);
            }
        });
    }
}
