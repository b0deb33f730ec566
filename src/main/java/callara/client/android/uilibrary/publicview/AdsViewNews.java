/*
 * Shows a swipeable, auto-advancing banner of news items with a caption and a dot indicator, and
 * opens the matching screen when a banner image is tapped. bindData installs a new
 * AdsViewPagerAdapter, whose constructor stores the list in the outer mAdBeans field. The page
 * listener, getItem and the adapter itself all read that field. With more than one item the
 * adapter reports a practically endless page count, and every page position is reduced modulo the
 * list size, so the pager can loop in both directions. bindData starts auto-scroll, which is then
 * paused or resumed as the window's visibility and the screen state change.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.ratioview.RatioRelativeLayout;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import dravidor.client.android.R;

public class AdsViewNews extends RatioRelativeLayout {
	/**
	 * Held weakly so the banner does not keep a finished Activity alive; it is replaced on each
	 * bindData call and checked for null before any screen is launched.
	 */
	private WeakReference<Activity> mActivity;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mBottomLayout;
    private TextView mTvDesc;
    private AutoScrollViewPager mAdViewPager;
    /**
     * Set only through the adapter constructor, so it always matches the list of the adapter most
     * recently installed; it stays null until the first non-empty bindData.
     */
    private List<NewsCateBannerBean> mAdBeans;
    private CirclePageIndicator mCirclePageIndicator;

    public AdsViewNews(Context context) {
        super(context);
        initView();
    }

    public AdsViewNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout into this view, caches the child views and ties the caption to the
     * selected page; both constructors call it, so these fields are ready before bindData runs.
     */
    public void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.ads_news_layout, this);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        mCirclePageIndicator.setmUnSelRadius(getResources().getDimension(R.dimen.default_circle_unselect_indicator_radius));
        mTvDesc = (TextView) findViewById(R.id.tv_ad_desc);
        mAdViewPager = (AutoScrollViewPager) findViewById(R.id.ad_view_pager);

        mAdViewPager.setInterval(5000);
        mAdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                NewsCateBannerBean adInfo = null;
                if (mAdBeans != null) {
                    // Pager positions run far beyond the list length, so they are folded back to a
                    // list index; with three items, page 31 gives index 1.
                    position = position % mAdBeans.size();
                    adInfo = getItem(position);
                }
                if (adInfo != null) {
                    mTvDesc.setText(adInfo.title);
                }
            }
        });
    }

    /**
     * Binds a new banner list: a null or empty list stops scrolling and hides the pager and
     * indicator, otherwise the pager is shown starting on the first item.
     */
    public void bindData(List<NewsCateBannerBean> adBeans, Activity activity) {
    	mActivity = new WeakReference<Activity>(activity);
    	
        if (adBeans == null || adBeans.isEmpty()) {
            if (mAdViewPager != null) {
                mAdViewPager.stopAutoScroll();
                mAdViewPager.setAdapter(null);
                mAdViewPager.setVisibility(View.GONE);
            }
            mCirclePageIndicator.setVisibility(View.GONE);
            return;
        }

        if (mAdViewPager != null) {
            int size = adBeans.size();
            mAdViewPager.setVisibility(View.VISIBLE);
            mCirclePageIndicator.setVisibility(View.VISIBLE);
            mAdViewPager.setAdapter(new AdsViewPagerAdapter(adBeans));
            // With a single item no page change ever happens, so the caption for the first item
            // has to be set here.
            mTvDesc.setText(adBeans.get(0).title);
            // Only with two or more items does this method attach the indicator, move to a looping
            // start page and start auto-scroll.
            if (size > 1) {
                mCirclePageIndicator.setViewPager(mAdViewPager);
                mCirclePageIndicator.setCount(size);
                mBottomLayout.invalidate();
                // Starts far from page 0 so the user can also swipe backwards; size * 10 modulo
                // size is 0, so with 4 items page 40 shows the first item, matching the caption
                // set above.
                mAdViewPager.setCurrentItem(size * 10);
                mAdViewPager.startAutoScroll();
            }
        }
    }

    /**
     * Expects an index already reduced modulo the list size; returns null when no list is bound or
     * the index is out of range.
     */
    public NewsCateBannerBean getItem(int pos) {
        if (mAdBeans == null) {
            return null;
        }
        if (pos >= 0 && pos < mAdBeans.size()) {
            return mAdBeans.get(pos);
        }
        return null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE) {
        	startViewpagerScroll();
        } else {
        	stopViewpagerScroll();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if(screenState == SCREEN_STATE_ON) {
        	startViewpagerScroll();
        } else {
        	stopViewpagerScroll();
        }
    }

    /**
     * Acts only while the pager is visible, so a banner hidden by an empty bindData is left alone.
     */
    public void stopViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.stopAutoScroll();
        }
    }

    /**
     * The visibility check keeps a pager hidden by an empty bindData from being scrolled.
     */
    public void startViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.startAutoScroll();
        }
    }

    /**
     * Pager adapter that maps every pager position onto the shared mAdBeans list.
     */
    private class AdsViewPagerAdapter extends PagerAdapter {

        AdsViewPagerAdapter(List<NewsCateBannerBean> adBeans) {
            // Writes the outer field, so the page listener and getItem see this adapter's list.
            mAdBeans = adBeans;
        }

        @Override
        public int getCount() {
            // More than one item reports Integer.MAX_VALUE pages to fake an endless loop; zero or
            // one item reports the real size.
            return mAdBeans == null ? 0 : (mAdBeans.size() > 1 ? Integer.MAX_VALUE : mAdBeans.size());
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so comparing identity is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = mLayoutInflater.inflate(R.layout.adsview_item, container, false);

            // Each page position is folded to a list index, so many pages share one item; bindData
            // never installs an adapter for an empty list, so the divisor is never zero.
            bindAdViewData(view, position % mAdBeans.size());

            container.addView(view);
            return view;
        }

        /**
         * Loads the item's image into the page and attaches a click handler that routes by
         * showType; the position received here is already a list index.
         */
        private void bindAdViewData(View view, final int position) {
            FrescoImageView img = (FrescoImageView) view.findViewById(R.id.img);
            img.setAspectRatio(1.94f);
            if (position >= 0 && position < mAdBeans.size()) {
            	final NewsCateBannerBean adBean = mAdBeans.get(position);
            	img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.icon)));
            	img.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP, R.color.eeeeee, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER);
            	img.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                    	// The Activity may have been collected since bindData; in that case
                    	// nothing is opened or recorded.
                    	if(mActivity.get() == null) {
                    		return;
                    	}
                    	// A showType not handled below opens nothing, but the read id and the
                    	// statistic after the chain are still recorded.
                    	if(adBean.showType == 1) {//文章详情
                    		NewsDetailActivity.launch(mActivity.get(), adBean.newsId, false);
                    	} else if(adBean.showType == 2) {//文章图集
                    		NewsImageTextActivity.launch(mActivity.get(), adBean.newsId, false);
                    	} else if(adBean.showType == 3 || adBean.showType == 4) {//视频详情
                    		NewsVideoDetailActivity.launch(mActivity.get(), adBean.newsId, false);
                    	} else if(adBean.showType == 5 || adBean.showType == 6) {//网页的全屏
                    		PublicWebViewFullScreenActivity.launch(mActivity.get(), adBean.redirectUrl, "");
                    	} else if(adBean.showType == 7) {//网页不全屏
                    		PublicWebViewActivity.launch(mActivity.get(), adBean.redirectUrl, adBean.title);
                    	}
                        // Marks the news id as read for the logged-in account, then logs the click
                        // with the item's list index.
                        NewsController.getInstance().saveReadNewsId(adBean.newsId, AccountManager.getInstance().getLoginAccount());
                    	UmengStatistics.addStatisticEvent(12210, position);
                    }
            	});
            }
        }
    }
}
