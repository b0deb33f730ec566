/*
 * Builds the header row of a video detail list: the video's title, intro and review count, an
 * optional no-data tip, and a recommendation block with up to three fixed slots, a "more" link and
 * a share bar. Callers store data and flags through the setters, then onUpdateViews copies them
 * into the views that onBindViews looked up; the setters alone change nothing on screen. The slot
 * views live in parallel arrays indexed 0 to 2. Each filled slot's root carries its NewsBean as a
 * tag, so one shared click listener can route taps to onClickMore or onClickRecommendNews, while
 * share taps go to onClickShare; subclasses supply all three.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.ThirdShareView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;

import java.util.List;

/**
 * Abstract so that a subclass decides what a "more" tap, a recommendation tap and a share item tap
 * do; layout and binding are fixed here.
 */
public abstract class NewsVideoDetailHeadItem extends AdapterHeadItem {
    public View mLayoutRecommend;
    public TextView mTitle;
    public TextView mTvReviewNumber;
    /**
     * Parallel arrays: the same index in mNewsPic, mTvTitle, mTvPlayTimes, mTvAuthor,
     * rootViewArray and lineViews refers to one recommendation slot. The binding loops index
     * lineViews by rootViewArray's length, so all of them must keep the same length.
     */
    public FrescoImageView[] mNewsPic;
    public TextView[] mTvTitle;
    public TextView[] mTvPlayTimes;
    public TextView[] mTvAuthor;
    public TextView mRecommendHeadText;
    public View[] rootViewArray;
    public View[] lineViews;
    public TextView mInfo;
    public View moreView;
    public View mLayoutNoData;
    /**
     * Compared with each recommended item's newsId in bindRecommendNewsData; the matching slot's
     * title gets the highlight colour instead of black.
     */
    public long mPlayNewsId;

    private TextView noDataText;
    private NewsVideoInfoBean mNewsVideoInfoBean;
    private List<NewsBean> mRecommendNewsList;
    /**
     * Both flags are read only while views are updated, so changing one has no visible effect
     * until onUpdateViews runs again.
     */
    private boolean isShowNoDataView = false;
    private boolean isShowMoreView = false;

    public NewsVideoDetailHeadItem(Activity activity, RecyclerView recyclerView){
        super(activity, recyclerView);
    }

    @Override
    public void onBindViews(View itemView) {
        mTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
        mInfo = (TextView) itemView.findViewById(R.id.tv_video_intro);
        mLayoutRecommend = itemView.findViewById(R.id.layout_news_video_recommend);
        mTvTitle = new TextView[3];
        mTvTitle[0] = (TextView) itemView.findViewById(R.id.tv_news_title);
        mTvTitle[1] = (TextView) itemView.findViewById(R.id.tv_news_title2);
        mTvTitle[2] = (TextView) itemView.findViewById(R.id.tv_news_title3);
        mTvReviewNumber = (TextView) itemView.findViewById(R.id.tv_review_num);

        mTvPlayTimes = new TextView[3];
        mTvPlayTimes[0] = (TextView) itemView.findViewById(R.id.tv_review_num1);
        mTvPlayTimes[1] = (TextView) itemView.findViewById(R.id.tv_review_num2);
        mTvPlayTimes[2] = (TextView) itemView.findViewById(R.id.tv_review_num3);

        mNewsPic = new FrescoImageView[3];
        mNewsPic[0] = (FrescoImageView) itemView.findViewById(R.id.img_pic);
        mNewsPic[1] = (FrescoImageView) itemView.findViewById(R.id.img_pic2);
        mNewsPic[2] = (FrescoImageView) itemView.findViewById(R.id.img_pic3);

        mTvAuthor = new TextView[3];
        mTvAuthor[0] = (TextView) itemView.findViewById(R.id.tv_author);
        mTvAuthor[1] = (TextView) itemView.findViewById(R.id.tv_author2);
        mTvAuthor[2] = (TextView) itemView.findViewById(R.id.tv_author3);

        rootViewArray = new View[3];
        rootViewArray[0] = itemView.findViewById(R.id.news_item_layout);
        rootViewArray[1] = itemView.findViewById(R.id.news_item_layout2);
        rootViewArray[2] = itemView.findViewById(R.id.news_item_layout3);

        mLayoutNoData = itemView.findViewById(R.id.layout_no_data);
        moreView = itemView.findViewById(R.id.tv_more);

        mRecommendHeadText = (TextView) itemView.findViewById(R.id.tv_recommend_title);
        noDataText = (TextView) itemView.findViewById(R.id.tv_no_data);
        lineViews = new View[3];
        lineViews[0] = itemView.findViewById(R.id.line_one);
        lineViews[1] = itemView.findViewById(R.id.line_two);
        lineViews[2] = itemView.findViewById(R.id.line_three);

        // Each share item tap is forwarded by its index to the abstract onClickShare.
        thirdShareView = (ThirdShareView) itemView.findViewById(R.id.third_share_layout);
        thirdShareView.setIsShowMoreBtn(true);
        thirdShareView.setShareListener(new ThirdShareView.ThirdShareListener() {
            @Override
            public void onItemClick(int index) {
                onClickShare(index);
            }
        });
    }

    @Override
    public void onSetViews() {
        // rootViewArray is assigned only in onBindViews, so this skips wiring when the views were
        // never looked up.
        if(rootViewArray == null) return;
        rootViewArray[0].setOnClickListener(mOnClickListener);
        rootViewArray[1].setOnClickListener(mOnClickListener);
        rootViewArray[2].setOnClickListener(mOnClickListener);
        // The slot roots and the more link share one listener, which tells them apart by view id.
        moreView.setOnClickListener(mOnClickListener);
        noDataText.setTypeface(Helper.getCustomTypeface(BaseApplication.app));
    }

