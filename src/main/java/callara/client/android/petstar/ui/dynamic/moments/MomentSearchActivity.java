/*
 * Search screen for moment posts. It shows a stored keyword history, runs a paged keyword search
 * and lists the matching posts. search() records the keyword in mSearchString, saves it in the
 * history, and asks mListDataLoader for the first page. The loader's two load hooks both call
 * MomentsController.searchPosts with mSearchString and the loader's offset and limit. Results
 * reach mGetSearchPostListListener, which fills PostListAdapter and decides whether more pages
 * remain. The history list hides when a search starts and comes back when the search field is
 * cleared. initView must create both adapters and the loader before initData or any search runs,
 * because their callbacks use them.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GetSearchPostsBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.adapteritem.MomentSearchPostItem;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.SearchEditView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public class MomentSearchActivity extends PetstarActivity {

    private SearchEditView mSearchEditView;
    private RecyclerView mChannelsRecycleView;
    private PostListAdapter mPostListAdapter;

    private RecyclerView mSearchHistoryListView;
    private SearchAdapter mRecordsAdapter;

    /**
     * Pages through search results, 20 rows per request. Its last constructor argument is chosen
     * once, at creation, from whether Wi-Fi is connected.
     */
    private PageDataLoader<GetSearchPostsBean> mListDataLoader;
    /**
     * Keyword of the current search. Both page requests and the title highlighting in
     * PostListAdapter read it, so it must be set before a first page is requested. It starts
     * empty.
     */
    private String mSearchString = "";

    public static void launch(Activity activity){
        Intent i = new Intent(activity, MomentSearchActivity.class);
        activity.startActivity(i);
    }

    /**
     * Holds the pending searchPosts request. Each page hook cancels it before registering a new
     * one, so only one search request is outstanding at a time.
     */
    private Controller mGetChannelsListController;
    /**
     * Set as the loader's delegate listener, so it sees the loader's request callbacks.
     */
    private Listener<GetSearchPostsBean> mGetSearchPostListListener = new Listener<GetSearchPostsBean>(){

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            // Any search request hides the history list. Only a first page switches the loader to
            // its full loading view; later pages rely on the list footer instead.
            mSearchHistoryListView.setVisibility(View.GONE);
            if(mListDataLoader.isLoadFirstData()) {
                mListDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, GetSearchPostsBean searchPostsBean) {
            // The response can arrive after the activity is gone, and it is then dropped.
            if (getActivity() == null) {
                return;
            }
            if(searchPostsBean != null) {
                if (searchPostsBean.postList != null && !searchPostsBean.postList.isEmpty()) {
                    // A first page replaces the list and later pages append. An empty or null
                    // postList clears a first page and leaves later pages' rows as they are.
                    if(mListDataLoader.isLoadFirstData()){
                        mPostListAdapter.setData(searchPostsBean.postList);
                    }else{
                        mPostListAdapter.addDatas(searchPostsBean.postList);
                    }
                } else if (mListDataLoader.isLoadFirstData()) {
                    mPostListAdapter.clearDatas();
                }
                // More pages remain only when this page had rows and the adapter still holds fewer
                // rows than the server's count. With count 45, three pages of 20, 20 and 5 give
                // 20, 40 and 45 rows, and load-more turns off at 45. An empty page also turns it
                // off even when count is larger, so no further page is requested.
                if(searchPostsBean.postList != null && !searchPostsBean.postList.isEmpty() && mPostListAdapter.getDataCount() < searchPostsBean.count) {
                    //没有加载完全部数据
                    if (!mListDataLoader.isLoadMoreEnabled()) {
                        mListDataLoader.setLoadMoreEnabled(true);
                        mPostListAdapter.updateHeaderAndFooter();
                    }
                    // A first page shorter than the page size, while count says more exist,
                    // requests the next page at once. For example, 12 rows with count 30 loads
                    // again from here.
                    if(mListDataLoader.isLoadFirstData() && mPostListAdapter.getDataCount() < mListDataLoader.getPageSize()){
                        //手动加载更多数据直到填满一页
                        mListDataLoader.loadNextPageData();
                    }
                }else{
                    //已经全部加载完了
                    if (mListDataLoader.isLoadMoreEnabled()) {
                        mListDataLoader.setLoadMoreEnabled(false);
                        mPostListAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // After a request finishes with no rows at all, the loader shows the "cannot find
            // post" message in place of the list.
            if(mPostListAdapter.isDataEmpty()){
                mListDataLoader.setUINoDataVisible( PetStringUtil.getString(R.string.cannot_find_post));
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            if (getActivity() == null) {
                return;
            }

            // With no rows on screen the error replaces the list through the loader's fail view.
            // Otherwise a toast is shown and the rows already loaded stay.
            if(mPostListAdapter.isDataEmpty()) {
                mListDataLoader.setUILoadFail(exception.getDetail());
            }else{
                ToastUtils.show(getContext(),exception.getDetail());
            }
        }
    };

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_moment_post_search);
        // initView runs before initData because the history callback in initData writes to
        // mRecordsAdapter.
        initView();
        initData();
    }

    private void initView(){
        initTitleBar();
        mSearchEditView = (SearchEditView) findViewById(R.id.search_layout);

        mSearchHistoryListView = (RecyclerView) findViewById(R.id.records_listview);
        mSearchHistoryListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchHistoryListView.addItemDecoration(YCDecoration.divider());
        mSearchHistoryListView.setItemAnimator(null);
        mRecordsAdapter = new SearchAdapter(null);
        mSearchHistoryListView.setAdapter(mRecordsAdapter);

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mPostListAdapter = new PostListAdapter(null);
        mChannelsRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mChannelsRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        mChannelsRecycleView.addItemDecoration(YCDecoration.divider());
        mChannelsRecycleView.setHasFixedSize(true);
        mChannelsRecycleView.setAdapter(mPostListAdapter);
        setListener();
        initDataLoad(loadingView);
    }

    private void initDataLoad(LoadingView loadingView) {
        // Page size 20.
        mListDataLoader = new PageDataLoader<GetSearchPostsBean>(mChannelsRecycleView,true, 20,NetworkUtils.isWifiConnected(getContext())?5:2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetSearchPostsBean> listener, boolean showLoading, long timestamp, int offset, int limit) {
                // Both hooks send the same request and differ only in the offset and limit the
                // loader passes. The earlier request is cancelled first.
                cancelController(mGetChannelsListController);
                registController(mGetChannelsListController = MomentsController.getInstance().searchPosts(getLoginAccount(),mSearchString, offset, limit, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetSearchPostsBean> listener, long timestamp, int offset, int limit) {
                cancelController(mGetChannelsListController);
                registController(mGetChannelsListController = MomentsController.getInstance().searchPosts(getLoginAccount(),mSearchString, offset, limit, listener));
            }
        };
        // The loader starts with load-more enabled. The listener turns it off once a page shows
        // that every result is loaded.
        mListDataLoader.setDelegateLoadListener(mGetSearchPostListListener);
        mListDataLoader.setDepositLoadingView(loadingView);
        mListDataLoader.setLoadMoreEnabled(true);
    }

    private void initData(){
        // Only onCacheComplete is handled, so the history comes from the locally cached
        // KeywordsBean and is shown if it is not empty.
        registController(MomentsController.getInstance().getMomentSearchPostHistory(this.getLoginAccount(),new Listener<KeywordsBean>(){
            @Override
            public void onCacheComplete(Controller controller, KeywordsBean keywordsBean) {
                mRecordsAdapter.setData(keywordsBean.keywords);
                setRecordsVisible();
            }
        }));
    }

    private void showClearSearchHistoryDialog() {
        this.getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.pet_text_928),
                PetStringUtil.getString(R.string.pet_text_149),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming removes the cached KeywordsBean stored under
                        // "MomentSearchPostKeywords", empties the history rows and hides the list.
                        // The second callback is null, so the other button does nothing beyond the
                        // dialog's own handling.
                        MomentSearchActivity.this.getLoginAccount().getHttpCacheStoreManager().clearCache(KeywordsBean.class,"MomentSearchPostKeywords");
                        mRecordsAdapter.clearDatas();
                        setRecordsVisible();
                    }
                }, null
        );
    }

    private void search(String keyword){
        // Empty or null keywords are ignored, so nothing is saved and no request is sent.
        if(TextUtils.isEmpty(keyword)) {
            return;
        }
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        // Must be assigned before loadFirstPageData, because the load hooks read mSearchString
        // when they build the request.
        mSearchString = keyword;
        saveSearchHistory(keyword);
        mListDataLoader.loadFirstPageData(false);
    }

    /**
     * Keeps the history most recent first, with no duplicates and at most 10 entries. A repeated
     * keyword moves to index 0. With 10 entries a–j, a new "k" drops j and is inserted first, so
     * the size stays 10. The list is set back on the adapter and saved as a new KeywordsBean.
     */
    @NonNull
    private void saveSearchHistory(String keyword) {
        final List<String> keywords = mRecordsAdapter.getData();
        if(keywords.contains(keyword)){
            keywords.remove(keyword);
            keywords.add(0, keyword);
        }else {
            if (keywords.size() >= 10) {
                keywords.remove(keywords.size() - 1);
                keywords.add(0, keyword);
            }else {
                keywords.add(0, keyword);
            }
        }
        mRecordsAdapter.setData(keywords);
        MomentsController.getInstance().saveMomentSearchPostHistory(MomentSearchActivity.this.getLoginAccount(),new KeywordsBean(keywords));
    }

    /**
     * Removes the keyword if it is present, then always re-sets and saves the list. If the row was
     * already removed, this still stores the current list.
     */
    private void delKeywordInSearchHistory(String keyword){
        final List<String> keywords = mRecordsAdapter.getData();
        if(keywords.contains(keyword)){
            keywords.remove(keyword);
        }
        mRecordsAdapter.setData(keywords);
        MomentsController.getInstance().saveMomentSearchPostHistory(MomentSearchActivity.this.getLoginAccount(),new KeywordsBean(keywords));
    }
    private void setRecordsVisible(){
        // The history list is visible only while it holds at least one keyword.
        if(!mRecordsAdapter.isDataEmpty()){
            mSearchHistoryListView.setVisibility(View.VISIBLE);
        }else{
            mSearchHistoryListView.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        mSearchEditView.setSearchEditListener(new SearchEditView.SearchEditListener() {

            @Override
            public void onSearch(String key) {
                search(key);
            }

            @Override
            public void onAfterTextChanged(String s) {

            }

            @Override
            public void onFinish() {
                finish();
            }

            // Clearing the field stops the loading view and the pending request, brings the
            // history back when it is not empty, and empties the result rows.
            @Override
            public void onClearDatas() {
                mListDataLoader.setUILoading(false);
                cancelController(mGetChannelsListController);
                setRecordsVisible();
                mPostListAdapter.clearDatas();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        // Null check on the loader before releasing it.
        if(mListDataLoader != null){
            mListDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Both adapters are released when the activity is destroyed.
        releaseCommonAdapter(mPostListAdapter);
        releaseCommonAdapter(mRecordsAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when no results are listed. Otherwise it goes to the search
        // view's setOnCancle instead of closing.
        if(mPostListAdapter.isDataEmpty()) {
            super.onBackPressed();
        }else{
            mSearchEditView.setOnCancle();
        }
    }

    private class PostListAdapter extends CommonRcvAdapter<MomentPostBean> {

        private PostListAdapter(List<MomentPostBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return false;
        }

        @Override
        public boolean hasFootView() {
            // The footer exists only when rows are shown, load-more is enabled and a load is
            // running. The listener calls updateHeaderAndFooter when the load-more flag changes.
            return getDataCount() > 0 && mListDataLoader.isLoadMoreEnabled() && mListDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mChannelsRecycleView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // The load-more spinner shows only while a page after the first is loading. A
                    // first page uses the loader's loading view.
                    if(mListDataLoader.isLoadingData() && !mListDataLoader.isLoadFirstData()){
                        mLoadingMoreView.setVisibility(View.VISIBLE);
                    }else{
                        mLoadingMoreView.setVisibility(View.GONE);
                    }
                }
            };
        }

        @Override
        public AdapterItem<MomentPostBean> onCreateItem(int position) {
            return new MomentSearchPostItem() {

                @Override
                public void onUpdateViews(MomentPostBean postBean, int position) {
                    super.onUpdateViews(postBean, position);
                    // The title is every topic title joined with no separator, followed by the
                    // content. Topics "Cats" and "Dogs" with content "hi" give "CatsDogshi". The
                    // search keyword is highlighted in it, and a null result from the match helper
                    // falls back to plain text.
                    String topicTitles = "";
                    if(postBean.topics != null && !postBean.topics.isEmpty()){
                        for(TopicBean topicBean : postBean.topics){
                            topicTitles += topicBean.title;
                        }
                    }
                    String titleStr = topicTitles + postBean.content;

                    SpannableString spannableString = StringUtils.getMatchSpannableString(titleStr, mSearchString);
                    if(spannableString == null){
                        spannableString = new SpannableString(titleStr);
                    }
                    if(postBean.topics != null && !postBean.topics.isEmpty()){
                        for(TopicBean topicBean : postBean.topics){
                            // Each title is part of titleStr, so indexOf finds it. Two topics with
                            // the same title both colour that first occurrence.
                            int index = titleStr.indexOf(topicBean.title);

                            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)), index,index + topicBean.title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    mTvTitle.setText(spannableString);
                }

                @Override
                public void onClickItem(MomentPostBean model, int id) {
                    super.onClickItem(model, id);
                    // openType 1 opens redirectUrl in the in-app web view along with the content.
                    // Type 2 runs redirectUrl as a command, and type 3 opens it through
                    // launchExternal. Any other value opens the post's detail screen by id.
                    if(model.openType == 1){
                        PublicWebViewActivity.launch(MomentSearchActivity.this.getActivity(),model.redirectUrl,model.content);
                    }else if(model.openType == 2){
                        new DraviDorCommandHandlers(MomentSearchActivity.this.getActivity()).executeCommand(model.redirectUrl);
                    }else if(model.openType == 3){
                        PublicWebViewActivity.launchExternal(MomentSearchActivity.this.getActivity(),model.redirectUrl);
                    }else {
                        MomentsPostDetailActivity.launch(MomentSearchActivity.this.getActivity(), model.id);
                    }
                }

                @Override
                public void onClickTopicLink(TopicBean topicBean) {
                    // A null topic is ignored.
                    if(topicBean != null){
                        TopicDetailActivity.launch(MomentSearchActivity.this.getActivity(),topicBean.id);
                    }
                }
            };
        }
    }

    private class SearchAdapter extends CommonRcvAdapter<String> {

        private SearchAdapter(List<String> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer with the clear-all control exists only while history has entries.
            return !isDataEmpty();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mSearchHistoryListView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.item_moment_search_list_foot;
                }

                @Override
                public void onBindViews(View root) {

                }

                @Override
                public void onSetViews() {
                    root.findViewById(R.id.emtpy_search_records).setOnClickListener(new OnNotFastClickListener(){
                        @Override
                        public void onSafeClickNotFast(View v) {
                            showClearSearchHistoryDialog();
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                }
            };
        }

        @Override
        public AdapterItem<String> onCreateItem(int position) {
            return new AdapterItem<String>() {
                private TextView searchItemView;
                private ImageView clearView;

                @Override
                public int getLayoutResId() {
                    return R.layout.moment_search_histoty_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    searchItemView = (TextView) root.findViewById(R.id.search_item_view);
                    clearView = (ImageView) root.findViewById(R.id.clear);
                }

                @Override
                public void onUpdateViews(final String keyword, int position) {
                    super.onUpdateViews(keyword, position);
                    searchItemView.setText(keyword);
                    clearView.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // The row leaves the adapter first, then the saved history is updated
                            // and stored.
                            deleteData(keyword);
                            MomentSearchActivity.this.delKeywordInSearchHistory(keyword);
                        }
                    });
                }

                @Override
                public void onClickItem(String keyword, int position) {
                    // A tapped history keyword goes to the search view's search method rather than
                    // directly to search(). Empty keywords are skipped.
                    if(!TextUtils.isEmpty(keyword)) {
                        mSearchEditView.search(keyword);
                    }
                }

                @Override
                public void onLongClickItem(String s, int position) {

                }
            };
        }

        /**
         * Removes only the first row equal to the keyword. The loop breaks at once, so indexes
         * never shift during iteration.
         */
        private void deleteData(String keyword) {
            List<String> datas = getData();
            if(!datas.isEmpty()){
                for(int i=0; i<datas.size();i++){
                    if(datas.get(i).equals(keyword)){
                        removeData(i);
                        break;
                    }
                }
            }
        }
    }
}
