/*
 * Shows a four-column grid of recommended users fetched in one request, with pull-to-refresh and a
 * loading row that can be tapped. Each request cancels the one before it. Cached data fills the
 * grid first, and the network result then replaces it and sets the footer to end, empty or
 * failure. Follow and unfollow taps go through the user controller. Event-bus handlers, registered
 * after creation, update the matching user beans in place and redraw their cells. Release
 * unregisters from the bus, cancels the last request and releases the adapter.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.RecommendStarBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicStarModel;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicRecommendStarActivity extends PetstarActivity {
    private PullToRefreshView mPullToRefreshView;
    private YCEpoxyAdapter mStarAdapter;
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;
    private RecyclerView mRecyclerView;
    /**
     * Holds the most recent recommend request, so a refresh or release can cancel it before it
     * delivers stale results.
     */
    private Controller mLastController;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendStarActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_star);
        // This must run before the adapter is built, because the adapter constructor receives both
        // models and would otherwise get nulls.
        initLoadingModel();
        initView();
        initTitleBar();
        mStarAdapter = new YCEpoxyAdapter(mLoadingModel, mLoadMoreModel);
        // The adapter is given the same span count of 4 as the grid, so the span sizes its lookup
        // returns are computed against the grid's real column count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mStarAdapter.setSpanCount(4);
        gridLayoutManager.setSpanSizeLookup(mStarAdapter.getSpanSizeLookup());
        mRecyclerView.setAdapter(mStarAdapter);
    }

    public void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.hot_star));
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecommendStar();
            }
        });
    }

    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {

            // Tapping the failure row repeats the same request.
            @Override
            public void onClickLoadFailItem() {
                loadRecommendStar();
            }

            @Override
            public void onClickLoadEmptyItem() {
                // Tapping the empty-state row opens the publish screen instead of reloading.
                SharePublishActivity.launch(getActivity());
            }
        };
        // Only one request is made on this screen, and the footer model's span size is overridden
        // to 0 for every position.
        mLoadMoreModel = new LoadMoreModel() {
            @Override
            public int getSpanSize(int totalSpanCount, int position, int itemCount) {
                return 0;
            }
        };
    }


    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The first load starts from the base class's data-check hook, not from onSafeCreate.
        loadRecommendStar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The subscriber methods below receive events only after this registration.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Together these steps undo what creation set up. The null check covers a release that
        // happens before the adapter was built.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        if (mStarAdapter != null) {
            mStarAdapter.release();
        }
    }

    /**
     * Wraps each user of the response in a grid cell. The users list must be non-null, and both
     * callers check that first.
     */
    private List<DynamicStarModel> getStarModelList(RecommendStarBean recommendStarBean) {
        List<DynamicStarModel> list = new ArrayList<>();
        for (UserBean bean : recommendStarBean.users) {
            list.add(new DynamicStarModel(bean) {
                @Override
                public void onClickAttention(UserBean userBean) {
                    // Visitors are stopped before any request. A user who is specially followed or
                    // already followed or a friend gets unfollowed. Anyone else is followed, after
                    // a second interception check. The listeners only show errors as a toast, and
                    // this method never changes the bean's attention flag itself.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    if (userBean.isSpecialAttention() || userBean.isAttentionOrFriend()) {
                        //已关注，取消关注
                        registController(UserController.getInstance().delFriend(getLoginAccount(), userBean, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
                    } else {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        //未关注，添加关注
                        List<PetBean> petBeans = userBean.pets;
                        // The first pet goes with the follow request. For pets [A, B] that is A,
                        // and for a null or empty list it is null.
                        PetBean petBean = null;
                        if (petBeans != null && petBeans.size() > 0) {
                            petBean = petBeans.get(0);
                        }
                        registController(UserController.getInstance().addFriend(getLoginAccount(), userBean, petBean, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
                    }
                }

                @Override
                public void onClickUser(UserBean userBean) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid);
                }
            });
        }
        return list;
    }


    //请求热门达人列表
    private void loadRecommendStar() {
        // Cancelling first stops a slower earlier response from overwriting a refresh. The new
        // controller is stored before registration so release can cancel it.
        cancelController(mLastController);
        registController(mLastController = DynamicController.getInstance().recommendStars(getLoginAccount(), true, 1L, 50, new Listener<RecommendStarBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // The loading row appears as soon as the request starts.
                mStarAdapter.setupLoading();
            }

            @Override
            public void onCacheComplete(Controller controller, RecommendStarBean data) {
                super.onCacheComplete(controller, data);
                // Cached data replaces the grid only when it holds users. An empty cache leaves
                // the grid and loading row untouched.
                if (data != null && data.users != null && data.users.size() > 0) {
                    mStarAdapter.clearAllItemModel();
                    mStarAdapter.addItemModels(getStarModelList(data));
                }
            }

            @Override
            public void onNext(Controller controller, RecommendStarBean bean) {
                super.onNext(controller, bean);
                // The network result always stops the refresh spinner and clears the grid. With 0
                // users the grid is left with only the "no data" row, and tapping that row opens
                // the publish screen.
                mPullToRefreshView.setRefreshComplete();
                mStarAdapter.clearAllItemModel();
                if (bean != null && bean.users != null && bean.users.size() > 0) {
                    mStarAdapter.addItemModels(getStarModelList(bean));
                    mStarAdapter.setupLoadEnd();
                } else {
                    mStarAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                mPullToRefreshView.setRefreshComplete();
                // The failure row, which retries on tap, appears only when the grid is empty.
                // Otherwise the cached or earlier cells stay and the error shows as a toast.
                if (!mStarAdapter.hasItemModel()) {
                    mStarAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }

            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Skips the event when the activity is gone or the adapter was never built.
        if (getActivity() == null || mStarAdapter == null) {
            return;
        }
        // Each item model is cast to DynamicStarModel, so the item list must hold only cells built
        // by getStarModelList.
        List<? extends EpoxyModel<?>> list = mStarAdapter.getItemModels();
        for (EpoxyModel<?> epoxyModel : list) {
            UserBean userBean = ((DynamicStarModel) epoxyModel).getData();
            // Users are matched by uid with ==.
            if (userBean != null && event.user.uid == userBean.uid) {
                userBean.setAttention(true);
            }
            // This redraws every cell on each follow event, not only the matches. The unfollow and
            // note handlers redraw only the matching cells.
            mStarAdapter.notifyModel(epoxyModel);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null || mStarAdapter == null) {
            return;
        }
        List<? extends EpoxyModel<?>> list = mStarAdapter.getItemModels();
        for (EpoxyModel<?> epoxyModel : list) {
            UserBean userBean = ((DynamicStarModel) epoxyModel).getData();
            if (userBean != null && event.user.uid == userBean.uid) {
                // A user who was unfollowed elsewhere shows as not followed here.
                userBean.setAttention(false);
                mStarAdapter.notifyModel(epoxyModel);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getActivity() == null || mStarAdapter == null) {
            return;
        }
        List<? extends EpoxyModel<?>> list = mStarAdapter.getItemModels();
        for (EpoxyModel<?> epoxyModel : list) {
            UserBean userBean = ((DynamicStarModel) epoxyModel).getData();
            if (userBean != null && event.user.uid == userBean.uid) {
                // Copies the note from the event's user into the shown bean, then redraws only
                // that cell.
                userBean.updateUserNote(event.user);
                mStarAdapter.notifyModel(epoxyModel);
            }
        }
    }

}
