/*
 * Singleton that turns each party, weekly, review and like request into a Controller by handing a
 * ControllerRunnable to the inherited runDataController or runCommandController. Each runnable
 * looks up HttpPartyStore from the account's HttpStoreManager and passes the controller's tag as
 * the first store argument. Reads go through runDataController with a ControllerCacheParams built
 * from the cacheable flag twice, a fixed name and the request arguments. Writes go through
 * runCommandController together with a string resource. The like and unlike commands also post
 * PartyReviewLikeChangeEvent on the common event bus from onPreRun, and post the opposite state
 * from onPreError.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.store.remote.HttpPartyStore;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

/**
 * Holds no fields. Every method builds a fresh anonymous runnable that captures its final
 * arguments, so the one shared instance keeps nothing between requests.
 */
public class PartyController extends BaseControllers {

    private PartyController() {

    }

    /**
     * The instance is created when SingletonHolder is first loaded, which happens on the first
     * call here. Java class initialization runs that creation exactly once.
     */
    public static PartyController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final PartyController INSTANCE = new PartyController();
    }

    /**
     * With cacheable false, both cache flags in ControllerCacheParams are false. partyId is the
     * only value beside the name, so calls for parties 5 and 6 carry different parameter sets
     * under the same name.
     */
    public Controller getPartyDetail_3_0(Account account, boolean cacheable, final long partyId, final Listener<PartyDetailBean> listener) {

        return runDataController(new ControllerCacheParams(cacheable, cacheable, "PartyDetail_3_0", partyId), account, listener,
                new ControllerRunnable<PartyDetailBean>() {

                    @Override
                    public PartyDetailBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPartyStore.class).getPartyDetail_3_0(controller.getTag(), partyId);
                    }
                });
    }

    /**
     * Same read pattern as getPartyDetail_3_0, keyed only by weeklyId under the name WeeklyDetail.
     */
    public Controller getWeeklyDetail(Account account, boolean cacheable, final long weeklyId, final Listener<PartyWeekDetailBean> listener) {

        return runDataController(new ControllerCacheParams(cacheable, cacheable, "WeeklyDetail", weeklyId), account, listener,
                new ControllerRunnable<PartyWeekDetailBean>() {

                    @Override
                    public PartyWeekDetailBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPartyStore.class).getWeeklyDetail(controller.getTag(), weeklyId);
                    }
                });
    }

    /**
     * Whatever the store's support call gives back is ignored. run returns true once that call
     * finishes without throwing, so true is the only value this runnable produces.
     * R.string.pet_text_2332 goes to runCommandController alongside the runnable.
     */
    public Controller support(Account account, final long activityId, final long itemId, final Listener<Boolean> listener) {

        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                account.getHttpStoreManager().getStore(HttpPartyStore.class).support(controller.getTag(), activityId, itemId);
                return true;
            }
        }, R.string.pet_text_2332);
    }

    /**
     * Overload that targets a review and an @-user. It passes 2 as the fourth store argument,
     * where the plain overload below passes 1 and leaves toReviewId and atUid out.
     */
    public Controller review(Account account, final long activityId, final int activityType,
                             final long toReviewId, final long atUid, final String content, final Listener<ReviewPartyBean> listener) {

        return runCommandController(account, listener, new ControllerRunnable<ReviewPartyBean>() {
            @Override
            public ReviewPartyBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpPartyStore.class).review(controller.getTag(),
                        activityId, activityType, 2, toReviewId, atUid, content);
            }
        }, R.string.pet_text_2276);
    }

    /**
     * Both review overloads and reply hand the same R.string.pet_text_2276 to
     * runCommandController.
     */
    public Controller review(Account account, final long activityId, final int activityType,
                             final String content, final Listener<ReviewPartyBean> listener) {

        return runCommandController(account, listener, new ControllerRunnable<ReviewPartyBean>() {
            @Override
            public ReviewPartyBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).review(controller.getTag(), activityId, activityType,
                        1, content);
            }
        }, R.string.pet_text_2276);
    }

    /**
     * Forwards type, atUid and replyId to the store in signature order. The listener receives the
     * IdBean the store returns.
     */
    public Controller reply(Account account, final long activityId, final int activityType, final long reviewId,
                            final int type, final long atUid, final long replyId, final String content, final Listener<IdBean> listener) {

        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
            @Override
            public IdBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).reply(controller.getTag(), activityId, activityType,
                        reviewId, type, atUid, replyId, content);
            }
        }, R.string.pet_text_2276);
    }

    /**
     * Optimistic like: onPreRun posts reviewId with true so views can flip at once. onPreError
     * posts false to set them back when a ClientException reaches this runnable. run returns true
     * only when likeReview returns normally.
     */
    public Controller likeReview(Account account, final long activityId, final int activityType, final long reviewId,
                                 final Listener<Boolean> listener) {


        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                account.getHttpStoreManager().getStore(HttpPartyStore.class).likeReview(controller.getTag(), activityId, activityType, reviewId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                // super runs first so the base onPreRun handling still takes place before the
                // event goes out.
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, true));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, false));
            }
        }, R.string.pet_text_2333);
    }

    /**
     * Mirror of likeReview with the flags swapped. onPreRun posts false and onPreError posts true,
     * so a failed unlike restores the liked state.
     */
    public Controller unlikeReview(Account account, final long activityId, final int activityType, final long reviewId,
                                   final Listener<Boolean> listener) {


        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                account.getHttpStoreManager().getStore(HttpPartyStore.class).unlikeReview(controller.getTag(), activityId,
                        activityType, reviewId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, false));
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, true));
            }
        }, R.string.pet_text_2334);
    }

    /**
     * Pages by time plus pageSize. All four request values go into the cache parameters, so each
     * page gets its own parameter set under ReviewList.
     */
    public Controller getReviewList(Account account, boolean cacheable, final long activityId, final int activityType,
                                    final long time, final int pageSize, final Listener<GetPartyReviewListBean> listener) {

        return runDataController(new ControllerCacheParams(cacheable, cacheable, "ReviewList", activityId, activityType, time, pageSize), account, listener,
                new ControllerRunnable<GetPartyReviewListBean>() {

                    @Override
                    public GetPartyReviewListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPartyStore.class).getReviewList(controller.getTag(),
                                activityId, activityType, time, pageSize);
                    }
                });
    }

    public Controller getPartyReviewReptyList(Account account, boolean cacheable, final long activityId, final int activityType,
                                              final long time, final int pageNum, final int pageSize, final Listener<GetPartyReviewReptyListBean> listener) {

        // After the name, the arguments follow the store call's order (pageNum, pageSize, time)
        // rather than this method's signature order, where time comes first.
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "PartyReviewReptyList", activityId, activityType, pageNum, pageSize, time), account, listener,
                new ControllerRunnable<GetPartyReviewReptyListBean>() {

                    @Override
                    public GetPartyReviewReptyListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPartyStore.class).getReviewReplyList(controller.getTag(),
                                activityId, activityType, pageNum, pageSize, time);
                    }
                });
    }

    public Controller getPartyReviewInfo(Account account, final long reviewId, final int partyType, final long partyId,
                                         final Listener<PartyReviewBean> listener) {
        // Unlike the other reads, this takes no cacheable flag and always passes true for both
        // cache flags.
        return runDataController(new ControllerCacheParams(true, true, "PartyReviewInfo", reviewId, partyType, partyId), account, listener, new ControllerRunnable<PartyReviewBean>() {
            @Override
            public PartyReviewBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpPartyStore.class).reviewInfo(controller.getTag(), reviewId, partyType, partyId);
            }
        });
    }

    /**
     * Pages by number instead of by time. pageNum and pageSize both go into the cache parameters
     * under PastWeeklyList.
     */
    public Controller getPastWeeklyList(Account account, boolean cacheable, final int pageNum, final int pageSize, final Listener<PartyPastWeeklyListBean> listener) {

        return runDataController(new ControllerCacheParams(cacheable, cacheable, "PastWeeklyList", pageNum, pageSize), account, listener,
                new ControllerRunnable<PartyPastWeeklyListBean>() {

                    @Override
                    public PartyPastWeeklyListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpPartyStore.class).getPastWeeklyList(controller.getTag(),
                                pageNum, pageSize);
                    }
                });
    }
}
