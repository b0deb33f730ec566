/*
 * Singleton controller that fetches the smart product list from HttpHardwareStore through
 * runDataController. Callers choose whether caching is used.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SmartProductListBean;
import callara.client.android.library.store.remote.HttpHardwareStore;

public class HardwareController extends BaseControllers{

    private HardwareController() {
        
    }
    
    public static HardwareController getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Holder idiom: INSTANCE is created once, the first time getInstance is called.
     */
    private static class SingletonHolder {
        public static final HardwareController INSTANCE = new HardwareController();
    }
    
    public Controller smartProductList(final Account account, final boolean cache,
            final Listener<SmartProductListBean> listener) {
        // The cache flag fills both boolean slots, and "smartProductList" is the only other
        // parameter, so there is one entry for the whole list.
        final ControllerCacheParams cacheParams = new ControllerCacheParams(cache, cache, "smartProductList");
        return runDataController(cacheParams, account, listener, new ControllerRunnable<SmartProductListBean>() {
            
            @Override
            public SmartProductListBean run(Controller controller) {
                // The controller's tag goes with the request.
                return account.getHttpStoreManager().getStore(HttpHardwareStore.class)
                        .smartProductList(controller.getTag());
            }
        });
    }
}
