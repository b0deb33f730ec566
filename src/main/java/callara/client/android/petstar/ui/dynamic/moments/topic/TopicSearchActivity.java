/*
 * Lets the user pick a topic for one circle from a list that combines recently searched topics and
 * hot topics, then returns the chosen topic to the caller. onSafeCreate checks the circle id,
 * loads history from cache, and then always requests the hot list, which passes the combined list
 * to the adapter. mHistoryAndHotTopicList and isHasHistory are shared between the load callbacks
 * and the row views. Section headers are TopicBean rows marked with uiType 1 or 2 and drawn by an
 * inline item, while real topics use MomentSearchTopicItem.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.TopicListBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.adapteritem.MomentSearchTopicItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchActivity extends PetstarActivity {

    /**
     * The caller receives RESULT_OK with the picked topic under the "topic" extra.
     */
    public static void launchForResult(Activity activity, long circleId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TopicSearchActivity.class)
                .putExtra("circleId", circleId), requestCode);
    }

    private LoadingView mLoadingView;
    private PostListAdapter mPostListAdapter;
    private long mCircleId;
    /**
     * Set before loadAllTopic runs, so the hot-topics header knows whether a history section sits
     * above it.
     */
    private boolean isHasHistory = false;
    /**
     * Filled in order: history header, history topics, hot header, hot topics.
     */
    private List<TopicBean> mHistoryAndHotTopicList = new ArrayList<>();

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mCircleId = getIntent().getLongExtra("circleId", 0);
        // A missing or non-positive circle id closes the screen, and the return skips setting the
        // layout and loading.
        if (mCircleId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_moment_topic_search);

        initView();

        loadHoistoryTopic();
    }

    private void initView() {
        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // Starts with no data; setData fills it once the hot-topic request returns or fails.
        mPostListAdapter = new PostListAdapter(null);

        RecyclerView search_result_rlv = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        search_result_rlv.setLayoutManager(layoutManager);
        search_result_rlv.setHasFixedSize(true);
        search_result_rlv.setAdapter(mPostListAdapter);
    }

    private void loadHoistoryTopic() {
        // Only cache callbacks fill the list here, and onStart shows the spinner that the
        // hot-topic callbacks later hide.
        registController(MomentsController.getInstance().getMomentSearchTopicHistory(getLoginAccount(), mCircleId, new Listener<TopicListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mLoadingView.setLoading(true);
            }

            @Override
            public void onCacheComplete(Controller controller, TopicListBean result) {
                if(result != null && result.topics != null && !result.topics.isEmpty()){
                    List<TopicBean> expireTopics = new ArrayList<>();
                    for (TopicBean topicBean : result.topics) {
                        // A topic counts as expired when its endTime in milliseconds is at or
                        // before the current time, so a topic ending exactly now is dropped.
                        if (topicBean.endTime <= System.currentTimeMillis()) {
                            expireTopics.add(topicBean);
                        }
                    }

                    result.topics.removeAll(expireTopics);
                    if (!result.topics.isEmpty()) {
                        // The history header row is added only when at least one unexpired history
                        // topic remains.
                        TopicBean topic = new TopicBean();
                        topic.content = PetStringUtil.getString(R.string.last_search_keyword);
                        topic.uiType = 1;
                        mHistoryAndHotTopicList.add(topic);
                        mHistoryAndHotTopicList.addAll(result.topics);
                        isHasHistory = true;
                    } else {
                        isHasHistory = false;
                    }

                    // Every branch of the cache callbacks ends by loading hot topics, so hot
                    // topics always follow history.
                    loadAllTopic();

                    // When anything expired, the cached history for this circle is cleared and
                    // rewritten with the pruned list, so the next visit no longer shows those
                    // topics.
                    if (!expireTopics.isEmpty()) {
                        getLoginAccount().getHttpCacheStoreManager().clearCache(TopicListBean.class, "MomentSearchTopicHistory", mCircleId);
                        MomentsController.getInstance().saveMomentSearchTopicHistory(getLoginAccount(), mCircleId, result.topics);
                    }
                } else {
                    isHasHistory = false;
                    loadAllTopic();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                isHasHistory = false;
                loadAllTopic();
            }
        }));
    }

    private void loadAllTopic() {
        registController(MomentsController.getInstance().getHotTopicList(getLoginAccount(), true, mCircleId , 1 , 100 , new Listener<TopicListBean>() {
            @Override
            public void onNext(Controller controller, TopicListBean result) {
                super.onNext(controller, result);
                // The hot header is added only with a non-empty result, but setData runs either
                // way, so history can appear alone.
                if (result != null && result.topics != null && !result.topics.isEmpty()) {
                    TopicBean topic = new TopicBean();
                    topic.content = PetStringUtil.getString(R.string.topic_list);
                    topic.uiType = 2;
                    mHistoryAndHotTopicList.add(topic);
                    mHistoryAndHotTopicList.addAll(result.topics);
                }
                mPostListAdapter.setData(mHistoryAndHotTopicList);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                mLoadingView.setLoading(false);
                // Shows the no-data view when neither history nor hot topics produced a row.
                if(mHistoryAndHotTopicList.isEmpty()){
                    mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.loading_no_data));
                }

            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                mLoadingView.setLoading(false);
                // On failure, any history already gathered is still shown; the no-data view
                // appears only if nothing was gathered.
                if (mHistoryAndHotTopicList.isEmpty()) {
                    mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.loading_no_data));
                } else {
                    mPostListAdapter.setData(mHistoryAndHotTopicList);
                }
            }
        }));
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPostListAdapter);
    }

    private void initTitleBar () {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.choose_topic));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class PostListAdapter extends CommonRcvAdapter<TopicBean> {

        private PostListAdapter(List<TopicBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, TopicBean item) {
            // Null items fall back to the default type; otherwise uiType picks the row kind, with
            // 1 and 2 meaning section headers.
            if(item == null){
                return super.getItemType(position, item);
            }
            return item.uiType;
        }

        @Override
        public AdapterItem<TopicBean> onCreateItem(final int type) {
            // Header rows ignore clicks and long clicks, so only topic rows can be picked.
            if(type == 1 || type == 2){
                return new AdapterItem<TopicBean>() {

                    private TextView title;
                    private View emptyView;

                    @Override
                    public void onClickItem(TopicBean item, int pos) {

                    }

                    @Override
                    public void onLongClickItem(TopicBean item, int pos) {

                    }

                    @Override
                    public void onBindViews(View convertView) {
                        super.onBindViews(convertView);
                        title = (TextView) convertView.findViewById(R.id.title);
                        emptyView = convertView.findViewById(R.id.empty_view);
                    }

                    @Override
                    public void onUpdateViews(TopicBean item, int pos) {
                        super.onUpdateViews(item, pos);
                        if (item != null) {
                            title.setText(item.content);
                            if(type == 1){
                                emptyView.setVisibility(View.GONE);
                                title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.moment_search_topic_history_icon), null, null, null);
                            }else{
                                title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.moment_search_topic_list_icon), null, null, null);
                                // The spacer above the hot-topics header shows only when a history
                                // section comes before it.
                                emptyView.setVisibility(isHasHistory ? View.VISIBLE : View.GONE);
                            }
                        }
                    }

                    @Override
                    public int getLayoutResId() {
                        return R.layout.activity_moment_search_type_item;
                    }
                };
            }
            return new MomentSearchTopicItem(){
                @Override
                public void onClickItem(TopicBean item, int pos) {
                    super.onClickItem(item, pos);
                    // Picking a topic row sets it as the result and closes the screen.
                    if(item != null){
                        setResult(RESULT_OK, new Intent().putExtra("topic", item));
                        finish();
                    }
                }
            };
        }
    }

}
