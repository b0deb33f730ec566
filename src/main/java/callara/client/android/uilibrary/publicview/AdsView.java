/*
 * Ad banner carousel that loads ads of one type through BusinessControllers and shows them in an
 * auto-scrolling pager with a circle indicator, hiding itself when there are none. Callers set the
 * ads type and click listener, either directly or through the loadData overloads. Both cached and
 * fresh results go through bindData, which replaces the adapter each time. While attached, the
 * view listens on the message event bus and reloads with refresh whenever a ReceiveAdEvent for its
 * own type arrives. release tears down scrolling, the adapter, the data and the controller
 * listeners.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.ReceiveAdEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.ratioview.RatioRelativeLayout;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.R;

public class AdsView extends RatioRelativeLayout {

    private AutoScrollViewPager mAdViewPager;
    private LayoutInflater mLayoutInflater;
    private CirclePageIndicator mCirclePageIndicator;

    private int mAdsType;

    private List<AdBean> mAdBeans;

    private ControllerUtils mControllerUtils;

    private OnAdsViewClickListener mOnAdsViewClickListener;

    public interface OnAdsViewClickListener {
        void onClick(AdBean adBean);
    }

    public AdsView(Context context) {
        super(context);
        initView();
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.ads_layout, this);
        mAdViewPager = findViewById(R.id.ad_view_pager);
        mAdViewPager.setInterval(5000L);
        mCirclePageIndicator = findViewById(R.id.indicator);
        initCirclePageIndicator();
        // The view starts hidden and becomes visible only when bindData receives at least one ad.
        setVisibility(View.GONE);
    }

    private void initCirclePageIndicator() {
        mCirclePageIndicator.setFillColor(ContextCompat.getColor(BaseApplication.app, R.color.ccffffff));
        mCirclePageIndicator.setPageColor(ContextCompat.getColor(BaseApplication.app, R.color.c4dffffff));
    }

    private void loadData(boolean refresh) {
        // Nothing loads until a positive ads type is set, and visitor accounts never load ads.
        if (mAdsType <= 0) {
            return;
        }
        Account account = AccountManager.getInstance().getLoginAccount();

        if (account.isVistor() ) {
            return;
        }
        // Created lazily and kept, so release can clear every listener registered through it.
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }

        mControllerUtils.registController(BusinessControllers.getInstance().getAdverts(account, true, refresh, mAdsType, new Listener<AdListBean>() {
            @Override
            public void onCacheComplete(Controller controller, AdListBean data) {
                if (data == null || data.ads == null) {
                    bindData(null, mOnAdsViewClickListener);
                    return;
                }
                bindData(data.ads, mOnAdsViewClickListener);
            }

            @Override
            public void onNext(Controller controller, AdListBean data) {
                if (data == null || data.ads == null) {
                    bindData(null, mOnAdsViewClickListener);
                    return;
                }
                bindData(data.ads, mOnAdsViewClickListener);
            }

        }));

    }

    /**
     * Loads only when nothing is held yet, whereas refreshData always reloads.
     */
    public void checkData() {
        if (mAdBeans == null || mAdBeans.isEmpty()) {
            loadData(false);
        }
    }

    public void checkData(boolean refresh) {
        if (mAdBeans == null || mAdBeans.isEmpty()) {
            loadData(refresh);
        }
    }

    public void refreshData(){
        loadData(false);
    }

    public boolean hasData() {
        return mAdBeans != null && !mAdBeans.isEmpty();
    }

    public void loadData(int adsType, OnAdsViewClickListener listener) {
        setTypeAndListener(adsType, listener);
        loadData(false);
    }

    public void loadData(int adsType, boolean refresh, OnAdsViewClickListener listener) {
        setTypeAndListener(adsType, listener);
        loadData(refresh);
    }

    public void setTypeAndListener(int adsType, OnAdsViewClickListener listener){
        mAdsType = adsType;
        mOnAdsViewClickListener = listener;
    }

    public void bindData(List<AdBean> list, OnAdsViewClickListener listener) {
        if (list != null) {
            // The list is copied, so later changes to the caller's list do not reach the adapter.
            // Null becomes an empty list.
            mAdBeans = new ArrayList<>(list);
        } else {
            mAdBeans = new ArrayList<>();
        }
        this.mOnAdsViewClickListener = listener;

        // With no ads, scrolling stops, the adapter is dropped and the view hides.
        if (mAdBeans.isEmpty()) {
            if (mAdViewPager != null) {
                mAdViewPager.stopAutoScroll();
                mAdViewPager.setAdapter(null);
            }
            setVisibility(View.GONE);
        } else {
            int count = mAdBeans.size();
            mAdViewPager.setAdapter(new AdsViewPagerAdapter(mAdBeans));

            // A single ad gets no indicator and no auto scroll. With more ads the adapter reports
            // Integer.MAX_VALUE pages and the pager starts at count * 10, so swiping back works
            // too. For example, 3 ads start at page 30, and 30 % 3 = 0 shows the first ad.
            if (count > 1) {
                mCirclePageIndicator.setViewPager(mAdViewPager);
                mCirclePageIndicator.setCount(count);
                mAdViewPager.setCurrentItem(count * 10);
                mAdViewPager.startAutoScroll();
            }
            setVisibility(View.VISIBLE);
        }
    }

    private class AdsViewPagerAdapter extends PagerAdapter {

        private List<AdBean> mAdBeans;

        AdsViewPagerAdapter(List<AdBean> adBeans) {
            mAdBeans = adBeans;
        }

        @Override
        public int getCount() {
            // More than one ad gives an effectively endless page count for wraparound. One ad
            // gives exactly one page.
            return mAdBeans == null ? 0 : (mAdBeans.size() > 1 ? Integer.MAX_VALUE : mAdBeans.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mLayoutInflater.inflate(R.layout.adsview_item, container, false);
            // Maps the virtual page back to an ad. For example, page 31 with 3 ads gives index 1.
            bindAdViewData(view, position % mAdBeans.size());
            container.addView(view);
            return view;
        }

        private void bindAdViewData(View view, int position) {
            final FrescoImageView fv = view.findViewById(R.id.img);
            if (position < 0 || position >= mAdBeans.size()) {
                return;
            }
            final AdBean ad = mAdBeans.get(position);

            // ads type 5 uses the face banner placeholder
            fv.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.color.eeeeee,
                    mAdsType == 5 ? R.drawable.face_banner_background : R.drawable.default_pic_l,
                    ScalingUtils.ScaleType.CENTER,
                    mAdsType == 5 ? R.drawable.face_banner_background : R.drawable.default_pic_l,
                    ScalingUtils.ScaleType.CENTER);
            fv.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(ad.imageUrl)));
            // The click reads the outer listener field at tap time, so after release clears it,
            // taps do nothing.
            fv.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (mOnAdsViewClickListener != null) {
                        mOnAdsViewClickListener.onClick(ad);
                    }
                }
            });
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Also empties the data, so hasData turns false and checkData loads again on its next call.
     */
    public void release() {
        if (mAdViewPager != null) {
            mAdViewPager.releaseAutoScroll();
            mAdViewPager.setAdapter(null);
        }

        if (mAdBeans != null) {
            mAdBeans.clear();
            mAdBeans = null;
        }

        if (mControllerUtils != null) {
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }

        mOnAdsViewClickListener = null;
    }

    /**
     * Pauses only while the pager is visible. releaseViewPagerScroll below stops and releases it
     * unconditionally.
     */
    public void stopViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.stopAutoScroll();
        }
    }

    public void releaseViewPagerScroll() {
        if (mAdViewPager != null) {
            mAdViewPager.stopAutoScroll();
            mAdViewPager.releaseAutoScroll();
        }
    }

    public void startViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.startAutoScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached. The matching unregister on detach means the bus holds no
        // reference to a detached view.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }


    /**
     * Despite its name, this runs on a background thread per ThreadMode.BACKGROUND, so
     * loadData(true) starts from that thread. Events for other ads types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(ReceiveAdEvent event) {
        if (getContext() == null) {
            return;
        }

        if (event.adsType == mAdsType) {
            loadData(true);
        }
    }

}
