/*
 * Renders a card in the raise list with an ads strip, search, publish and more actions, and a
 * paged list of help entries, four to a page. bind reads the current RaiseHelpListBean, feeds its
 * helps to the holder's MyPagerAdapter and its ads to the AdsView, and shows the no-data view when
 * there are no helps. Every tap is forwarded to an abstract callback that a concrete subclass
 * supplies. The holder builds the pager adapter, indicator colours and click listeners once, while
 * each bind only pushes new data into them.
 */
package callara.client.android.petstar.ui.raise.model;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.RaiseHelpBean;
import callara.client.android.library.bean.RaiseHelpListBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class RaiseHelpModel extends YCEpoxyModelWithHolder<RaiseHelpModel.InnerHolder> implements IYCModel<RaiseHelpListBean>, RaiseAdapter.RaiseListModel, RaiseMainDecoration.Space {
    public static final String TAG = "RaiseHelpModel";

    /**
     * Package-private and replaced by update; bind reads it afresh each time, so new data appears
     * only after update is followed by another bind.
     */
    RaiseHelpListBean mHelpListBean;

    public RaiseHelpModel(RaiseHelpListBean helpListBean) {
        this.mHelpListBean = helpListBean;
    }

    public void update(RaiseHelpListBean helpListBean) {
        this.mHelpListBean = helpListBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public RaiseHelpListBean getData() {
        return mHelpListBean;
    }

    /**
     * These five abstract callbacks are how a subclass reacts to taps; this class only decides
     * when each one fires and with which argument.
     */
    public abstract void onClickAdView(AdBean adBean);

    public abstract void onClickSearch();

    public abstract void onClickPublish();

    public abstract void onClickHelp(long id);

    public abstract void onClickMore();

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A null bean, null helps or an empty helps list all show the no-data view; the pager
        // adapter is not given new data then, so it keeps whatever pages it held before.
        if (mHelpListBean == null || mHelpListBean.helps == null || mHelpListBean.helps.isEmpty()) {
            holder.mHelpNoDataView.setVisibility(View.VISIBLE);
        } else {
            holder.mPagerAdapter.setData(mHelpListBean.helps);
            holder.mHelpNoDataView.setVisibility(View.GONE);
            holder.mCirclePageIndicator.setViewPager(holder.mViewPager);
            // The count is read after setData, so it matches the pages just built; for example, 10
            // helps give 3 pages and a count of 3.
            holder.mCirclePageIndicator.setCount(holder.mPagerAdapter.getCount());
        }
        // Ads are bound only when a bean exists; with a null bean the ads view keeps its earlier
        // content.
        if (mHelpListBean != null) {
            holder.mAdsView.bindData(mHelpListBean.ads, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    onClickAdView(adBean);
                }
            });
        }
    }

    /**
     * An inner, non-static class, so the click listeners it sets call the abstract methods of the
     * model instance whose createNewHolder built it.
     */
    class InnerHolder extends YCEpoxyHolder {

        private AdsView mAdsView;
        private TextView mMoreView;
        private View mSearchView;
        private View mPublishView;
        private ViewPager mViewPager;
        private CirclePageIndicator mCirclePageIndicator;
        private MyPagerAdapter mPagerAdapter;
        private View mHelpNoDataView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);

            mAdsView = (AdsView) view.findViewById(R.id.ad_view);
            mMoreView = (TextView) view.findViewById(R.id.more);
            mSearchView = view.findViewById(R.id.search);
            mPublishView = view.findViewById(R.id.publish);
            mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
            mCirclePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
            // One adapter per holder, attached once here; later binds only replace its pages
            // through setData.
            mPagerAdapter = new MyPagerAdapter();
            mViewPager.setAdapter(mPagerAdapter);
            mCirclePageIndicator.setFillColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mCirclePageIndicator.setPageColor(ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7));
            mHelpNoDataView = view.findViewById(R.id.help_list_layout);
            mSearchView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickSearch();
                }
            });
            mPublishView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickPublish();
                }
            });
            mMoreView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickMore();
                }
            });
        }
    }

    /**
     * An inner class of the model, so the pages it inflates send taps through that model's setView
     * and onClickHelp.
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Each inner list is one page of up to four helps, kept in their original order.
         */
        private List<List<RaiseHelpBean>> mDataList = new ArrayList<>();

        // Splits the list into pages of four items each
        public void setData(List<RaiseHelpBean> data) {
            mDataList.clear();
            if (data != null) {
                List<RaiseHelpBean> datas = null;
                // Worked example: 10 helps make a page of indices 0-3 and one of 4-7, each closed
                // when indexInPage reaches 3, then a page of 8-9, closed because index 9 is the
                // last; an empty list adds no page.
                for (int index = 0; index < data.size(); index++) {
                    int indexInPage = index % 4;
                    if (indexInPage == 0) {
                        datas = new ArrayList<>();
                    }
                    if (datas != null) {
                        datas.add(data.get(index));
                        if (indexInPage == 3 || index == data.size() - 1) {
                            mDataList.add(datas);
                        }
                    }
                }
            }
            // Runs on every path, including null data, so the pager re-queries getItemPosition and
            // drops its old pages.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.raise_help_pager_item, container, false);
            View titleLayout1 = view.findViewById(R.id.title_layout1);
            View titleLayout2 = view.findViewById(R.id.title_layout2);
            View titleLayout3 = view.findViewById(R.id.title_layout3);
            View titleLayout4 = view.findViewById(R.id.title_layout4);

            TextView title1 = (TextView) view.findViewById(R.id.title1);
            TextView title2 = (TextView) view.findViewById(R.id.title2);
            TextView title3 = (TextView) view.findViewById(R.id.title3);
            TextView title4 = (TextView) view.findViewById(R.id.title4);
            // Each title's width is capped at the screen width less 80 dp converted to pixels.
            title1.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 80.0F));
            title2.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 80.0F));
            title3.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 80.0F));
            title4.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 80.0F));
            List<RaiseHelpBean> raiseHelpBeans = mDataList.get(position);
            // Only as many slots as the page holds are filled; on a short last page the remaining
            // title layouts keep their freshly inflated state.
            if (raiseHelpBeans != null) {
                if (raiseHelpBeans.size() > 0) {
                    setView(raiseHelpBeans.get(0), titleLayout1, title1);
                }
                if (raiseHelpBeans.size() > 1) {
                    setView(raiseHelpBeans.get(1), titleLayout2, title2);
                }
                if (raiseHelpBeans.size() > 2) {
                    setView(raiseHelpBeans.get(2), titleLayout3, title3);
                }
                if (raiseHelpBeans.size() > 3) {
                    setView(raiseHelpBeans.get(3), titleLayout4, title4);
                }
            }
            // The view must be added to the container here, and destroyItem removes this same
            // object.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container,
                                int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt after the data changes.
            return POSITION_NONE;
        }


    }

    /**
     * Binds one help to one slot: a tap on the slot passes that help's id to onClickHelp, and the
     * title gets the help's text and a drawable for its type.
     */
    private void setView(final RaiseHelpBean raiseHelpBean, View view, TextView title) {
        view.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickHelp(raiseHelpBean.id);
            }
        });
        title.setText(raiseHelpBean.title);
        setType(title, raiseHelpBean.type);
    }

    // Help type: 1 medical, 2 maintain, 3 train, 4 multiple
    private void setType(TextView title, int type) {
        // Any type other than the four handled here clears every compound drawable, so the title
        // shows plain text.
        if (type == 1) {
            title.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_medical), null);
        } else if (type == 2) {
            title.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_maintain), null);
        } else if (type == 3) {
            title.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_train), null);
        } else if (type == 4) {
            title.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_multiple), null);
        } else {
            title.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public int[] spaceAndColor() {
        // Index 0 holds the spacing, 12 dp in pixels, and index 1 the colour that SkinManager
        // returns for the skin_bg key, given R.color.skin_bg as well.
        return new int[]{ScreenUtils.dp2px(BaseApplication.app, 12.0F), SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg)};
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_help_layout;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean needPayload() {
        return false;
    }
}
