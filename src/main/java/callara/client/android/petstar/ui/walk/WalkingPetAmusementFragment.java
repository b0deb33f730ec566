/*
 * Shows the amusement panel for an active walk: an auto-scrolling pager of the walk's photos over
 * an animated running background and a looping GIF. The host WalkingPetActivity creates it once
 * and calls startAnimation, stopAnimation and updataView when the panel is shown, hidden or a
 * photo is added. The fragment's own visibility callback also starts and stops the same
 * animations. Its map-mode button calls back into the activity, so it must be hosted by
 * WalkingPetActivity.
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

public class WalkingPetAmusementFragment extends PetstarFragment {

    private AutoScrollViewPager mViewPager;
    private int mScreenWidth;
    private WalkpetRuningBgView mWalkpetRuningBgView;
    private FrescoImageView mWalkingRunningVeiw;
    private PhotoAdapter mPhotoAdapter;

    public static WalkingPetAmusementFragment newInstance(){
        return new WalkingPetAmusementFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walking_pet_amusement,container,false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
        initView(view);
    }
    
    /**
     * Pager scrolling and the background animation run only while the fragment is visible to the
     * user.
     */
    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean invokeByActionSupport) {
        super.onSafeVisibilityChanged(isVisibleToUser, invokeByActionSupport);
        if(isVisibleToUser){
            startAnimation();
        }else{
            stopAnimation();
        }
    }
    
    /**
     * The background view is set only after initView, so calls made before the view exists do
     * nothing.
     */
    public void startAnimation(){
        if(mWalkpetRuningBgView != null){
            startViewpagerScroll();
            mWalkpetRuningBgView.start();
        }
    }

    public void stopAnimation(){
        if(mWalkpetRuningBgView != null){
            stopViewpagerScroll();
            mWalkpetRuningBgView.stop();
        }
    }

    private void initView(View view) {
        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setInterval(5000);
        mViewPager.setPageMargin(ScreenUtils.dp2px(getContext(),20));
        // The pager first reads the walk straight from WalkPetManager for the logged-in account. A
        // null walk gives an empty adapter.
        mPhotoAdapter = new PhotoAdapter(WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount()));
        mViewPager.setAdapter(mPhotoAdapter);

        RelativeLayout mapMode = (RelativeLayout) view.findViewById(R.id.map_mode_btn);
        mapMode.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ((WalkingPetActivity)getActivity()).switchToWalkingMapFragment(true);
            }
        });


        mWalkpetRuningBgView = (WalkpetRuningBgView) view.findViewById(R.id.walking_bg);
        mWalkingRunningVeiw = (FrescoImageView) view.findViewById(R.id.walking_running);

        Uri uri=FrescoUtils.getUriFromAsset(getContext(),"walking_pet_amusement.gif");
        mWalkingRunningVeiw.setGifImageURI(uri);
    }

    private void stopViewpagerScroll(){
        if(mViewPager != null){
            mViewPager.stopAutoScroll();
        }
    }

    /**
     * Unlike stopViewpagerScroll, this also releases the pager's auto-scroll, and it is called
     * when the fragment is released.
     */
    public void releaseViewPagerScroll(){
        if(mViewPager != null){
            mViewPager.stopAutoScroll();
            mViewPager.releaseAutoScroll();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        releaseViewPagerScroll();
    }

    private void startViewpagerScroll(){
        // Auto-scroll starts only while the pager itself is visible.
        if(mViewPager != null && mViewPager.getVisibility()== View.VISIBLE){
            mViewPager.startAutoScroll();
        }
    }

    /**
     * Builds a fresh adapter around the given walk, so the pager reloads all photos from the new
     * image list.
     */
    public void updataView(WalkBean walkBean){
        mPhotoAdapter = new PhotoAdapter(walkBean);
        mViewPager.setAdapter(mPhotoAdapter);
    }

    /**
     * One page per walk photo. Pages are created and removed as the pager needs them.
     */
    private class PhotoAdapter extends PagerAdapter{

        private FrescoImageView image;
        private View mRootView;
        private List<WalkpetImageUrlBean> mDataList;

        private PhotoAdapter(WalkBean mWalk) {
            if(mWalk != null){
                mDataList = mWalk.getImageUrls();
            }
        }

        public void setData(WalkBean snapshot){
            if(snapshot != null){
                mDataList = snapshot.getImageUrls();
            }
        }

        @Override
        public int getCount() {
            // Zero pages when no walk was supplied.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.walk_pet_recreation_viewpager_item,container,false);
            mRootView = view.findViewById(R.id.root_layout);
            image = (FrescoImageView) view.findViewById(R.id.image);

            // Each page is a square as wide as the screen minus 100dp. For example, 1080px at
            // density 3 gives 1080 − 300 = 780px.
            int imageWidth = mScreenWidth - ScreenUtils.dp2px(getActivity(),100);
            mRootView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth,imageWidth));

            WalkpetImageUrlBean walkpetImageUrlBean = mDataList.get(position);
            if(walkpetImageUrlBean != null){
                Uri imageUri = UriUtils.parseUri(walkpetImageUrlBean.image);
                // Local file photos are decoded at a 128dp by 128dp target size. Any other value
                // is treated as a remote image and turned into a WebP URL first.
                if(imageUri != null && ResourceUtils.isFileScheme(imageUri)){
                    image.setImageURI(imageUri,ScreenUtils.dp2px(getActivity(),128),ScreenUtils.dp2px(getActivity(),128));
                }else {
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(walkpetImageUrlBean.image)));
                }
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself, so identity comparison
            // matches pages to their views.
            return view == object;
        }
    }
}
