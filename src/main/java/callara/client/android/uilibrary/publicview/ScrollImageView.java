/*
 * An auto-scrolling pager showing one FrescoImageView per url, with an inner adapter that reads
 * the shared url list. bindData replaces the list, makes the adapter rebuild every page and jumps
 * to the first page without animation. startViewpagerScroll and stopViewpagerScroll pass to the
 * base pager's auto-scroll. A tap on a page reports all urls as an array together with that page's
 * index.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * Pictures paged sideways and turned automatically; a tap reports all the urls and the index.
 */
public class ScrollImageView extends AutoScrollViewPager {

    /**
     * This view keeps its own copy; bindData copies the caller's urls in, and null leaves the list
     * empty.
     */
    private final List<String> mImageUrls = new ArrayList<String>();
    private OnClickItemListener mOnClickItemListener;

    public interface OnClickItemListener {
        void onClickItem(String[] imageUrls, int index);
    }

    public ScrollImageView(Context context) {
        this(context, null);
    }

    public ScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new ImagesAdapter());
    }

    public void bindData(List<String> imageUrls) {
        mImageUrls.clear();
        if (imageUrls != null) {
            mImageUrls.addAll(imageUrls);
        }
        // The adapter answers POSITION_NONE for every page, so this notify drops all existing
        // pages and builds new ones for the new urls.
        getAdapter().notifyDataSetChanged();
        setCurrentItem(0, false);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mOnClickItemListener = listener;
    }

    public void startViewpagerScroll() {
        startAutoScroll();
    }

    public void stopViewpagerScroll() {
        stopAutoScroll();
    }

    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FrescoImageView imageView = new FrescoImageView(container.getContext());
            imageView.setImageURI(Uri.parse(mImageUrls.get(position)));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickItemListener != null) {
                        // Each tap builds a fresh array, so the listener can keep or change it
                        // without touching mImageUrls.
                        mOnClickItemListener.onClickItem(mImageUrls.toArray(new String[0]), position);
                    }
                }
            });
            // The page fills the pager. destroyItem removes this same view later, and
            // isViewFromObject matches pages to views by identity.
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
