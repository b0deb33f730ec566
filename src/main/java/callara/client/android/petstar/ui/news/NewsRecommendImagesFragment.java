/*
 * Shows a vertical list of image news taken from a NewsCateNewsBean passed in the arguments. The
 * view step creates the adapter over mRecommendNewsList, and onSafeActivityCreated fills that list
 * later, so the adapter exists before data arrives. Each item is drawn as a gallery row or a big
 * image row depending on its showType and showMode. A tap marks the news as read and opens the
 * image-text screen. When IS_LAUNCH_FROM_RECOMMEND was set, the tap also finishes the host
 * activity.
 */
package callara.client.android.petstar.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.news.adapteritem.NewsRecommendBigImageItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsRecommendGalleryItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsRecommendImagesFragment extends PetstarFragment {

    private NewsListAdapter mNewsAdapter;
    /**
     * Final and shared with the adapter, so it is refilled in place with clear and addAll rather
     * than replaced.
     */
    private final List<NewsBean> mRecommendNewsList = new ArrayList<>();
    private boolean isLaunchFromRecommend = false;

    /**
     * The bean is stored as a Serializable and the flag under the shared key, so both survive
     * fragment re-creation.
     */
    public static NewsRecommendImagesFragment getInstance(NewsCateNewsBean newsCateNewsBean, boolean isLaunchFromRecommend){
        NewsRecommendImagesFragment fragment = new NewsRecommendImagesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsCateNewsBean", newsCateNewsBean);
        bundle.putBoolean(NewsMainFragment.IS_LAUNCH_FROM_RECOMMEND, isLaunchFromRecommend);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_recommed_images, container, false);
        return rootView;
    }

    @Override
    public void onSafeViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(rootView, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // Spacing between rows is 20dp converted to pixels.
        recyclerView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 20)));
        mNewsAdapter = new NewsListAdapter(mRecommendNewsList);
        recyclerView.setAdapter(mNewsAdapter);
    }

    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Arguments are read here, after onSafeViewCreated has built mNewsAdapter. A missing or
        // empty news list leaves the list empty.
        NewsCateNewsBean newsCateNewsBean = (NewsCateNewsBean) getArguments().getSerializable("newsCateNewsBean");
        // Defaults to false, so the host activity stays open unless the caller asked otherwise.
        isLaunchFromRecommend = getArguments().getBoolean(NewsMainFragment.IS_LAUNCH_FROM_RECOMMEND, false);
        if(newsCateNewsBean != null && newsCateNewsBean.newsList != null && !newsCateNewsBean.newsList.isEmpty()){
            mRecommendNewsList.clear();
            mRecommendNewsList.addAll(newsCateNewsBean.newsList);
            mNewsAdapter.setData(mRecommendNewsList);
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mNewsAdapter);
    }

    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {

        public final static int TYPE_IMAGE_GALLERY = 1;
        public final static int TYPE_IMAGE_BIG = 2;

        protected NewsListAdapter(List<NewsBean> dataList) {
            super(dataList);
        }

        @Override
        public int getItemType(int position, NewsBean item) {
            // showType 2 is an image item, showMode 1 shows it as one big image
            if(item.showType == 2){
                if(item.showMode == 1){
                    return TYPE_IMAGE_BIG;
                }else{
                    return TYPE_IMAGE_GALLERY;
                }
            }
            return super.getItemType(position, item);
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int type) {
            // Only the two image types get an item; any other type yields null.
            if(type == TYPE_IMAGE_GALLERY){
                return new NewsRecommendGalleryItem(){
                    @Override
                    public void onClickItem(NewsBean data, int position) {
                        // Only gallery taps are recorded in statistics; big image taps are not.
                        UmengStatistics.addStatisticEvent(39005);
                        NewsController.addReadNews(data.newsId);
                        NewsImageTextActivity.launch(getActivity(), data.newsId, true);
                        // Finishing comes after the launch call, so the detail screen is already
                        // requested when the host activity closes.
                        if(isLaunchFromRecommend){
                            getActivity().finish();
                        }
                    }
                };
            }else if(type == TYPE_IMAGE_BIG){
                return new NewsRecommendBigImageItem(){
                    @Override
                    public void onClickItem(NewsBean data, int position) {
                        NewsController.addReadNews(data.newsId);
                        NewsImageTextActivity.launch(getActivity(), data.newsId, true);
                        if(isLaunchFromRecommend){
                            getActivity().finish();
                        }
                    }
                };
            }
            return null;
        }
    }
}