    @Override
    public void onUpdateViews() {
        // Without a video bean, the title, intro and review count keep what they showed. The
        // no-data tip is not updated either, because that happens inside bindVideoInfoData.
        if(mNewsVideoInfoBean != null) {
            bindVideoInfoData(mNewsVideoInfoBean);
        }

        if(mRecommendNewsList != null && !mRecommendNewsList.isEmpty()){
            mLayoutRecommend.setVisibility(View.VISIBLE);
            bindRecommendNewsData(mRecommendNewsList);
        }else {
            mLayoutRecommend.setVisibility(View.GONE);
        }
    }

    private void bindVideoInfoData(NewsVideoInfoBean itemValue){
        if(itemValue == null) return;
        if(mTitle != null) {
            mTitle.setText(itemValue.title);
        }

        // The intro needs both the view and the nested video object; if either is missing, the
        // previous text stays.
        if(mInfo != null && itemValue.video != null){
            mInfo.setText(itemValue.video.videoContent);
        }
        if(mTvReviewNumber != null) {
            // Shown as a plain decimal through String.valueOf, unlike the slot play counts, which
            // go through LanguageUtil.getNewsUnitString.
            mTvReviewNumber.setText(String.valueOf(itemValue.reviewNum));
        }
        setNoDataViewVisible();
    }

    /**
     * Precondition: onBindViews has run, because moreView and the slot arrays are used directly
     * here.
     */
    public void bindRecommendNewsData(List<NewsBean> news){
        moreView.setVisibility(isShowMoreView?View.VISIBLE:View.GONE);
        // The heading depends on the current video. A videoType of 2 selects the old_videos
        // string; anything else, including a missing bean or video, selects pet_text_749.
        if(mNewsVideoInfoBean != null && mNewsVideoInfoBean.video != null && mNewsVideoInfoBean.video.videoType == 2){
            mRecommendHeadText.setText(BaseApplication.app.getString(R.string.old_videos));
        }else {
            mRecommendHeadText.setText(BaseApplication.app.getString(R.string.pet_text_749));
        }
        // Stops at three items to match the slot arrays. All slots are hidden first, so a slot
        // left unfilled stays hidden.
        for(int i = 0;i < rootViewArray.length;i++){
            rootViewArray[i].setVisibility(View.GONE);
            lineViews[i].setVisibility(View.GONE);
        }
        // A null entry returns at once, so the remaining slots stay hidden: for [a, null, c] only
        // slot 0 is shown. For a list of five, the index stops after 2.
        for(int index = 0;index < news.size() && index <= 2;index++){
            NewsBean news2 = news.get(index);
            if(news2 == null) return;
            if(news2.newsId == mPlayNewsId){
                mTvTitle[index].setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            }else {
                mTvTitle[index].setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
            }
            rootViewArray[index].setVisibility(View.VISIBLE);
            lineViews[index].setVisibility(View.VISIBLE);
            mTvTitle[index].setText(news2.title);
            mTvAuthor[index].setText(news2.authorName);
            // The play count is written only when present. Otherwise the slot keeps its previous
            // value. A missing picture is cleared.
            if(news2.video != null) {
                mTvPlayTimes[index].setText(LanguageUtil.getNewsUnitString(news2.video.videoPlayTimes));
            }
            if (news2.images != null && !news2.images.isEmpty()) {
                mNewsPic[index].setImageURI(
                        Uri.parse(ImageDisplayer.getWebP160PicUrl(news2.images.get(0))));
            } else {
                // The cast makes the null argument select the Uri-typed setImageURI.
                mNewsPic[index].setImageURI((Uri) null);
            }
            // The click listener reads this tag back to report which recommendation was tapped.
            rootViewArray[index].setTag(news2);
        }
    }

    private void setNoDataViewVisible() {
        if(mLayoutNoData != null){
            mLayoutNoData.setVisibility(isShowNoDataView? View.VISIBLE : View.GONE);
        }
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if(v.getId() == R.id.tv_more){
                onClickMore();
            }else{
                // Any id other than tv_more is taken to be a slot root whose tag holds the
                // NewsBean set in bindRecommendNewsData.
                NewsBean itemValue = (NewsBean) v.getTag();
                onClickRecommendNews(itemValue);
            }
        }
    };

    /**
     * The setters only store values. The new bean, list or flag reaches the screen on the next
     * onUpdateViews.
     */
    public void setNewsVideoBean(NewsVideoInfoBean newsVideo){
        mNewsVideoInfoBean = newsVideo;
    }

    public void setRecommendNewsList(List<NewsBean> list){
        mRecommendNewsList = list;
    }

    /**
     * The tip's visibility is applied only from bindVideoInfoData, so this flag has an effect only
     * when a video bean is also set.
     */
    public void isShowNoDataTip(boolean isShowNoDataView){
        this.isShowNoDataView = isShowNoDataView;
    }

    /**
     * Applied only from bindRecommendNewsData, so the more link follows this flag only when the
     * recommendation list is non-empty.
     */
    public void setIsShowMoreView(boolean isShowMoreView){
        this.isShowMoreView = isShowMoreView;
    }

    public abstract void onClickMore();

    public abstract void onClickRecommendNews(NewsBean itemValue);

    public abstract void onClickShare(int position);

    private ThirdShareView thirdShareView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_video_info;
    }
}
