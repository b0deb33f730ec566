/*
 * Builds the header of a news detail page on top of WebInfoHeadItem. It names the web view, the
 * content layout and the asset folder, and answers that base class's text and image key lookups
 * from a NewsDetailInfoBean. It also adds a horizontal keyword strip and a vertical list of
 * recommended news. Detail and recommendation data are kept in fields, so onUpdateViews can replay
 * data that arrived before the views existed. Taps on images, keywords and recommendations go to
 * the three abstract callbacks a subclass supplies.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WebInfoHeadItem;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.TimeUtils;

import java.util.List;

public abstract class NewsDetailHeadItem extends WebInfoHeadItem {

    /**
     * Holds the last non-null detail bean. The key lookups read it without a null check, so they
     * rely on bindNewsDetailData having stored one first.
     */
    private NewsDetailInfoBean mNewsDetailInfoBean;
    private SimpleListView mKeywordListView;
    private SimpleListView mRecommendListView;
    private View mRecommendRootView;
    /**
     * The list is kept even while the views are not bound, so that onUpdateViews can show it
     * later.
     */
    private List<NewsBean> mRecommendNewsList;
    /**
     * Created for the first non-empty recommendation list and then reused through replaceDatas.
     * The keyword adapter follows the same pattern.
     */
    private RecommendNewsAdapter mRecommendNewsAdapter;
    private KeyWordAdapter mKeyWordAdapter;

    public NewsDetailHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getWebViewId() {
        return R.id.web_view;
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_news_detail_head;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mKeywordListView = (SimpleListView) root.findViewById(R.id.news_keyword_list);
        mKeywordListView.setOrientation(LinearLayout.HORIZONTAL);

        mRecommendRootView = root.findViewById(R.id.recommend_layout);
        mRecommendListView = (SimpleListView) root.findViewById(R.id.news_recommend_list);
        mRecommendListView.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected String getAssetsPath() {
        return "news/";
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // The recommendation block starts hidden. Only bindNewsRecommendData shows it, once a
        // non-empty list arrives.
        mRecommendRootView.setVisibility(View.GONE);

        mKeywordListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {

            @Override
            public void onItemClick(Object data, View view, int position) {
                if (data == null) {
                    return;
                }
                // Keyword rows hold String data, so this cast matches what KeyWordAdapter is
                // given.
                onClickKeyword((String) data);
            }
        });

        mRecommendListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {

            @Override
            public void onItemClick(Object data, View view, int position) {
                if (data == null || !(data instanceof NewsBean)) {
                    return;
                }
                onClickRecommendNews((NewsBean) data);
                // Redraws the recommendation rows after the callback, so any change the callback
                // made to the clicked bean becomes visible.
                mRecommendNewsAdapter.notifyDataSetChanged();
            }
        });
    }

    public void bindNewsDetailData(NewsDetailInfoBean newsDetailInfoBean) {
        LogUtils.e("bind news detail data");
        // A null bean is ignored, and the previously stored bean stays in use.
        if (newsDetailInfoBean == null) {
            return;
        }
        mNewsDetailInfoBean = newsDetailInfoBean;

        bindData();
    }

    public void bindNewsRecommendData(List<NewsBean> recommendNewsList) {
        LogUtils.e("bind news recommend data ");
        mRecommendNewsList = recommendNewsList;
        // If onBindViews has not run yet, the list is only stored. onUpdateViews passes it back in
        // once the views exist.
        if (mRecommendRootView == null) {
            return;
        }

        // A null or empty list hides the whole block. It still replaces the stored list, so a
        // later onUpdateViews keeps the block hidden.
        if (mRecommendNewsList == null || mRecommendNewsList.isEmpty()) {
            mRecommendRootView.setVisibility(View.GONE);
            return;
        }
        mRecommendRootView.setVisibility(View.VISIBLE);
        if (mRecommendNewsAdapter == null) {
            mRecommendNewsAdapter = new RecommendNewsAdapter(recommendNewsList);
            mRecommendListView.setAdapter(mRecommendNewsAdapter);
        } else {
            mRecommendNewsAdapter.replaceDatas(recommendNewsList);
        }
    }

    public void bindKeywordData(List<String> keywords) {
        // Null or empty input returns early and leaves any keywords shown before in place.
        if (keywords == null || keywords.isEmpty()) {
            return;
        }
        // Keywords are not stored in a field, so a call made before the views are bound is dropped
        // and is not replayed by onUpdateViews.
        if (mKeywordListView == null) {
            return;
        }

        if (mKeyWordAdapter == null) {
            mKeyWordAdapter = new KeyWordAdapter(keywords);
            mKeywordListView.setAdapter(mKeyWordAdapter);
        } else {
            mKeyWordAdapter.replaceDatas(keywords);
        }
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // Replays the stored detail and recommendation data. Each call ignores what it cannot use
        // yet, such as a null bean or unbound views.
        bindNewsDetailData(mNewsDetailInfoBean);
        bindNewsRecommendData(mRecommendNewsList);
    }

    @Override
    protected void onClickImage(String data, String ref) {
        // Forwards the first argument, together with the current detail bean, to the abstract
        // onClickImage.
        onClickImage(mNewsDetailInfoBean, data);
    }

    @Override
    protected String onBindDataKey(String key) {
        // Maps the template keys title, source, time and body to bean fields, where source reads
        // author. Any other key returns an empty string.
        if ("title".equals(key)) {
            return mNewsDetailInfoBean.title;
        } else if ("source".equals(key)) {
            return mNewsDetailInfoBean.author;
        } else if ("time".equals(key)) {
            // publishTime is formatted by TimeUtils.timeFormat with the pattern yyyy-MM-dd HH:mm,
            // which gives the date followed by hours and minutes.
            return TimeUtils.timeFormat("yyyy-MM-dd HH:mm", mNewsDetailInfoBean.publishTime);
        } else if ("body".equals(key)) {
            return mNewsDetailInfoBean.body;
        }
        return "";
    }

    @Override
    protected WebImageBean onBindImageKey(String key) {
        if (mNewsDetailInfoBean.images == null) {
            return null;
        }

        // A linear search by ref: the first image whose ref equals the key is returned, and no
        // match returns null. The key must be non-null, because equals is called on it.
        for (int i = 0; i < mNewsDetailInfoBean.images.size(); i++) {
            WebImageBean webImageBean = mNewsDetailInfoBean.images.get(i);
            if (key.equals(webImageBean.ref)) {
                return webImageBean;
            }
        }
        return null;
    }

    public abstract void onClickImage(NewsDetailInfoBean item, String ref);

    public abstract void onClickKeyword(String keyword);

    public abstract void onClickRecommendNews(NewsBean news);

    private class KeyWordAdapter extends CommonAdapter<String> {

        protected KeyWordAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<String> onCreateItem(int viewType) {
            return new AdapterItem<String>() {
                private TextView mTvKeyword;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    mTvKeyword = (TextView) root.findViewById(R.id.tv_keyword);
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    mTvKeyword.setText(model);
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.item_keyword;
                }

                @Override
                public void onLongClickItem(String model, int position) {

                }

                @Override
                public void onClickItem(String model, int position) {

                }
            };
        }
    }

    private class RecommendNewsAdapter extends CommonAdapter<NewsBean> {

        protected RecommendNewsAdapter(List<NewsBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int viewType) {
            return new NewsDetailRecommendItem() {
                @Override
                public void onUpdateViews(NewsBean model, int position) {
                    super.onUpdateViews(model, position);
                    // the last recommended item has no divider line
                    if (position == RecommendNewsAdapter.this.getDataCount() - 1) {
                        // With three recommendations getDataCount() returns 3, so only the row at
                        // position 2 hides its line.
                        mLine.setVisibility(View.GONE);
                    }
                }
            };
        }
    }
}
