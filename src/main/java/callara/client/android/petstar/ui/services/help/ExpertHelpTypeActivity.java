/*
 * Shows the help categories in a list and returns the one the user taps to the launching activity.
 * launch passes the currently chosen type through the intent. loadCategoryData fills the list,
 * first from the cache and then from the network. Each row reads the shared mChooseType through
 * getChooseType. A tap stores the new type, redraws the list, records a statistics event and
 * finishes with RESULT_OK, carrying the type, name and costCoin.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpTypeItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * 选择求助分类
 */
public class ExpertHelpTypeActivity extends PetstarActivity {

    /**
     * Intent extra key for the preselected category type; a missing extra reads as 0.
     */
    private static final String CHOOSE_TYPE = "choose_type";
    private CategoryAdapter mAdapter;
    private LoadingView mLoadingView;
    /**
     * Category type shared with every row; it is written on a tap and read back by each item.
     */
    private int mChooseType;

    /**
     * Does nothing when activity is null. The result comes back to the caller's onActivityResult
     * under requestCode.
     */
    public static void launch(Activity activity, int requestCode, int chooseType) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertHelpTypeActivity.class);
            intent.putExtra(CHOOSE_TYPE, chooseType);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_type);
        mChooseType = getIntent().getIntExtra(CHOOSE_TYPE, 0);
        initTitleBar();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, notifyDataSetChanged after a tap redraws the rows without change
        // animations.
        recyclerView.setItemAnimator(null);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // Starts with no data, and onSafeCheckData triggers the first load while the adapter is
        // empty.
        mAdapter = new CategoryAdapter(null);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while nothing is shown, so returning to a filled screen does not fetch again.
        if (mAdapter.isDataEmpty()) {
            loadCategoryData(true);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_174));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * isCache lets the controller deliver a cached result first; the retry path passes false.
     */
    private void loadCategoryData(boolean isCache) {
        ExpertHelpController expertHelpController = ExpertHelpController.getInstance();
        Controller controller = expertHelpController.getCategoryList(
                getLoginAccount(), isCache, new Listener<CategoryListBean>() {
                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        // With no cache to show, the loading text stays up until the network
                        // result arrives.
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }

                    @Override
                    public void onCacheComplete(Controller controller, CategoryListBean result) {
                        // A null category list leaves any rows already shown in place.
                        if(result.categorys != null){
                            mAdapter.setData(result.categorys);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, CategoryListBean result) {
                        if(result.categorys != null){
                            mAdapter.setData(result.categorys);
                        }
                        // An empty list after a successful response shows the no-data view instead
                        // of the loader.
                        if (!mAdapter.isDataEmpty()) {
                            mLoadingView.setLoading(false);
                        } else {
                            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1421));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // With no rows, the failure view offers a retry that reloads with isCache
                        // false. With rows already shown, the error is only toasted and the list
                        // stays usable.
                        if (mAdapter.isDataEmpty()) {
                            mLoadingView.setLoadFailVisible(e.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    loadCategoryData(false);
                                }
                            });
                        } else {
                            ToastUtils.show(getContext(),e.getDetail());
                        }
                    }
                });
        registController(controller);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    private class CategoryAdapter extends CommonRcvAdapter<HelpCategoryBean> {

        protected CategoryAdapter(List<HelpCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<HelpCategoryBean> onCreateItem(int i) {
            return new ExpertHelpTypeItem() {
                @Override
                public void onClickItem(HelpCategoryBean model, int position) {
                    mChooseType = model.type;
                    // Redraws every row so that each one re-reads getChooseType and shows the new
                    // choice before the screen closes.
                    CategoryAdapter.this.notifyDataSetChanged();

                    UmengStatistics.addStatisticEvent(36006010, mChooseType);
                    save(model.type, model.name, model.costCoin);
                }

                @Override
                public int getChooseType() {
                    return mChooseType;
                }
            };
        }

        /**
         * Callers read the result from the "type", "name" and "costCoin" extras; finish() closes
         * the screen right after the result is set.
         */
        private void save(int type, String name, int costCoin) {
            Intent data = new Intent();
            data.putExtra("type", type);
            data.putExtra("name", name);
            data.putExtra("costCoin", costCoin);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
