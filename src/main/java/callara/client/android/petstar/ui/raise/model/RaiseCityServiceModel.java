/*
 * Epoxy item for the nearby city-service block. It shows one featured business with tag, activity
 * label and activity text, plus a horizontal list of service categories. When there are no
 * categories it shows a no-data view instead, chosen by whether a location was obtained. bind
 * fills the views through bindData, while update and updateSkin redraw the holder returned by
 * getHolder. Clicks go to four abstract callbacks. As a RaiseMainDecoration.Space, the item also
 * supplies its spacing and background colour for the list decoration.
 */
package callara.client.android.petstar.ui.raise.model;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessActivityBean;
import callara.client.android.library.bean.RaiseCityServiceCategoryBean;
import callara.client.android.library.bean.RaiseCityServiceListBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.decoration.HorizontalDecoration;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class RaiseCityServiceModel extends YCEpoxyModelWithHolder<RaiseCityServiceModel.CityServiceHolder>
        implements RaiseAdapter.RaiseListModel, RaiseMainDecoration.Space {

    public static final String TAG = "RaiseCityServiceModel";

    /**
     * Set once data has been bound to a holder. Later binds to that same holder leave the views as
     * they are and rely on update for new data.
     */
    private boolean mHasLoaded = false;

    /**
     * Last holder that received data, compared by identity in bind so that a different holder is
     * always filled.
     */
    private CityServiceHolder mLoadedHolder;

    /**
     * May be null. bindData treats null the same as an empty category list.
     */
    private RaiseCityServiceListBean mRaiseCityServiceListBean;

    /**
     * 是否已获取定位
     */
    private boolean mHasLocation;

    public RaiseCityServiceModel(RaiseCityServiceListBean raiseCityServiceListBean, boolean hasLocation) {
        mRaiseCityServiceListBean = raiseCityServiceListBean;
        mHasLocation = hasLocation;
    }

    /**
     * Stores the new data and redraws at once if a holder exists. Otherwise bindData clears
     * mHasLoaded, so the next bind fills the views.
     */
    public void update(RaiseCityServiceListBean raiseCityServiceListBean, boolean hasLocation) {
        mRaiseCityServiceListBean = raiseCityServiceListBean;
        mHasLocation = hasLocation;
        bindData(getHolder());
    }

    @Override
    protected CityServiceHolder createNewHolder() {
        return new CityServiceHolder();
    }

    @Override
    public void bind(CityServiceHolder holder) {
        super.bind(holder);
        // Data is bound only on the first bind to each holder, while the more listener below is set
        // on every bind.
        if (!mHasLoaded || mLoadedHolder != holder) {
            mHasLoaded = true;
            mLoadedHolder = holder;
            bindData(holder);
        }
        // Set on every bind, so the more button works even when the data step was skipped.
        holder.mMoreTv.setOnClickListener(onClickMoreListener);
    }

    private void bindData(CityServiceHolder holder) {
        // Clearing the flag makes the next bind load data, even for the holder recorded in
        // mLoadedHolder.
        if (holder == null) {
            mHasLoaded = false;
            return;
        }
        // The category list alone decides whether there is content. For example, a non-null
        // businessInfo with an empty category list still ends in the no-data view, which hides the
        // business row.
        if (mRaiseCityServiceListBean == null || mRaiseCityServiceListBean.nearCategoryList == null
                || mRaiseCityServiceListBean.nearCategoryList.isEmpty()) {
            setNoDataView(holder);
            return;
        }
        // Holders are reused, so the no-data view that an earlier bind may have shown is hidden
        // explicitly.
        holder.mNoDataView.setVisibility(View.GONE);
        setBusinessesView(holder);
        setCategoryView(holder);
    }

    /**
     * 设置商户视图
     */
    private void setBusinessesView(CityServiceHolder holder) {
        // A null businessInfo hides the whole business row while the categories still show.
        final BusinessInfoBean businessInfo = mRaiseCityServiceListBean.businessInfo;
        if (businessInfo != null) {
            holder.mBusinessesView.setVisibility(View.VISIBLE);
            holder.mNameTv.setText(businessInfo.name);
            holder.mNameTv.setTextColor(SkinManager.getInstance()
                    .getColor("skin_news_title_txt", R.color.skin_news_title_txt));
            holder.mTypeTv.setText(businessInfo.categoryDesc);
            holder.mDistanceTv.setText(LocationUtils.covertSelfDistance(businessInfo.distance));
            // The icon address passes through ImageDisplayer.getSS300PicUrl and is parsed to a Uri
            // for the Fresco view.
            holder.mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(businessInfo.icon)));
            // The listener captures this businessInfo, so a click reports the bean shown at the
            // last data bind.
            holder.mBusinessesView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickBusinesses(businessInfo);
                }
            });
            // Any flag value other than 1 or 2, including 0, hides the tag, so a reused holder
            // does not keep a tag from an earlier business.
            if (businessInfo.businessFlag == 1) {
                // 高质量商家标签
                holder.mTagTv.setVisibility(View.VISIBLE);
                holder.mTagTv.setText(PetStringUtil.getString(R.string.shop_high_quality_merchant));
                holder.mTagTv.setBackground(ContextCompat.getDrawable(BaseApplication.app,
                        R.drawable.raise_shop_tag_high_quality_bg));
            } else if (businessInfo.businessFlag == 2) {
                // 推荐商家标签
                holder.mTagTv.setVisibility(View.VISIBLE);
                holder.mTagTv.setText(PetStringUtil.getString(R.string.shop_recommend_merchant));
                holder.mTagTv.setBackground(ContextCompat.getDrawable(BaseApplication.app,
                        R.drawable.raise_shop_recommend_tag_bg));
            } else {
                holder.mTagTv.setVisibility(View.GONE);
            }
            final BusinessActivityBean activity = businessInfo.activity;
            // 活动
            if (activity != null) {
                holder.mLabelTv.setVisibility(View.VISIBLE);
                // activityFlag 1 to 3 picks the label text. Any other value hides only the label,
                // and the activity text row can still show.
                if (activity.activityFlag == 1) {
                    holder.mLabelTv.setText(PetStringUtil.getString(R.string.party_activity));
                } else if (activity.activityFlag == 2) {
                    holder.mLabelTv.setText(PetStringUtil.getString(R.string.mark));
                } else if (activity.activityFlag == 3) {
                    holder.mLabelTv.setText(PetStringUtil.getString(R.string.tag_new));
                } else {
                    holder.mLabelTv.setVisibility(View.GONE);
                }
                // Empty or null content hides the row and removes its listener, so the hidden row
                // cannot report an earlier activity.
                if (!TextUtils.isEmpty(activity.activityContent)) {
                    holder.mActivityTv.setText(activity.activityContent);
                    holder.mActivityView.setVisibility(View.VISIBLE);
                    holder.mActivityView.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            onClickActivity(activity);
                        }
                    });
                } else {
                    holder.mActivityView.setVisibility(View.GONE);
                    holder.mActivityView.setOnClickListener(null);
                }
            } else {
                holder.mLabelTv.setVisibility(View.GONE);
                holder.mActivityView.setVisibility(View.GONE);
                holder.mActivityView.setOnClickListener(null);
            }
        } else {
            holder.mBusinessesView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置类型视图
     */
    private void setCategoryView(CityServiceHolder holder) {
        final List<RaiseCityServiceCategoryBean> nearCategoryList = mRaiseCityServiceListBean.nearCategoryList;
        if (nearCategoryList != null && !nearCategoryList.isEmpty()) {
            holder.mRecyclerView.setVisibility(View.VISIBLE);
            // A new adapter is created on each data bind, holding the current category list.
            holder.mRecyclerView.setAdapter(new TypeAdapter(nearCategoryList));
        } else {
            holder.mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置无数据视图
     */
    private void setNoDataView(CityServiceHolder holder) {
        holder.mNoDataView.setVisibility(View.VISIBLE);
        holder.mBusinessesView.setVisibility(View.GONE);
        holder.mRecyclerView.setVisibility(View.GONE);
        // With a location, the no-data view shows the empty tips and opens "more" on click.
        // Without one, it shows the location-failure tips and is not clickable.
        if (mHasLocation) {
            holder.mNoDataIcon.setImageResource(R.drawable.raise_shop_no_data_icon);
            holder.mNoDataTv.setText(PetStringUtil.getString(R.string.raise_shop_no_data_tips));
            holder.mNoDataView.setOnClickListener(onClickMoreListener);
        } else {
            holder.mNoDataIcon.setImageResource(R.drawable.raise_shop_location_fail_icon);
            holder.mNoDataTv.setText(PetStringUtil.getString(R.string.raise_shop_location_fail_tips));
            holder.mNoDataView.setOnClickListener(null);
        }
    }

    /**
     * One listener instance, created with the object, is shared by the more button and the no-data
     * view, so both call onClickMore.
     */
    private OnNotFastClickListener onClickMoreListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickMore();
        }
    };

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_city_service_layout;
    }

    @Override
    public int[] spaceAndColor() {
        // Returns two values in order: a spacing of 12 dp converted to pixels, then the skin
        // background colour.
        return new int[] {
                ScreenUtils.dp2px(BaseApplication.app, 12),
                SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg)
        };
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * 更多点击
     */
    public abstract void onClickMore();

    /**
     * 点击商户
     */
    public abstract void onClickBusinesses(BusinessInfoBean businessInfoBean);

    /**
     * 点击活动
     */
    public abstract void onClickActivity(BusinessActivityBean businessActivityBean);

    /**
     * 点击类型
     */
    public abstract void onClickCategory(RaiseCityServiceCategoryBean category);

    /**
     * 皮肤配置修改后更新
     */
    public void updateSkin() {
        // Does nothing without a holder. Rerunning setBusinessesView reapplies the skin colour to
        // the business name, and notifyDataSetChanged reruns onUpdateViews, which reads the skin
        // colours again.
        CityServiceHolder holder = getHolder();
        if (holder != null) {
            if (mRaiseCityServiceListBean != null) {
                setBusinessesView(holder);
            }
            RecyclerView.Adapter adapter = holder.mRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Finds every view once per holder, so bindData only sets content and visibility.
     */
    class CityServiceHolder extends YCEpoxyHolder {
        private View mMoreTv;
        private View mBusinessesView;
        private FrescoImageView mIcon;
        private TextView mNameTv;
        private TextView mTypeTv;
        private TextView mDistanceTv;
        private TextView mLabelTv;
        private TextView mTagTv;
        private TextView mActivityTv;
        private View mActivityView;
        private RecyclerView mRecyclerView;
        private View mNoDataView;
        private TextView mNoDataTv;
        private ImageView mNoDataIcon;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mMoreTv = itemView.findViewById(R.id.more);
            mBusinessesView = itemView.findViewById(R.id.businesses_layout);
            mIcon = (FrescoImageView) itemView.findViewById(R.id.icon);
            mNameTv = (TextView) itemView.findViewById(R.id.name);
            mTypeTv = (TextView) itemView.findViewById(R.id.type);
            mDistanceTv = (TextView) itemView.findViewById(R.id.distance);
            mLabelTv = (TextView) itemView.findViewById(R.id.label);
            mTagTv = (TextView) itemView.findViewById(R.id.tag);
            mActivityTv = (TextView) itemView.findViewById(R.id.activity);
            mActivityView = itemView.findViewById(R.id.activity_layout);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // The decoration, layout manager and animator are set here rather than in bindData.
            // Repeated data binds therefore only swap the adapter and do not stack another 12 dp
            // decoration each time.
            mRecyclerView.addItemDecoration(new HorizontalDecoration(ScreenUtils.dp2px(BaseApplication.app, 12)));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setItemAnimator(null);
            mNoDataView = itemView.findViewById(R.id.no_data_layout);
            mNoDataTv = (TextView) itemView.findViewById(R.id.no_data_text);
            mNoDataIcon = (ImageView) itemView.findViewById(R.id.no_data_icon);
        }

    }

    /**
     * Adapter that builds one item per category bean, all from the same item layout.
     */
    private class TypeAdapter extends CommonRcvAdapter<RaiseCityServiceCategoryBean> {

        private TypeAdapter(List<RaiseCityServiceCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<RaiseCityServiceCategoryBean> onCreateItem(int viewType) {
            return new AdapterItem<RaiseCityServiceCategoryBean>() {
                private View rootLayout;
                private FrescoImageView icon;
                private TextView name;
                private TextView count;

                @Override
                public int getLayoutResId() {
                    return R.layout.raise_city_service_model_recycler_item_view;
                }

                @Override
                public void onBindViews(View view) {
                    super.onBindViews(view);
                    rootLayout = view.findViewById(R.id.root_layout);
                    icon = (FrescoImageView) view.findViewById(R.id.icon);
                    name = (TextView) view.findViewById(R.id.name);
                    count = (TextView) view.findViewById(R.id.count);
                }

                @Override
                public void onUpdateViews(final RaiseCityServiceCategoryBean model, int position) {
                    super.onUpdateViews(model, position);
                    name.setText(model.name);
                    name.setTextColor(SkinManager.getInstance()
                            .getColor("skin_moments_main_txt", R.color.skin_moments_main_txt));
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.icon)));
                    // The count text comes from formatting the near_store_num string resource with
                    // the bean's num.
                    count.setText(String.format(PetStringUtil.getString(R.string.near_store_num), model.num));
                    count.setTextColor(SkinManager.getInstance()
                            .getColor("skin_moments_content", R.color.skin_moments_content));
                    // Category clicks are handled only by this root-layout listener, since
                    // onClickItem and onLongClickItem below are empty.
                    rootLayout.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            onClickCategory(model);
                        }
                    });
                }

                @Override
                public void onClickItem(RaiseCityServiceCategoryBean model, int position) {

                }

                @Override
                public void onLongClickItem(RaiseCityServiceCategoryBean model, int position) {

                }
            };
        }
    }

}
