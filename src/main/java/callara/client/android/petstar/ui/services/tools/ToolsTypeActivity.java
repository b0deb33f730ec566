/*
 * Shows a three-column grid of tool entries fetched with ServicesController.getKnowledgeList and
 * opens the entry tapped. initData issues the request, and its listener updates the adapter, the
 * pull-to-refresh view and the LoadingView. The first call comes from onSafePostCreate with the
 * cache allowed, a refresh calls it without the cache, and a failed first load offers a retry that
 * calls it again with the cache. A tap opens a web page for type 1 or runs the redirect URL
 * through DraviDorCommandHandlers for type 2, and every tap records a statistics event.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.decoration.ToolsGridItemDecoration;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class ToolsTypeActivity extends PetstarActivity {

    private LoadingView mLoadingView ;
    private PullToRefreshView mPullToRefreshView ;
    private TypeAdapter mAdpter ;
    /**
     * Holds the single request in flight; it is replaced on each initData call and cancelled on
     * release.
     */
    private Controller mLastController ;

    public static void launch(Activity activity) {
        if(activity != null){
            Intent intent = new Intent(activity, ToolsTypeActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_type);
        initTitleBar();
        // Both helpers look up views, so they must run after setContentView.
        intiView();
    }

    private void intiView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user refresh asks for fresh data without the cache.
                initData(false);
            }
        });

        // The first argument, 3, matches the GridLayoutManager span below; the last is 48 dp
        // converted to pixels for this screen.
        ToolsGridItemDecoration decoration = new ToolsGridItemDecoration(3,1, ScreenUtils.dp2px(getContext(),48.0F));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gridview);
        GridLayoutManager manager = new GridLayoutManager(getContext(),3);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(null);
        // The adapter starts with no data; the request listener fills it.
        mAdpter = new TypeAdapter(null);
        recyclerView.setAdapter(mAdpter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs once the views exist, so the listener can update them; cached data may appear
        // before network data.
        initData(true);
        UmengStatistics.addStatisticEvent(37008008);
    }

    private void initData(boolean isShowCache) {
        // Any earlier request is cancelled before a new one replaces it.
        cancelController(mLastController);
        mLastController = ServicesController.getInstance().getKnowledgeList(getLoginAccount(),isShowCache, new Listener<KnowledgeListBean>() {
            @Override
            public void onCacheComplete(Controller controller, KnowledgeListBean cacheData) {
                if(cacheData!=null){
                    // Cached rows fill the grid at once; a later onNext replaces them with network
                    // data.
                    mAdpter.setData(cacheData.knowledgeList);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache available, the loading indicator shows until the network answers.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, KnowledgeListBean data) {
                if(data !=null){
                    mAdpter.setData(data.knowledgeList);
                }

                // Ends a pull-to-refresh whether or not any rows came back; an empty adapter then
                // shows the no-data message instead of hiding the loader.
                mPullToRefreshView.setRefreshComplete();
                if (!mAdpter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_333));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // If rows are already on screen, the error is only toasted; otherwise the full
                // fail view appears, and tapping it retries with the cache allowed.
                mPullToRefreshView.setRefreshFail();
                if (!mAdpter.isDataEmpty()) {
                    ToastUtils.show(getContext(), e.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData(true);
                        }
                    });
                }
            }
        });
        registController(mLastController);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdpter);
    }

    /**
     * The back arrow behaves like the system back button.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_645));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onBackPressed();
            }
        });

    }


    /**
     * Binds KnowledgeBean entries to grid cells and handles taps on them.
     */
    private class TypeAdapter extends CommonRcvAdapter<KnowledgeBean> {

        /**
         * Created on the first type 2 tap and then reused by later taps in this adapter.
         */
        private DraviDorCommandHandlers mDraviDorCommandHandlers;
        TypeAdapter(List<KnowledgeBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<KnowledgeBean> onCreateItem(int viewType) {
            return new AdapterItem<KnowledgeBean>() {
                FrescoImageView icon;
                TextView name;
                RelativeLayout toolsItemLayout;
                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    toolsItemLayout = (RelativeLayout) root.findViewById(R.id.toolsItemLayout);
                }

                @Override
                public void onSetViews() {
                    super.onSetViews();
                    // Keeps each icon square, whatever the source image size.
                    icon.setAspectRatio(1.0F);
                }

                @Override
                public void onUpdateViews(KnowledgeBean model, int position) {
                    super.onUpdateViews(model, position);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.newIcon)));
                    name.setText(model.name);
                    GridLayoutManager.LayoutParams manager = (GridLayoutManager.LayoutParams) toolsItemLayout.getLayoutParams();
                    // Each cell's height is a third of the screen width, so with three columns the
                    // cells are close to square; a 1080-pixel-wide screen gives 360. The cast
                    // requires toolsItemLayout to be the row's root view, laid out by the
                    // GridLayoutManager.
                    manager.height = ScreenUtils.getScreenWidth(ToolsTypeActivity.this.getContext()) / 3;
                    toolsItemLayout.setLayoutParams(manager);
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.item_tools_type;
                }

                @Override
                public void onClickItem(KnowledgeBean knowledgeBean, int position) {
                    // Type 1 URLs open in the app's web view with the entry name as title, and
                    // type 2 URLs go to the command handler. Any other type does nothing except
                    // record the event below.
                    if (knowledgeBean.type == 1) {
                        PublicWebViewActivity.launch(ToolsTypeActivity.this.getActivity(), knowledgeBean.redirectUrl, knowledgeBean.name);
                    } else if (knowledgeBean.type == 2) {
                        if(mDraviDorCommandHandlers == null){
                            mDraviDorCommandHandlers = new DraviDorCommandHandlers(ToolsTypeActivity.this.getActivity());
                        }
                        mDraviDorCommandHandlers.executeCommand(knowledgeBean.redirectUrl);
                    }
                    // Recorded for every tap, with the entry id, whatever the entry's type.
                    UmengStatistics.addStatisticEvent(10090,knowledgeBean.id);
                }

                @Override
                public void onLongClickItem(KnowledgeBean knowledgeBean, int position) {
                }

            };
        }
    }
}
