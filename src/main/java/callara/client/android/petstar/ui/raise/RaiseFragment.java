/*
 * Builds the raise tab, a pull-to-refresh RecyclerView whose adapter is filled by two requests: an
 * index request for GetRaiseIndexBean and a location-based city-service request for
 * RaiseCityServiceListBean. Listeners are created in onSafeCreate, and the list and adapter in
 * onSafeViewCreated. The first load runs when the fragment becomes visible while the adapter is
 * empty. loadRaiseData starts the index request at once but only asks for a location; the
 * city-service request starts from onGetClientLocation or, on a location error, from the last
 * stored location. Event bus handlers keep the adapter in step with pet, walk, notice, tool and
 * skin changes.
 */
package callara.client.android.petstar.ui.raise;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.RaiseCityServiceListBean;
import callara.client.android.library.bean.RaiseToolListBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.MakeToolsSuccessEvent;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.events.RaisePetAgeChangeEvent;
import callara.client.android.library.events.WalkPetStartEvent;
import callara.client.android.library.events.WalkPetStopEvent;
import callara.client.android.library.events.pet.PetInfoUpdateEvent;
import callara.client.android.library.http.bean.GetRaiseIndexBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.video.player.utils.CommonUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RaiseFragment extends PetstarFragment {

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private RaiseAdapter mAdapter;
    private Listener<GetRaiseIndexBean> articleListBeanListener;
    /**
     * Handle of the running index request, kept so loadRaiseData can cancel it before registering
     * the next one.
     */
    private Controller articleRecommendController;
    private Listener<RaiseCityServiceListBean> cityServiceListBeanListener;
    /**
     * Handle of the running city-service request, cancelled both when a reload starts and before
     * each new location-based request.
     */
    private Controller businessHomeInfoController;

    /**
     * Visibility seen on the previous onSafeVisibilityChanged call, used to detect the change from
     * visible to hidden.
     */
    private boolean mLastIsVisibleToUser = false;

    public static RaiseFragment newInstance() {
        return new RaiseFragment();
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The listeners must exist before any load, because loadRaiseData and the location
        // callbacks hand them to RaiseController.
        initListener();
    }

    @Nullable
    @Override
    protected View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_raise_layout, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if (((MainActivity) getActivity()).getSkinModule() != null) {//为了适配换肤，生成一次换肤布局
            ((MainActivity) getActivity()).getSkinModule().createSkinView(view);
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        initTitleBar(view);
        initView(view);
        showGuideTip();
    }
    /**
     * Shows a one-time guide image over the activity's content area. The flag is saved before the
     * overlay is built, so the tip is not shown again even if building it throws.
     */
    private  void showGuideTip(){
        LocalPreferencesHelper preferencesHelper = new LocalPreferencesHelper(getActivity(), "common");
        if(!preferencesHelper.getBoolean("isShowRaiseGuideTip")){
            preferencesHelper.saveOrUpdate("isShowRaiseGuideTip", true);
            try{
                // Attaches to the activity's android.R.id.content container rather than this
                // fragment's own layout, so the layer spans the whole content area.
                final ViewGroup vp = getViewGroup(getActivity());
                final RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                ViewGroup.LayoutParams relativeLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                vp.addView(relativeLayout,relativeLayoutParams);
                // A tap anywhere on the full-size layer removes the whole overlay, image included.
                relativeLayout.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        vp.removeView(relativeLayout);
                    }
                });

                final ImageView iv = new ImageView(getActivity());
                iv.setBackgroundResource(R.drawable.raise_guide_tip_icon);
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Despite its name, this holds a quarter of the screen width in pixels.
                int screenWidth = ScreenUtils.getScreenWidth(getContext())/4;
                //按屏幕宽度的比例计算提示图的左边距
                int leftMargin = (int)(screenWidth*1.5);
                // For a 1080 px wide screen, 1080/4 = 270, and 270 * 1.5 = 405; at density 3 the
                // 68 dp offset is 204 px, so leftMargin ends up at 201 px from the left edge.
                lp.leftMargin = leftMargin - ScreenUtils.dp2px(getContext(),68.0f);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeLayout.addView(iv,lp);

                //提示图渐显动画
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(200);
                iv.startAnimation(animation);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }
    /**
     * Resolves the activity through CommonUtil.scanForActivity and returns its root content
     * container cast to ViewGroup.
     */
    private ViewGroup getViewGroup(Activity context) {
        return (ViewGroup) CommonUtil.scanForActivity(context)
                .findViewById(android.R.id.content);
    }
    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isVisibiltyChanged) {
        super.onSafeVisibilityChanged(isVisibleToUser, isVisibiltyChanged);
        // Loads with the cache only on a visit that finds the adapter empty; once models exist,
        // later visibility changes do not reload.
        if (isVisibleToUser && !mAdapter.hasItemModel()) {
            loadRaiseData(true);
        }
        // Acts only on the change from visible to hidden. The deferred check records the statistic
        // only when the top activity is not a MainActivity, so switching tabs inside MainActivity
        // records nothing.
        if(mLastIsVisibleToUser && !isVisibleToUser){
            runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                    if(topActivity != null ){
                        if(!(topActivity instanceof MainActivity)){
                            UmengStatistics.addStatisticEvent(40037001);
                        }
                    }

                }
            },500);
        }
        // Stored last so the next call compares against this one.
        mLastIsVisibleToUser = isVisibleToUser;
    }

    private void initView(View view) {
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh skips the cache. setRefreshComplete is called right away, so the
                // refresh indicator closes without waiting for the response.
                loadRaiseData(false);
                mPullToRefreshView.setRefreshComplete();
                UmengStatistics.addStatisticEvent(40037003);
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        mRecyclerView.addItemDecoration(new RaiseMainDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The loading model's failure item retries with a load that skips the cache.
        mAdapter = new RaiseAdapter(new LoadingModel() {
            @Override
            protected void onClickLoadFailItem() {
                loadRaiseData(false);
            }
        }, new LoadMoreModel());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initTitleBar(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.raise));
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the subscriber methods below only
        // run between those two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // mAdapter is only set in initView, so it may still be null here.
        if(mAdapter != null){
            mAdapter.startNoticeFlipping();
        }

    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if(mAdapter != null){
            mAdapter.stopNoticeFlipping();
        }

    }


    private void loadRaiseData(boolean fromCache) {
        // Only one index request is kept registered: the previous one is cancelled before the new
        // one is registered.
        cancelController(articleRecommendController);
        registController(articleRecommendController = RaiseController.getInstance().raiseIndex(getLoginAccount(), fromCache, articleListBeanListener));

        // The city-service request is not started here. It waits for the location result handled
        // in onGetClientLocation or onGetClientLocationError.
        cancelController(businessHomeInfoController);
        getLocationModule().getClientLocation(false, true, true);
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isOnFragmentResume) {
        super.onGetClientLocation(clientLocation, isOnFragmentResume);
        cancelController(businessHomeInfoController);
        // Uses the new coordinates and city id. Cancelling first keeps a single city-service
        // request even if two location results arrive.
        registController(businessHomeInfoController = RaiseController.getInstance().businessHomeInfo(getLoginAccount(),true, clientLocation.getLongLat(), clientLocation.getLongLng(), clientLocation.getCityId(), cityServiceListBeanListener));
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        super.onGetClientLocationError(e);
        ClientLocation lastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        // With no stored location, an empty RaiseCityServiceListBean is still added, so the
        // adapter still receives a city-service model.
        if(lastClientLocation == null){
            mAdapter.addOrUpdateModel((PetstarActivity) getActivity(), new RaiseCityServiceListBean());
        }else{
            // Otherwise the request is built from the last stored location's coordinates and city
            // id.
            cancelController(businessHomeInfoController);
            registController(businessHomeInfoController = RaiseController.getInstance().businessHomeInfo(getLoginAccount(),true, lastClientLocation.getLongLat(), lastClientLocation.getLongLng(), lastClientLocation.getCityId(), cityServiceListBeanListener));
        }
    }

    public void initListener() {
        articleListBeanListener = new Listener<GetRaiseIndexBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // No cached index is available, so the loading item is shown until the network
                // answer arrives.
                mAdapter.setupLoading();
            }

            @Override
            public void onCacheComplete(Controller controller, final GetRaiseIndexBean bean) {
                super.onCacheComplete(controller, bean);
                mAdapter.addOrUpdateModel((PetstarActivity) getActivity(), bean);
            }

            @Override
            public void onNext(Controller controller, final GetRaiseIndexBean bean) {
                super.onNext(controller, bean);
                // A network result goes through the same update as cached data and then ends the
                // loading state.
                mAdapter.addOrUpdateModel((PetstarActivity) getActivity(), bean);
                mAdapter.hideLoadingModel();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                // The failure item is shown only when nothing is on screen; with cached models
                // present, only the loading item is dropped and the models stay.
                if (!mAdapter.hasItemModel()) {
                    mAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
                } else {
                    mAdapter.hideLoadingModel();
                }
            }
        };

        cityServiceListBeanListener = new Listener<RaiseCityServiceListBean>() {

            @Override
            public void onCacheComplete(Controller controller, RaiseCityServiceListBean cityServiceListBean) {
                super.onCacheComplete(controller, cityServiceListBean);
                // Cached and network city-service results both go through the same update call;
                // this listener keeps no loading or error state.
                mAdapter.addOrUpdateModel((PetstarActivity) getActivity(), cityServiceListBean);
            }

            @Override
            public void onNext(Controller controller, RaiseCityServiceListBean cityServiceListBean) {
                super.onNext(controller, cityServiceListBean);
                mAdapter.addOrUpdateModel((PetstarActivity) getActivity(), cityServiceListBean);
            }

        };
    }

    /**
     * Scrolls back to the top. If the first visible item is past index 3 (for example 10), it
     * jumps instantly; at index 3 or less (for example 2), it scrolls smoothly.
     */
    public void jumpToListHead() {
        if (mRecyclerView != null) {
            // The cast holds because initView sets a LinearLayoutManager.
            LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int scrollposition = 3;
            int postion = manager.findFirstVisibleItemPosition();
            if (postion > scrollposition) {
                mRecyclerView.scrollToPosition(0);
            } else {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MakeToolsSuccessEvent event) {
        // Each handler below returns early when the fragment is detached or initView has not yet
        // created the adapter.
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        RaiseToolListBean listBean = new RaiseToolListBean();
        listBean.knowledgeList = event.knowledgeBeanList;
        mAdapter.addOrUpdateTools((PetstarActivity) getActivity(), listBean.knowledgeList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RaisePetAgeChangeEvent event) {
        if (getActivity() == null || mAdapter == null) {
            return;
        }

        // 更新首页年龄计算
        mAdapter.notifyRaiseGrowUpModel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetStopEvent event) {
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        mAdapter.updateGrowUpModelInWalkPet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        // A notice change reloads the index without the cache.
        loadRaiseData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WalkPetStartEvent event) {
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        mAdapter.updateGrowUpModelInWalkPet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetInfoUpdateEvent event) {
        if (getActivity() == null || mAdapter == null) {
            return;
        }

        mAdapter.updateGrowUpPetCards();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        // An account pet change triggers a reload without the cache plus an immediate refresh of
        // the pet cards.
        loadRaiseData(false);
        mAdapter.updateGrowUpPetCards();
        if (event.isAddpet) {
            // When a pet was added, the last entry of the account's pet list is passed to
            // updateNoticeModel; a null or empty list skips this.
            List<PetBean> petlist = getLoginAccount().getPets();
            if(petlist != null && !petlist.isEmpty()){
                mAdapter.updateNoticeModel(petlist.get(petlist.size() - 1),true);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SkinChangeEvent event) {
        // Also needs the RecyclerView, because invalidate is called on it.
        if (getActivity() == null || mAdapter == null || mRecyclerView == null) {
            return;
        }
        // Redraws the list, then lets the adapter apply the new skin.
        mRecyclerView.invalidate();
        mAdapter.updateSkin();
    }
}
