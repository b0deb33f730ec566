/*
 * Shows a walk's photos in an auto-scrolling pager next to an animated running background and a
 * GIF loaded from assets, with a button that asks the host WalkTrackActivity to switch back to the
 * map fragment. onSafeViewCreated reads the screen width before building the view, because
 * PhotoAdapter sizes every page from it, and seeds the adapter with the activity's current
 * WalkBean. updataView swaps in new image data later. Visibility changes start or stop both the
 * pager's scrolling and the background animation, and onSafeRelease stops and releases the pager's
 * auto-scroll.
 */
package callara.client.android.petstar.ui.walk;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.support.FrescoUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.WalkpetRuningBgView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class WalkTrackAmusementFragment extends PetstarFragment{

    private AutoScrollViewPager mViewPager;
    private PhotoAdapter mPhotoAdapter;
    private int mScreenWidth;

    private WalkpetRuningBgView mWalkpetRuningBgView;
    private FrescoImageView mWalkingRunningVeiw;

    public static WalkTrackAmusementFragment newInstance() {
        WalkTrackAmusementFragment fragment = new WalkTrackAmusementFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walk_tarck_amusement, container, false);
        return view;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
        initView(view);
    }

    private void initView(View view) {
        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setInterval(5000);
        mViewPager.setPageMargin(ScreenUtils.dp2px(getContext(), 20));
        // The host activity must be a WalkTrackActivity; a null WalkBean leaves the pager with
        // zero pages until updataView supplies data.
        mPhotoAdapter = new PhotoAdapter(((WalkTrackActivity) getActivity()).getWalkBean());
        mViewPager.setAdapter(mPhotoAdapter);

        RelativeLayout backBtn = (RelativeLayout) view.findViewById(R.id.map_mode_btn);
        backBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ((WalkTrackActivity) getActivity()).switchToWalkTrackMapFragment(true);
            }
        });

        mWalkpetRuningBgView = (WalkpetRuningBgView) view.findViewById(R.id.walking_bg);
        mWalkingRunningVeiw = (FrescoImageView) view.findViewById(R.id.walking_running);
        Uri uri = FrescoUtils.getUriFromAsset(getContext(), "walking_pet_amusement.gif");
        mWalkingRunningVeiw.setGifImageURI(uri);
    }

    /**
     * A null bean keeps the previous list, because setData ignores it, but the pager is still
     * notified.
     */
    public void updataView(WalkBean walkBean) {
        mPhotoAdapter.setData(walkBean);
        mPhotoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSafeVisibilityChanged(boolean visible, boolean invokeResume) {
        super.onSafeVisibilityChanged(visible, invokeResume);
        // Scrolling and the background animation run only while the fragment is visible.
        if(visible) {
            startViewpagerScroll();
            mWalkpetRuningBgView.start();
        } else {
            stopViewpagerScroll();
            mWalkpetRuningBgView.stop();
        }
    }

    private void stopViewpagerScroll() {
        if(mViewPager != null) {
            // Stopping is skipped while the pager itself is not VISIBLE; releaseViewPagerScroll
            // has no such check.
            if(mViewPager.getVisibility() == View.VISIBLE) {
                mViewPager.stopAutoScroll();
            }
        }
    }

    private void releaseViewPagerScroll() {
        if (mViewPager != null) {
            mViewPager.stopAutoScroll();
            mViewPager.releaseAutoScroll();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseViewPagerScroll();
    }

    private void startViewpagerScroll() {
        if(mViewPager != null) {
            mViewPager.startAutoScroll();
        }
    }

    /**
     * Each page is inflated fresh, and the inflated view is its own key, so isViewFromObject
     * compares by identity; mRootView and image only point at the last page created.
     */
    private class PhotoAdapter extends PagerAdapter {

        private List<WalkpetImageUrlBean> mDataList;

        private View mRootView;
        private FrescoImageView image;

        private PhotoAdapter(WalkBean walkBean) {
            if(walkBean!=null) {
                mDataList = walkBean.getImageUrls();
            }
        }

        public void setData(WalkBean walkBean) {
            if(walkBean!=null) {
                mDataList = walkBean.getImageUrls();
            }
        }

        public int getCount() {
            return mDataList==null?0:mDataList.size();
        }

        public Object instantiateItem(ViewGroup pager, int position) {
            View view = LayoutInflater.from(pager.getContext()).inflate(R.layout.walk_pet_recreation_viewpager_item, pager, false);
            mRootView = view.findViewById(R.id.root_layout);
            image = (FrescoImageView) view.findViewById(R.id.image);

            // Pages are square: the screen width less the dp2px value for 100 dp, so a 1080 px
            // screen with a 300 px margin gives 780 by 780 pages.
            int right = ScreenUtils.dp2px(getActivity(), 100);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mScreenWidth - right, mScreenWidth - right);
            mRootView.setLayoutParams(params);

            WalkpetImageUrlBean data = mDataList.get(position);
            if(data!=null) {
                Uri uri = UriUtils.parseUri(data.image);
                // A local file URI loads with a 128 dp size hint; any other value, including one
                // that parses to null, is first passed through getWebPPicUrl.
                if (uri != null && ResourceUtils.isFileScheme(uri)) {
                    image.setImageURI(uri, ScreenUtils.dp2px(getActivity(), 128), ScreenUtils.dp2px(getActivity(), 128));
                } else {
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(data.image)));
                }
            }
            pager.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup pager, int position, Object object) {
            pager.removeView((View) object);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
