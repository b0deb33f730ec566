/*
 * Shows one multi-picture news item as a swipeable pager, with a caption, a page counter, a title
 * bar and a bottom bar for download, collect and review. The news id comes from the launching
 * intent, and initData loads the news info through a controller that may report a cached result
 * before the network result. Only a network success starts the recommendation request, and its
 * callbacks build the pager adapter. When the news has pictures and the recommendation list is not
 * empty, the pager gets one extra last page of recommended news. Page changes go through
 * refreshData, and picture taps fade both bars in or out, with the state tracked in isHideBar.
 */
package callara.client.android.petstar.ui.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PictureNewBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedViewPager;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新闻详情（图文）
 */
public class NewsImageTextActivity extends NewsBaseActivity {

    /**
     * Intent extra key for the news id: launch writes it, and onSafeCreate reads it back with a
     * default of -1.
     */
    private static final String NEWS_ID = "news_id";
    private TitleBar mTitleBar;
    private LinearLayout mBottomView;
    private TextView mTitleView;
    private TextView mPageNumberView;
    private TextView mContentView;
    private ImageView mImgDownload;
    private ImageView mImgCollect;
    private TextView mTextReview;
    /**
     * True while a picture tap has faded the bars out; refreshData checks it so that changing page
     * does not bring back bars the user hid.
     */
    private boolean isHideBar;
    private long mNewsId;
    private FixedViewPager mViewPager;
    /**
     * Rebuilt by updateViewPager and null until the recommendation request has answered.
     */
    private NewsFragmentAdapter mNewsFragmentAdapter;
    /**
     * Held so initData can cancel an earlier load before a retry, and so onSafeRelease can cancel
     * a load still running.
     */
    private Controller mNewsController;
    /**
     * Stays null until a cached or network result arrives; onSafeCheckData uses that null to
     * decide whether to load.
     */
    public NewsInfoBean mNewsInfoBean;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Kept only so onSafeRelease can release the last panel built by share.
     */
    private ThirdSharePannel mThirdSharePannel;
    /**
     * 是否从推荐图集进入
     */
    private boolean isLaunchFromRecommend = false;
    /**
     * 推荐图集数据
     */
    private final List<NewsBean> mRecommendNewsList = new ArrayList<>();
    /**
     * Shown only when loading fails with no pictures to display; a tap on it runs initData again.
     */
    private View mLoadingFailureView;

