/*
 * Singleton controller that requests weather from HttpBusinessStore through runDataController, for
 * the latitude and longitude it is given.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.store.remote.HttpBusinessStore;

public class HomeController extends BaseControllers{

    private HomeController() {
        
    }
    
    public static HomeController getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Holder idiom: INSTANCE is created once, the first time getInstance is called.
     */
    private static class SingletonHolder {
        public static final HomeController INSTANCE = new HomeController();
    }
    
    /**
     * lat and lng are longs, so callers pass them in whatever scaled form the store expects.
     */
    public Controller getWeather(final Account account,final boolean enableCache,final long lat,final long lng, final Listener<WeatherInfoBean> listener) {
        // Both coordinates are in the cache parameters, so each location is cached apart from the
        // others.
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "Weather", lat, lng);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<WeatherInfoBean>() {

            @Override
            public WeatherInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getWeather(controller.getTag(),lat,lng);
            }
        });
    }
}
