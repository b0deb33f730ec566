/*
 * Performs tally and tally-category requests for an account, handing back a Controller whose
 * results reach a Listener. Reads go through runDataController with cache parameters. Most
 * commands go through runCommandController, but updateTally and delCategory drive the controller
 * by hand: callStart, then callNext and callComplete, or callError, on an HTTP background thread.
 * delTally also removes the entry from the cached TallybookList before the request runs and posts
 * a TallyDeleteEvent afterwards.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.tally.TallyDeleteEvent;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpTallyStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

import java.util.Iterator;

public class TallyController extends BaseControllers {

    /**
     * The holder class creates the single shared instance on the first call.
     */
    public static TallyController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final TallyController INSTANCE = new TallyController();
    }

    private TallyController() {
    }


    /**
     * 获取账单汇总报表
     */
    public Controller summaryReport(final Account account,boolean force,final String groupBy,Listener<TallyReportListBean> listener){
        // force is passed as both cache flags, and groupBy goes both into the cache parameters and
        // into the request.
        return runDataController(new ControllerCacheParams(force, force, "SummaryReport", groupBy), account, listener,
                new ControllerRunnable<TallyReportListBean>() {

                    @Override
                    public TallyReportListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpTallyStore.class).summaryReport(controller.getTag(), groupBy);
                    }
                });

    }

    /**
     * 获取账单列表
     */
    public Controller getTallybookList(final Account account,boolean force,final int pageSize,final int pageNum,final long createTime,Listener<TallyListBean> listener){
        // Uses the TallybookList cache key, the same key that delTally reads and rewrites. The
        // page values are not part of the cache parameters.
        return runDataController(new ControllerCacheParams(force, force, "TallybookList"), account, listener,
                new ControllerRunnable<TallyListBean>() {

                    @Override
                    public TallyListBean run(Controller controller) {
                        // listTallybook takes createTime before pageNum, which is the reverse of
                        // this method's parameter order.
                        return account.getHttpStoreManager().getStore(HttpTallyStore.class).listTallybook(controller.getTag(), pageSize, createTime,pageNum);
                    }
                });
    }

    /**
     * 删除一笔账单
     */
    public Controller delTally(final Account account,final TallyBean tallyBean,Listener<Boolean> listener){
        // The result is always true once the store call returns, so a failure can only show up as
        // an exception thrown by delTally.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                account.getHttpStoreManager().getStore(HttpTallyStore.class).delTally(controller.getTag(), tallyBean.tallybookId);
                return true;
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posts the deleted bean on the common event bus after the run completes.
                EventBusUtil.getInstance().getCommonEventBus().post(new TallyDeleteEvent(tallyBean));
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Before the request, removes the first cached tally with the same tallybookId and
                // saves the list back, so the cache changes even if the delete later fails. When
                // nothing matches, the unchanged list is still saved.
                CacheResult<TallyListBean> listCache = account.getHttpCacheStoreManager().getCache(TallyListBean.class,"TallybookList");
                if(listCache!=null && listCache.result!=null && listCache.result.tallybooks!=null){
                    Iterator<TallyBean> iterator =  listCache.result.tallybooks.iterator();
                    while(iterator.hasNext()){
                        TallyBean tallyBean1 = iterator.next();
                        if(tallyBean1.tallybookId==tallyBean.tallybookId){
                            iterator.remove();
                            break;
                        }
                    }
                    account.getHttpCacheStoreManager().saveCache(listCache.result,"TallybookList");
                }
            }
        }, R.string.tally_1000);
    }

    /**
     * Returns the controller right after callStart. On the background thread, success calls
     * callNext with true and then callComplete. A ClientException is passed to callError
     * unchanged, and any other exception becomes a ClientException with a fixed localized message.
     */
    public Controller updateTally(final Account account,final long tallybookId,final long createTime,final long categoryId,final long money,
                                  final String content,final String url,final Listener<Boolean> listener){
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpTallyStore tallyStore = account.getHttpStoreManager().getStore(HttpTallyStore.class);
                    tallyStore.updateTally(controller.getTag(),tallybookId,createTime,categoryId,money,content,url);
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2278)));
                }
            }
        });
        return controller;
    }

    public Controller addTally(final Account account,final long createTime,final TallyCategoryBean categoryBean,final long money,
                               final String content,final String url,Listener<TallyBean> listener){
        return runCommandController(account, listener, new ControllerRunnable<TallyBean>() {
            @Override
            public TallyBean run(Controller controller) {
                HttpTallyStore tallyStore = account.getHttpStoreManager().getStore(HttpTallyStore.class);
                // The request values are copied onto the returned bean so the listener gets them
                // back. icon is set from url as well, and name comes from the category.
                TallyBean tallyBean = tallyStore.addTally(controller.getTag(),createTime,categoryBean.id,money,content,url);
                tallyBean.content = content;
                tallyBean.createTime =  createTime;
                tallyBean.money = money;
                tallyBean.url = url;
                tallyBean.name = categoryBean.name;
                tallyBean.icon =  url;
                return tallyBean;
            }
        }, R.string.tally_1001);
    }

    /**
     * Follows the same manual lifecycle and error mapping as updateTally, and leaves the cached
     * category list unchanged.
     */
    public Controller delCategory(final Account account,final long tallyCategoryId,final Listener<Boolean> listener){
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpTallyStore tallyStore = account.getHttpStoreManager().getStore(HttpTallyStore.class);
                    tallyStore.delCategory(controller.getTag(),tallyCategoryId);
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2278)));
                }
            }
        });
        return controller;
    }

    /**
     * 增加自定义账单类型
     */
    public Controller addCategory(final Account account,final String name,Listener<TallyCategoryBean> listener){
        // Returns the new category from the store as it arrives, with no cache update.
        return runCommandController(account, listener, new ControllerRunnable<TallyCategoryBean>() {
            @Override
            public TallyCategoryBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpTallyStore.class).addCategory(controller.getTag(), name);
            }
        }, R.string.tally_1002);
    }

    /**
     * 获取账单类型列表
     */
    public Controller categoryList(final Account account,final Listener<TallyCategoryListBean> listener){
        // Always passes true for both cache flags under the TallyCategoryList key, whatever the
        // caller wants.
        return runDataController(new ControllerCacheParams(true, true, "TallyCategoryList"), account, listener,
                new ControllerRunnable<TallyCategoryListBean>() {

                    @Override
                    public TallyCategoryListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpTallyStore.class).categoryList(controller.getTag());
                    }
                });
    }

}
