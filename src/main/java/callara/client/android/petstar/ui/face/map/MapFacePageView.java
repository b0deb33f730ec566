/*
 * Splits a face source's list into pages of ten and shows each page as a MapFaceGridView inside a
 * ViewPager, with a circle indicator beneath. The constructor builds all pages at once from the
 * source's maps list, so faces added to that list later do not appear. Page height is the given
 * height minus 20 dp, split into two rows, and width is split into five columns; setSize repeats
 * this calculation for every page. Item clicks from any page pass through one internal listener,
 * which adds the source bean before calling the outside listener set with setOnMapFaceListener.
 */
package callara.client.android.petstar.ui.face.map;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MapFacePageView extends FrameLayout {
    
    private FaceSourceBean mFaceSourceBean;
    private int mItemWidth;
    private int mItemHeight;
    private MapFacePagerAdapter mMapFacePagerAdapter;
    private OnMapFaceListener mOnMapFaceListener;

    public MapFacePageView(Context context, FaceSourceBean faceSourceBean, int width, int height) {
        super(context);
        this.mFaceSourceBean = faceSourceBean;
        mItemWidth = width;
        // 20 dp is taken from the height, and the result is clamped at zero so a small height
        // cannot produce a negative item size.
        mItemHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mapfaces, this);
        List<FaceChildBean> faceDatas = new ArrayList<FaceChildBean>();
        // A copy is built so that the paging below reads a separate list from the one on the
        // source bean.
        faceDatas.addAll(mFaceSourceBean.maps);
        List<MapFaceGridView> gridviews = new ArrayList<MapFaceGridView>();
        // One page per 10 faces; the last page is padded with nulls
        for (int i = 0; i < faceDatas.size(); i += 10) {
            List<FaceChildBean> data = new ArrayList<FaceChildBean>();
            // Example: 23 faces give pages starting at 0, 10 and 20, and the last page holds faces
            // 20 to 22 followed by seven nulls.
            for (int j = 0; j < 10; j++) {
                int index = i + j;
                if (index < faceDatas.size()) {
                    data.add(faceDatas.get(index));
                } else {
                    data.add(null);
                }
            }
            // Field initializers run before this constructor body, so the internal click listener
            // is already set when it is handed to each page.
            gridviews.add(new MapFaceGridView(getContext(), mFaceSourceBean, data.toArray(new FaceChildBean[]{}), mOnMapFaceItemClickedListener));
            // toArray has already copied the entries into a new array, so clearing the list does
            // not empty the page just built.
            data.clear();
        }
        faceDatas.clear();
        mMapFacePagerAdapter = new MapFacePagerAdapter(gridviews);
        // Dividing by 5 and 2 matches the grid's five columns and two rows per page of ten.
        mMapFacePagerAdapter.setItemSize(mItemWidth / 5, mItemHeight / 2);
        ViewPager pager = (ViewPager) findViewById(R.id.face_pager);
        pager.setAdapter(mMapFacePagerAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setFillColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
        indicator.setPageColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        // One page, or none, sets a count of zero; two or more pages set the real page count.
        indicator.setCount(gridviews.size() > 1 ? gridviews.size() : 0);
        indicator.setViewPager(pager);
    }
    
    public void setSize(int width, int height) {
        mItemWidth = width;
        mItemHeight = Math.max(0, height - ScreenUtils.dp2px(getContext(), 20));
        if (mMapFacePagerAdapter != null) {
            // width and mItemWidth hold the same value here, so the result matches the
            // constructor's split.
            mMapFacePagerAdapter.setItemSize(width / 5, mItemHeight / 2);
        }
    }
    
    private MapFaceGridView.OnMapFaceItemClickedListener mOnMapFaceItemClickedListener = new MapFaceGridView.OnMapFaceItemClickedListener() {
        
        @Override
        public void onMapFaceItemClicked(FaceChildBean item) {
            // The outside listener can be set or replaced at any time, because every click reads
            // the field at the moment it happens.
            if (mOnMapFaceListener != null) {
                mOnMapFaceListener.onMapFaceClicked(mFaceSourceBean, item);
            }
        }
    };
    
    public void setOnMapFaceListener(OnMapFaceListener onMapFaceListener) {
        mOnMapFaceListener = onMapFaceListener;
    }

    private static class MapFacePagerAdapter extends PagerAdapter {
        
        private List<MapFaceGridView> gridviews;

        public MapFacePagerAdapter(List<MapFaceGridView> gridviews) {
            this.gridviews = gridviews;
        }
        
        /**
         * Pushes one cell size to every page, including pages the pager has not yet attached.
         */
        public void setItemSize(int itemWidth, int itemHeight) {
            if (gridviews != null) {
                for (MapFaceGridView gridView : gridviews) {
                    if (gridView != null) {
                        gridView.setItemSize(itemWidth, itemHeight);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return gridviews == null ? 0 : gridviews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the view and the key object are
            // compared by identity.
            return view == object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // getCount equals the number of pages, so a position is always below that size and the
            // modulo leaves it unchanged.
            int index = position % gridviews.size();
            container.removeView(gridviews.get(index));
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position % gridviews.size();
            container.addView(gridviews.get(index));
            return gridviews.get(index);
        }
    }

    public interface OnMapFaceListener {
        void onMapFaceClicked(FaceSourceBean faceSourceBean, FaceChildBean faceChildBean);
    }
}
