/*
 * Singleton controller that turns gift-store requests into Controllers. Each query (gift lists,
 * charm and pride rankings, fan rankings, received gifts, the user's own gifts) builds
 * ControllerCacheParams from a name plus its arguments, and passes an HttpGiftStore call to
 * runDataController. The two commands, sending a gift and exchanging coins, go through
 * runCommandController with an error string resource. Sending a gift also posts a GiftSendEvent on
 * the common event bus. Every call is tagged with the controller's tag.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.gift.GiftSendEvent;
import callara.client.android.library.store.remote.HttpGiftStore;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

public class GiftController extends BaseControllers {

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private GiftController() {
    }

    public static GiftController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created once, when getInstance first loads this class.
     */
    private static class SingletonHolder {
        public static final GiftController INSTANCE = new GiftController();
    }

    /**
     * Page number and page size go both into the cache parameters and into the store call, in the
     * same order.
     */
    public Controller giftList(final Account account, boolean enableCache, final int pageNum, final int pageSize,
            final Listener<GiftListBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "GiftList", pageNum, pageSize);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GiftListBean>() {
            
            @Override
            public GiftListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).giftList(controller.getTag(), pageNum, pageSize);
            }
        });
    }
    
    /**
     * The rank argument is part of the cache parameters, so every rank and page combination is
     * cached apart from the others.
     */
    public Controller charmRank(final Account account, boolean enableCache, final int rank , final int pageNum, final int pageSize,
            final Listener<GiftRankListBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "CharmRank", rank, pageNum, pageSize);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GiftRankListBean>() {
            
            @Override
            public GiftRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).charmRank(controller.getTag(), rank, pageNum, pageSize);
            }
        });
    }
    
    public Controller prideRank(final Account account, boolean enableCache, final int rank , final int pageNum, final int pageSize,
            final Listener<GiftRankListBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "PrideRank", rank, pageNum, pageSize);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GiftRankListBean>() {
            
            @Override
            public GiftRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).prideRank(controller.getTag(), rank, pageNum, pageSize);
            }
        });
    }
    
    /**
     * Always asks for page 1 with size 3. It uses the name "UserFansRank", which is not the
     * "FansRank" name used by fansRank, so its results are kept apart from the paged ones.
     */
    public Controller userFansRank(final Account account, boolean enableCache, final long uid , final Listener<GiftFansRankListBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "UserFansRank", uid);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GiftFansRankListBean>() {
            
            @Override
            public GiftFansRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).fansRank(controller.getTag(), uid, 1, 3);
            }
        });
    }
    
    /**
     * Paged version of userFansRank; uid, pageNum and pageSize together make up the cache
     * parameters.
     */
    public Controller fansRank(final Account account, boolean enableCache, final long uid,final int pageNum,final int pageSize , final Listener<GiftFansRankListBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "FansRank", uid, pageNum, pageSize);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GiftFansRankListBean>() {
            
            @Override
            public GiftFansRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).fansRank(controller.getTag(), uid, pageNum, pageSize);
            }
        });
    }
    
    /**
     * Command call with no cache parameters. giftCount, giftPrice and giftId are passed to the
     * store as they are.
     */
    public Controller sendGift(final Account account,final long uid,final int giftCount,final int giftPrice,final long giftId,final Listener<GiftSendBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GiftSendBean>() {
            
            @Override
            public GiftSendBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).send(controller.getTag(), uid, giftCount, giftPrice, giftId);
            }
            
            @Override
            public void onPostRun(Controller controller, final GiftSendBean results) {
                // The base onPostRun runs first, then a GiftSendEvent carrying the receiver's uid
                // is posted so that subscribers can refresh that user's data.
                super.onPostRun(controller, results);
                EventBusUtil.getInstance().getCommonEventBus().post(new GiftSendEvent(uid));
            }
        }, R.string.get_face_fail);
    }
    
    /**
     * Takes no arguments besides the account; failure uses the exception_coin_exchange_fail text.
     */
    public Controller exchangeCoin(final Account account, final Listener<GiftExchangeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GiftExchangeBean>() {

            @Override
            public GiftExchangeBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).exchangeCoin(controller.getTag());
            }
            
        }, R.string.exception_coin_exchange_fail);
    }
    
    /**
     * Parameters are named "ReceiveGifts", keyed by uid and page, for the gifts this user has
     * received.
     */
    public Controller receives(final Account account, final boolean enableCache, final long uid,final int pageNum ,final int pageSize, final Listener<GiftReceiveListBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "ReceiveGifts", uid, pageNum, pageSize);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GiftReceiveListBean>() {
            
            @Override
            public GiftReceiveListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).receives(controller.getTag(), uid, pageNum, pageSize);
            }
        });
    }
    
    /**
     * Same parameter layout as receives, under the name "MyGifts".
     */
    public Controller getMyGifts(final Account account, final boolean enableCache, final long uid,final int pageNum ,final int pageSize, final Listener<GiftListBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "MyGifts", uid, pageNum, pageSize);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GiftListBean>() {
            
            @Override
            public GiftListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).getMyGifts(controller.getTag(), uid, pageNum, pageSize);
            }
        });
    }
    
    /**
     * Has no paging: the cache parameters contain only the uid.
     */
    public Controller userGiftsWithPrice(final Account account, final boolean enableCache, final long uid,final Listener<GiftListBean> listener) {
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(enableCache, enableCache, "userGiftsWithPrice", uid);
        
        return runDataController(controllerCacheParams, account, listener, new ControllerRunnable<GiftListBean>() {
            
            @Override
            public GiftListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpGiftStore.class).userGiftsWithPrice(controller.getTag(), uid);
            }
        });
    }
    
}
