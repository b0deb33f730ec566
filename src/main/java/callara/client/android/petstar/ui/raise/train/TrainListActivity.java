/*
 * Shows the training topics of one selected tag, loaded through RaiseController with useCache set.
 * onPostCreate starts the request. The listener fills the adapter from the cached bean and then
 * from the live one, each time refreshing a tag header and replacing the topic rows with those of
 * the tag at mCurrentPosition. Tapping a header tag changes mCurrentPosition and shows that tag's
 * topics from the last bean, without a new request. The load-empty and load-failure rows retry the
 * request, and tapping an article opens TrainDetailActivity.
 */
package callara.client.android.petstar.ui.raise.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseTrainBean;
import callara.client.android.library.bean.RaiseTrainTopicBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetRaiseTrainListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.train.model.RaiseTrainListModel;
import callara.client.android.petstar.ui.raise.train.model.TrainListHeadModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TrainListActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private TrainListAdapter mTrainListAdapter;

    /**
     * Handle of the request in flight; it is cancelled before each new request is issued, then
     * replaced and registered with the activity.
     */
    private Controller mLastGetListController;
    /**
     * Index into bean.tags of the selected tag, starting at 0. Header clicks write it and every
     * load callback reads it; a callback leaves the topic rows alone when the index is not below
     * the tag count.
     */
    private int mCurrentPosition;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, TrainListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_trail_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load runs here rather than in onSafeCreate, so the title bar and the adapter
        // built there already exist when callbacks arrive.
        articleTrainTopicList(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is only released if initView got as far as creating it.
        if (mTrainListAdapter != null) {
            mTrainListAdapter.release();
        }
    }

    /**
     * Every load goes through here, from onPostCreate and from the retry rows, and each of those
     * callers passes true.
     */
    private void articleTrainTopicList(boolean useCache) {
        cancelController(mLastGetListController);
        mLastGetListController = RaiseController.getInstance().trainTopicList(getLoginAccount(), useCache, getListener());
        registController(mLastGetListController);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Animations are off, so replaced topic rows swap in without animating.
        mRecyclerView.setItemAnimator(null);
        mTrainListAdapter = new TrainListAdapter();
        mRecyclerView.setAdapter(mTrainListAdapter);
    }

    private Listener<GetRaiseTrainListBean> getListener() {
        return new Listener<GetRaiseTrainListBean>() {

            // Cached result: refreshes the header and shows the selected tag's topics; a null bean
            // or an empty tag list leaves the rows as they are.
            @Override
            public void onCacheComplete(Controller controller, GetRaiseTrainListBean bean) {
                if (getActivity() == null) {
                    return;
                }
                if (bean != null) {
                    mTrainListAdapter.setupHeader(bean);
                    if (bean.tags != null && !bean.tags.isEmpty()) {
                        if (mCurrentPosition < bean.tags.size()) {
                            mTrainListAdapter.addTopicModels(bean.tags.get(mCurrentPosition).topics);
                        }
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // No cached copy, so a loading row stands in until the live result or an error
                // arrives.
                mTrainListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetRaiseTrainListBean bean) {
                if (getActivity() == null) {
                    return;
                }
                // The loading row is dropped first; then the same header and topic steps as for
                // the cached bean run, replacing whatever the cache put in.
                mTrainListAdapter.hideLoadingModel();
                if (bean != null) {
                    mTrainListAdapter.setupHeader(bean);
                    if (bean.tags != null && !bean.tags.isEmpty()) {
                        if (mCurrentPosition < bean.tags.size()) {
                            mTrainListAdapter.addTopicModels(bean.tags.get(mCurrentPosition).topics);
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // If no rows were added by either result, the empty row is shown with the no-data
                // text.
                if (!mTrainListAdapter.hasItemModel()) {
                    mTrainListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
                // With no rows yet, the failure row shows the error detail, or the no-data text
                // when the detail is empty. If rows are already shown (say from the cache), they
                // stay and the detail is only toasted.
                if (!mTrainListAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(e.getDetail())) {
                        mTrainListAdapter.setupLoadFailure(e.getDetail());
                    } else {
                        mTrainListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }

        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.raise_train));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Epoxy adapter holding an optional tag header and the topic rows; mBean keeps the latest bean
     * so header clicks can switch tags without reloading.
     */
    private class TrainListAdapter extends YCEpoxyAdapter {
        private TrainListHeadModel mHeaderModel;
        private GetRaiseTrainListBean mBean;

        public TrainListAdapter() {
            // The loading model's empty and failure rows both retry the load with the cache
            // enabled.
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    articleTrainTopicList(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    articleTrainTopicList(true);
                }
            }, new LoadMoreModel());
        }

        public void setupHeader(GetRaiseTrainListBean bean) {
            mBean = bean;
            // The tag header is only shown when there is more than one tag
            if (bean.tags == null || bean.tags.size()==1) {
                // The header is taken out of the adapter but mHeaderModel keeps the reference,
                // which is why the reuse check below also asks hasHeaderModel.
                if (mHeaderModel != null) {
                    removeModel(mHeaderModel);
                }
                return;
            }
            // Reuse only while the adapter still holds the header; after a removal above, a fresh
            // header is built and added instead.
            if (hasHeaderModel() && mHeaderModel != null) {
                mHeaderModel.update(bean, mCurrentPosition);
                notifyModel(mHeaderModel);
            } else {
                mHeaderModel = new TrainListHeadModel(bean, mCurrentPosition) {

                    @Override
                    public void onClickRace(int position, RaiseTrainBean tagBean) {
                        // The clicked index becomes the activity-wide selection, so later load
                        // callbacks keep showing this tag.
                        TrainListActivity.this.mCurrentPosition = position;
                        // Tags here come from the most recent bean passed to setupHeader.
                        GetRaiseTrainListBean current = TrainListAdapter.this.mBean;
                        TrainListAdapter.this.mHeaderModel.update(current, TrainListActivity.this.mCurrentPosition);
                        TrainListAdapter.this.notifyModel(TrainListAdapter.this.mHeaderModel);
                        if (current.tags != null && !current.tags.isEmpty()) {
                            if (TrainListActivity.this.mCurrentPosition < current.tags.size()) {
                                mTrainListAdapter.addTopicModels(current.tags.get(TrainListActivity.this.mCurrentPosition).topics);
                            }
                        }
                        // Position 0 is recorded with 100 in place of a tag id.
                        UmengStatistics.addStatisticEvent(40037014, position == 0 ? 100L : tagBean.tagId);
                    }

                };
                addHeaderModel(mHeaderModel);
            }
        }

        /**
         * Null or empty topics leave the current rows untouched. Otherwise every item row is
         * replaced by one model per topic, and tapping an article opens its detail screen.
         */
        private void addTopicModels(Collection<RaiseTrainTopicBean> topics) {
            if (topics != null && !topics.isEmpty()) {
                List models = new ArrayList<>();
                for (RaiseTrainTopicBean topicBean : topics) {
                    models.add(new RaiseTrainListModel(topicBean) {
                        @Override
                        public void onClickTrainItem(RaiseArticleBean item) {
                            TrainDetailActivity.launch(getActivity(), item.articleId);
                            UmengStatistics.addStatisticEvent(40037015);
                        }
                    });
                }
                replaceItemModels(models);
            }
        }

    }



}
