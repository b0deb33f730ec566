/*
 * Lists magazine articles in a two-column grid, paged by timestamp through NewsController, with a
 * banner header above the items. getController supplies each page request and getModel turns each
 * NewsBean into a grid model. The first item of a build also creates or updates the header from
 * the result's banners. Tapping an item reports it through getStudySchoolInfo, opens its redirect
 * URL in a full-screen web view and marks it read. The grid is set up in onSafeCreate, and loading
 * starts afterwards in onSafePostCreate.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarListActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MagazineHeadModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MagazineModel;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class MagazineListActivity extends PetstarListActivity<NewsBean, NewsCateNewsBean> {

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MagazineListActivity.class);
        activity.startActivity(intent);
    }

    private MagazineHeadModel mHeaderModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_magazine_list;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        initTitleBar();
        // The adapter's span lookup decides how many columns each model takes, so the adapter is
        // given the same count of 2 as the manager. If there is no adapter, this layout manager is
        // never installed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        if (getEpoxyAdapter() != null) {
            getEpoxyAdapter().setSpanCount(2);
            gridLayoutManager.setSpanSizeLookup(getEpoxyAdapter().getSpanSizeLookup());
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }
        mRecyclerView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 24), ScreenUtils.dp2px(getContext(), 34), true, false));
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.magazine));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        readyLoadList();
    }

    /**
     * The header is built and added to the adapter only once. Later builds call update on it, so a
     * refresh never adds a second header.
     */
    private void initHeadModel(List<NewsCateBannerBean> list) {
        if (mHeaderModel == null) {
            mHeaderModel = new MagazineHeadModel(list) {
                @Override
                protected Activity getActivity() {
                    return MagazineListActivity.this;
                }
            };
            getEpoxyAdapter().addHeaderModel(mHeaderModel);
        } else {
            mHeaderModel.update(list);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The null check covers a release that happens before any page has built the header.
        if (mHeaderModel != null) {
            mHeaderModel.release();
        }
    }

    @Override
    public void getModel(List<EpoxyModel<?>> models, final NewsBean bean) {
        // An empty models list means this is the first bean of the current build, so the banners
        // are bound exactly once per build, before the first item model.
        if (models.size() == 0) {
            initHeadModel(getResultData().banners);
        }
        final MagazineModel magazineModel = new MagazineModel(bean);
        magazineModel.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The report is sent with a null listener, so its response is not handled here.
                // registController ties the request to this activity.
                registController(NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, bean.newsId, 5, null));
                PublicWebViewFullScreenActivity.launch(getActivity(), bean.redirectUrl, "");
                // The read flag is stored on the bean the model was built from, and
                // updateReadState redraws the model that is already shown.
                bean.isRead = true;
                magazineModel.updateReadState();
            }
        });
        models.add(magazineModel);
    }

    @Override
    protected Controller getController(Listener<NewsCateNewsBean> listener, boolean refresh, long pageTimestamp, int pageNo, int pageSize) {
        // Paging goes by pageTimestamp and pageSize. pageNo is unused, which matches usePageNo
        // returning false, and 45 and true are passed as fixed arguments.
        return NewsController.getInstance().getNewsCateNews(getLoginAccount(), refresh, true, 45, pageTimestamp, pageSize, listener);
    }

    @Override
    protected boolean usePageNo() {
        return false;
    }
}