    /**
     * A null activity is ignored; the recommendation flag is passed on to the recommendation page
     * fragment.
     */
    public static void launch(final Activity activity, final long newsId,boolean isLaunchFromRecommend) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NewsImageTextActivity.class);
        intent.putExtra(NEWS_ID, newsId);
        intent.putExtra("isLaunchFromRecommend", isLaunchFromRecommend);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // An intent without the id yields the -1 default, and the activity finishes before any
        // layout is set, so no view is touched.
        mNewsId = getIntent().getLongExtra(NEWS_ID, -1);
        isLaunchFromRecommend = getIntent().getBooleanExtra("isLaunchFromRecommend",false);
        if (mNewsId == -1) {
            finish();
            return;
        }
        setContentView(R.layout.activity_multipage_news);
        initTitleBar();
        mBottomView = (LinearLayout) findViewById(R.id.bottom_view);
        mTitleView = (TextView) findViewById(R.id.title);
        mPageNumberView = (TextView) findViewById(R.id.page_number);
        mContentView = (TextView) findViewById(R.id.content);
        mImgDownload = (ImageView) findViewById(R.id.btn_download);
        mImgCollect = (ImageView) findViewById(R.id.btn_collect);
        mTextReview = (TextView) findViewById(R.id.btn_review);
        mViewPager = (FixedViewPager) findViewById(R.id.view_pager);
        // Only page selection matters here: each selected index goes to refreshData, which updates
        // the counter, caption and bars.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A right-edge fling opens the reviews of the same news id; the left-edge callback does
        // nothing.
        mViewPager.setOnEdgeFlingListener(new FixedViewPager.OnEdgeFlingListener() {
            @Override
            public void onRightEdgeFling() {
                NewsReviewActivity.launch(NewsImageTextActivity.this, mNewsId);
            }

            @Override
            public void onLeftEdgeFling() {

            }
        });
        mLoadingFailureView = findViewById(R.id.loaing_failure_layout);
        TextView loadingFailureTv = (TextView) findViewById(R.id.loading_failure_tv);
        loadingFailureTv.setTypeface(Helper.getCustomTypeface(getContext()));
        // Retrying through initData first cancels any load still running.
        mLoadingFailureView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                initData();
            }
        });
        mImgCollect.setOnClickListener(onNotFastClickListener);
        mImgDownload.setOnClickListener(onNotFastClickListener);
        mTextReview.setOnClickListener(onNotFastClickListener);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while no news info is held, so later checks after a success do not fetch it
        // again.
        if (mNewsInfoBean == null) {
            initData();
        }
    }

    /**
     * 设置收藏按钮状态
     */
    private void setCollectView(int collectState) {
        // Only the value 1 shows the collected icon; collectNews also passes 0, and any value
        // other than 1 shows the uncollected icon.
        if (collectState == 1) {
            mImgCollect.setImageResource(R.drawable.multi_news_collected);
        } else {
            mImgCollect.setImageResource(R.drawable.collect_while);
        }
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Cancelling first keeps an earlier request's listener from also writing mNewsInfoBean
        // when the user retries.
        cancelController(mNewsController);
        mNewsController = NewsController.getInstance().getNewsPicsInfo(getLoginAccount(), true, mNewsId, new Listener<NewsInfoBean>() {

            @Override
            public void onCacheComplete(Controller controller, NewsInfoBean newsInfoBean) {
                // A missing cache entry is ignored here; onCacheFail handles the progress dialog.
                if (newsInfoBean == null) {
                    return;
                }
                setLoadingFailureViewVisibility(false);
                mNewsInfoBean = newsInfoBean;
                // Only the texts for the first picture are set here; the pager itself stays
                // without an adapter until the recommendation callbacks run.
                refreshData(0);
                setCollectView(mNewsInfoBean.isCollect);
                mTextReview.setText(String.valueOf(mNewsInfoBean.reviewNum));
            }

            @Override
            public void onCacheFail(Controller controller) {
                // The progress dialog opened on a cache miss is closed in onError below, or by the
                // recommendation request after a network success.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), true);
            }

            @Override
            public void onNext(Controller controller, NewsInfoBean newsInfoBean) {
                if (newsInfoBean != null) {
                    setLoadingFailureViewVisibility(false);
                    // Network success is the only path that starts the recommendation request,
                    // which builds the pager, so a cached result alone updates texts and buttons
                    // but leaves the pager empty.
                    onLoadNewsImageSuccess();
                    mNewsInfoBean = newsInfoBean;
                    refreshData(0);
                    setCollectView(mNewsInfoBean.isCollect);
                    mTextReview.setText(String.valueOf(mNewsInfoBean.reviewNum));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                // The failure view appears only when nothing can be shown; an error after a cached
                // result keeps the cached texts.
                if (mNewsInfoBean == null || mNewsInfoBean.pictureNews == null) {
                    setLoadingFailureViewVisibility(true);
                }
            }
        });
        registController(mNewsController);
    }

    private void setLoadingFailureViewVisibility(boolean visibility) {
        mLoadingFailureView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void onLoadNewsImageSuccess() {
        getRecommendNewsList();
    }

    private void getRecommendNewsList() {
        // Recommendations are fetched for the same news id with fixed arguments 1 and 3 and the
        // flag true.
        Controller controller = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, 1, 3, true, new Listener<NewsCateNewsBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsCateNewsBean data) {
                // Callbacks can arrive after the activity is destroyed; returning early keeps them
                // from touching views.
                if (isDestroyedActivity()) {
                    return;
                }
                // A null or empty result keeps the previous list, so a list taken from the cache
                // survives an empty network answer.
                if (data != null && data.newsList != null && !data.newsList.isEmpty()) {
                    mRecommendNewsList.clear();
                    mRecommendNewsList.addAll(data.newsList);
                }
            }

            @Override
            public void onNext(Controller controller, NewsCateNewsBean data) {
                if (isDestroyedActivity()) {
                    return;
                }
                getDialogModule().dismissDialog();
                if (data != null && data.newsList != null && !data.newsList.isEmpty()) {
                    mRecommendNewsList.clear();
                    mRecommendNewsList.addAll(data.newsList);
                }
                // Success and error both rebuild the pager, so the pictures appear even when
                // recommendations fail; only the extra last page depends on the list.
                updateViewPager();
            }

            @Override
            public void onError(Controller controller, ClientException ex) {
                if (isDestroyedActivity()) {
                    return;
                }
                getDialogModule().dismissDialog();
                updateViewPager();
            }

            // Reads the current index before swapping in a fresh adapter, then restores it; on the
            // first call the index is 0, so the pager opens on the first picture.
            private void updateViewPager() {
                int currentItem = mViewPager.getCurrentItem();
                mNewsFragmentAdapter = new NewsFragmentAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mNewsFragmentAdapter);
                mViewPager.setCurrentItem(currentItem);
            }
        });
        registController(controller);
    }

    /**
     * 刷新界面
     */
    private void refreshData(int position) {
        if (mNewsInfoBean == null) {
            return;
        }
        // getPicNewsSize returns 0 for a null picture list, so a null list always takes the else
        // branch and never reaches get.
        if (position < getPicNewsSize()) {
            mTitleBar.setRightViewIsVisible();
            PictureNewBean pictureNewBean = mNewsInfoBean.pictureNews.get(position);
            SpannableString spannableString = getSpannableString(position);
            mPageNumberView.setText(spannableString);
            mContentView.setText(Helper.fromHtml(pictureNewBean.content));
            mTitleView.setText(mNewsInfoBean.title);
            // When the user has hidden the bars, they stay hidden on the new page.
            if (!isHideBar) {
                mBottomView.setAlpha(1);
                mTitleBar.setAlpha(1);
                mTitleBar.setVisibility(View.VISIBLE);
            }
        } else {
            // The recommendation page hides the share button, makes the bottom bar transparent and
            // shows the title bar whatever isHideBar says; isHideBar itself is left unchanged.
            mTitleBar.setRightViewIsGone();
            mTitleBar.setAlpha(1);
            mBottomView.setAlpha(0f);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    private SpannableString getSpannableString(int position) {
        String page = (position + 1) + "/";
        String pageText = page + mNewsInfoBean.pictureNews.size();
        SpannableString spannableString = new SpannableString(pageText);
        AbsoluteSizeSpan absoluteSizeSpan18 = new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 18), false);
        spannableString.setSpan(absoluteSizeSpan18, 0, page.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan12 = new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 14), false);
        spannableString.setSpan(absoluteSizeSpan12, page.length(), pageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The share button does nothing until news info has loaded, since share reads mNewsInfoBean
     * without checking it.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleViewIsGone();
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mNewsInfoBean != null) {
                    share();
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * 收藏
     */
    private void collectNews() {
        if (mNewsInfoBean == null) {
            return;
        }
        // Any value other than 1 counts as not collected, so this branch sends a collect request.
        if (mNewsInfoBean.isCollect != 1) {
            setCollectView(1);
            registController(UserController.getInstance().collect(getLoginAccount(), 4, mNewsInfoBean.newsId, new Listener<Boolean>() {

                @Override
                public void onNext(Controller controller, Boolean haspraise) {
                    super.onNext(controller, haspraise);
                    mNewsInfoBean.isCollect = 1;
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    setCollectView(0);
                }
            }));
        } else {
            setCollectView(0);
            registController(UserController.getInstance().cancelCollect(getLoginAccount(), 4, mNewsInfoBean.newsId, new Listener<Boolean>() {

                @Override
                public void onNext(Controller controller, Boolean haspraise) {
                    super.onNext(controller, haspraise);
                    mNewsInfoBean.isCollect = 2;
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                    setCollectView(1);
                }
            }));
        }
        // The statistic type is 1 if isCollect equals 1 when this line runs, and 2 otherwise; the
        // mode is always 2.
        Map<String, Object> stringObjectMap = new ArrayMap<>();
        stringObjectMap.put("type", mNewsInfoBean.isCollect == 1 ? 1 : 2);
        stringObjectMap.put("mode", 2);
        StatisticsController.getInstance().onStatisticsEvent(UmengStatistics.newCommonStatistics(10058, stringObjectMap));
    }

    /**
     * One listener serves the three bottom buttons and dispatches by view id, and the
     * non-fast-click base class filters out rapid repeated taps.
     */
    private OnNotFastClickListener onNotFastClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.btn_download) {
                //下载
                downloadImage();
            } else if (v.getId() == R.id.btn_collect) {
                // 收藏
                if (InterceptUtils.interceptVistor()) {
                    // Collect is skipped when interceptVistor returns true; download and review
                    // are not checked this way.
                    return;
                }
                collectNews();
            } else if (v.getId() == R.id.btn_review) {
                // 评论
                NewsReviewActivity.launch(getActivity(), mNewsId);
            }
        }
    };

    /**
     * Saves the picture of the current page. On the recommendation page the index equals the
     * picture count, so url keeps its empty initial value and is still passed to savePicToSystem.
     */
    private void downloadImage() {
        int currentItem = mViewPager.getCurrentItem();
        String url = "";
        if (mNewsInfoBean != null && mNewsInfoBean.pictureNews != null && currentItem < mNewsInfoBean.pictureNews.size()) {
            PictureNewBean picBean = mNewsInfoBean.pictureNews.get(currentItem);
            if (picBean != null) {
                url = picBean.image;
            }
        }
        registController(PictureController.getInstance().savePicToSystem(getLoginAccount(), url, new Listener<Uri>() {
            @Override
            public void onNext(Controller controller, Uri imagePath) {
                // The path of the returned Uri is formatted into the success message.
                ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), imagePath.getPath()));
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_678));
            }
        }));
    }

    /**
     * Callers call this only after checking mNewsInfoBean is not null. An empty title becomes a
     * single space for newsTitle and a shared default string for shareTitle, and an empty summary
     * also falls back to that default string.
     */
    private void share() {
        String newsPicUrl = mNewsInfoBean.image;
        String newsTitle = TextUtils.isEmpty(mNewsInfoBean.title) ? " " : mNewsInfoBean.title;
        String shareTitle = TextUtils.isEmpty(mNewsInfoBean.title) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : mNewsInfoBean.title;
        String shareContent = StringUtils.isEmpty(mNewsInfoBean.summary) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : mNewsInfoBean.summary;
        if (mThirdShareBuilder == null) {
            // The builder is created once and reused, and each call overwrites every platform's
            // parameters before a new panel is built.
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        //微博
        mThirdShareBuilder.setWeiboParams(shareTitle, WebUrlConfig.getShareFromUrl(mNewsInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), newsPicUrl);
        //qq朋友
        mThirdShareBuilder.setQQParams(newsTitle, shareContent, newsPicUrl, WebUrlConfig.getShareFromUrl(mNewsInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        //qq空间
        mThirdShareBuilder.setQzoneParams(" ", shareTitle, newsPicUrl, WebUrlConfig.getShareFromUrl(mNewsInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        //微信好友
        mThirdShareBuilder.setWechatParams(newsTitle, shareContent, newsPicUrl, WebUrlConfig.getShareFromUrl(mNewsInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        //微信朋友圈
        mThirdShareBuilder.setWechatMomentsParams(shareTitle, " ", newsPicUrl, WebUrlConfig.getShareFromUrl(mNewsInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        //FB
        mThirdShareBuilder.setFacebookParams(shareTitle, WebUrlConfig.getShareFromUrl(mNewsInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_FACEBOOK), newsPicUrl);
        // The same type value 4 as in the collect requests, with the news id as target.
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mNewsInfoBean.newsId);
        // Completion and error report the same statistic for the platform.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int platform) {
                addShareStatisticsEvent(platform);
            }

            @Override
            public void onShareError(int platform) {
                addShareStatisticsEvent(platform);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Maps share platforms 1 to 5 to event codes 3, 1, 2, 4 and 5. Any other platform leaves the
     * event at 0 and nothing is recorded; for example, platform 2 records event 1.
     */
    private void addShareStatisticsEvent(int platform) {
        int event = 0;
        if (platform == 1) {
            event = 3;
        } else if (platform == 2) {
            event = 1;
        } else if (platform == 3) {
            event = 2;
        } else if (platform == 4) {
            event = 4;
        } else if (platform == 5) {
            event = 5;
        }
        if (event > 0) {
            UmengStatistics.addStatisticEvent(10059, event);
        }
    }

    @Override
    protected void onSafeRelease() {
        // Releases the last share panel and cancels the news load; the recommendation request was
        // only registered, not kept in a field.
        super.onSafeRelease();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        cancelController(mNewsController);
    }

    private int getPicNewsSize() {
        // Treats a missing news info or picture list as zero pictures, so callers can compare
        // indexes without null checks.
        return mNewsInfoBean == null || mNewsInfoBean.pictureNews == null ? 0 : mNewsInfoBean.pictureNews.size();
    }

    /**
     * Animates both bars from their current alpha to the target at the same time. The bottom bar
     * is made visible when the title bar animation starts, so a fade-in can be seen, and both bars
     * get the requested visibility when it ends.
     */
    private void setBottomViewAlpha(final float alpha, final int bottomViewVisibility) {
        ObjectAnimator bottomViewAnimator = ObjectAnimator.ofFloat(mBottomView, "alpha", alpha);
        bottomViewAnimator.start();

        final ObjectAnimator titleBarAnimator = ObjectAnimator.ofFloat(mTitleBar, "alpha", alpha);
        titleBarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mBottomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mTitleBar.setVisibility(bottomViewVisibility);
                mBottomView.setVisibility(bottomViewVisibility);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        titleBarAnimator.start();
    }

    /**
     * Builds one detail fragment per picture, plus one recommendation fragment at the end when
     * there is at least one picture and the recommendation list is not empty. For example, 4
     * pictures with recommendations give 5 pages, and 0 pictures give 0 pages whatever the list
     * holds.
     */
    private class NewsFragmentAdapter extends FragmentPagerAdapter {

        public NewsFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            int picNewsSize = getPicNewsSize();
            return picNewsSize > 0 && !mRecommendNewsList.isEmpty() ? picNewsSize + 1 : picNewsSize;
        }

        @Override
        public Fragment getItem(int position) {
            if (position < getPicNewsSize()) {
                return getNewsImageTextDetailFragment(position);
            } else {
                // The recommendation page gets a new bean that wraps the activity's own list
                // object, not a copy of it.
                NewsCateNewsBean recommendNewsBeanList = new NewsCateNewsBean();
                recommendNewsBeanList.newsList = mRecommendNewsList;
                return NewsRecommendImagesFragment.getInstance(recommendNewsBeanList,isLaunchFromRecommend);
            }
        }

        @NonNull
        private NewsImageTextDetailFragment getNewsImageTextDetailFragment(final int position) {
            NewsImageTextDetailFragment newsImageTextDetailFragment = NewsImageTextDetailFragment.newInstance(mNewsInfoBean.pictureNews.get(position));
            newsImageTextDetailFragment.setOnClickPictureListener(new OnClickPictureListener() {
                @Override
                public void onClick() {
                    if (isHideBar) {
                        setBottomViewAlpha(1, View.VISIBLE);
                    } else {
                        setBottomViewAlpha(0f, View.GONE);
                    }
                    isHideBar = !isHideBar;
                }
            });
            return newsImageTextDetailFragment;
        }
    }
}
