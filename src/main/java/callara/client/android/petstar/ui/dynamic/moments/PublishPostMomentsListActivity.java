/*
 * Shows a two-column grid of circles the user can publish into, and hands the chosen circle to a
 * post or article publish screen. The caller passes a "type" extra through launch, which is read
 * back only when a circle is tapped. On the data check the activity starts a load if the adapter
 * holds nothing; loadData cancels any pending request before registering a new one whose listener
 * rebuilds the adapter from cached and fresh results. Pull-to-refresh and the retry tap on the
 * failure footer both call loadData(false).
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MomentCommonBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.article.publish.ArticlePublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentLabelModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentModel;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发文说圈子
 */

public class PublishPostMomentsListActivity extends PetstarActivity {
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private MomentsRecyclerAdapter mMomentsRecyclerAdapter;

    /**
     * Holds the single in-flight list request, so a new load or the release of the activity can
     * cancel it first.
     */
    private Controller mGetAllChannelController;


    /**
     * A null activity is ignored. The type extra decides the destination on tap: 1 opens the
     * moment post publisher, 2 the article publisher, and any other value only closes this screen.
     */
    public static void launch(Activity activity, int type) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, PublishPostMomentsListActivity.class);
        intent.putExtra("type", type);

        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_list);

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Loads only when there is no adapter or it has no models, so returning to an already
        // filled screen does not fetch again.
        if(mMomentsRecyclerAdapter == null || !mMomentsRecyclerAdapter.hasModels()){
            loadData(true);
        }
    }

    /**
     * Cancelling first keeps at most one list request alive. The first load passes sync as true,
     * while refresh and retry pass false; the flag goes to the controller unchanged.
     */
    public void loadData(boolean sync){
        cancelController(mGetAllChannelController);
        registController(mGetAllChannelController = MomentsController.getInstance().getAllMomentsList((
                getLoginAccount()), sync, getGetMomentListListener()));
    }


    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending request so it does not keep calling back into a released screen.
        cancelController(mGetAllChannelController);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();

        // Detaches the adapter so the recycler view stops holding it once the activity is
        // destroyed.
        if(mRecyclerView != null){
            mRecyclerView.setAdapter(null);
        }
    }

    private void initView(){
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData(false);
            }

        });

        mMomentsRecyclerAdapter = new MomentsRecyclerAdapter();
        // Two columns. The adapter is given the same span count of 2 and supplies the span lookup,
        // so the label and footer widths are decided against that count.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        mMomentsRecyclerAdapter.setSpanCount(2);
        linearLayoutManager.setSpanSizeLookup(mMomentsRecyclerAdapter.getSpanSizeLookup());
        mRecyclerView = (RecyclerView) findViewById(R.id.moments_recycler_view);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Turns off item animations, so the full rebuild on each result redraws without animating.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mMomentsRecyclerAdapter);
    }



    /**
     * Every callback returns early once the activity is gone or the adapter has not been built.
     */
    private Listener<GetMomentsListBean> getGetMomentListListener(){
        return new Listener<GetMomentsListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMomentsListBean bean) {
                if (getActivity() == null || mMomentsRecyclerAdapter == null) {
                    return;
                }
                if (bean != null) {
                    mMomentsRecyclerAdapter.setupAllModels(bean);
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsListBean bean) {
                if (getActivity() == null || mMomentsRecyclerAdapter == null) {
                    return;
                }
                if (bean != null) {
                    mMomentsRecyclerAdapter.setupAllModels(bean);
                    // A non-empty circle list gets an end footer holding a single space; an empty
                    // list shows the no-data text instead.
                    if (null != bean.circles && !bean.circles.isEmpty()) {
                        mMomentsRecyclerAdapter.setupLoadEnd(" ");
                    } else {
                        mMomentsRecyclerAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                    }
                    // The pull indicator is stopped only here, after the items and footer are set
                    // for a non-null bean.
                    mPullToRefreshView.setRefreshComplete();
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null || mMomentsRecyclerAdapter == null) {
                    return;
                }
                // With no item models, whether from cache or an earlier load, the failure footer
                // with a retry message takes their place. Otherwise the existing circles stay, and
                // a toast shows the error detail.
                if(!mMomentsRecyclerAdapter.hasItemModel()){

                    mMomentsRecyclerAdapter.setupLoadFailure(exception.getDetail(), PetStringUtil.getString(R.string.pet_text_548));
                }else{
                    ToastUtils.show(getContext(), exception.getDetail());
                }
                mPullToRefreshView.setRefreshFail();
            }

        };
    }



    /**
     * Adapter whose loading model calls loadData(false) when its failure item is tapped. Its item
     * models are replaced wholesale on every result.
     */
    private class MomentsRecyclerAdapter extends YCEpoxyAdapter {
        private MomentLabelModel allLabelModel;

        /**
         * Reused list of circle models. It is cleared on every rebuild before being refilled and
         * added as one batch.
         */
        private List<EpoxyModel<?>> allModels = new ArrayList<>();


        private MomentsRecyclerAdapter() {
            super(new LoadingModel(){
                @Override
                public void onClickLoadFailItem() {
                    loadData(false);
                }
            }, new LoadMoreModel());
        }

        /**
         * Existing item models are cleared first, so a null or empty bean leaves the grid with no
         * items. Otherwise the title label, drawn without its line, comes first, followed by one
         * model per circle.
         */
        private void setupAllModels(GetMomentsListBean bean) {
            clearAllItemModel();

            allModels.clear();
            if (bean == null || bean.circles == null || bean.circles.isEmpty()) {
                return;
            }

            String title = PetStringUtil.getString(R.string.publish_post_moments_title);
            allLabelModel = new MomentLabelModel(title);
            allLabelModel.needShowLine(false);
            addItemModel(allLabelModel);

            if(null != bean.circles && !bean.circles.isEmpty()){
                for(MomentCommonBean circleBean : bean.circles){
                    MomentModel allChannelModel = new MomentModel(circleBean) {
                        @Override
                        public void onClickItem(MomentCommonBean bean) {
                            // Only circles whose circleType is 1 react; taps on any other circle
                            // do nothing. For such a circle, type 1 or 2 launches the matching
                            // publisher with the circle id and records a statistics event with
                            // that id. The activity then finishes even when the extra was missing
                            // and read as -1.
                            if(getIntent() != null && bean != null && bean.circle != null){
                                if(bean.circle.circleType == 1){
                                    int type = getIntent().getIntExtra("type", -1);
                                    if(type == 1){
                                        MomentPostPublishActivity.launchFromMoment(getActivity(), bean.circle.id);
                                        UmengStatistics.addStatisticEvent(40003014, bean.circle.id);
                                    }else if(type == 2){
                                        ArticlePublishActivity.launchFromMoment(getActivity(), bean.circle.id);
                                        UmengStatistics.addStatisticEvent(40003015, bean.circle.id);
                                    }
                                    finish();
                                }
                            }
                        }
                    };
                    allModels.add(allChannelModel);
                }
                addItemModels(allModels);
            }
        }
    }


    /**
     * Sets the title and makes the left back view finish the activity.
     */
    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_post));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

}
