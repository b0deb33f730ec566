/*
 * Epoxy model that shows a mall section's scenes as a horizontal SimpleListView of goods, each
 * with title, square image, price and a stock flag. bind hides the row for a null bean, and
 * otherwise fills the spacer and optional title view, then gives the list a new
 * HorizontalListAdapter over the bean's scenes. Item taps reach onClickGoodsItem with the tapped
 * MallScenes and its position, through a listener shared by all binds. The static accuracy helper
 * turns prices stored in hundredths into display strings for the items.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.view.MallItemTitleView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class MallListImageModel extends YCEpoxyModelWithHolder<MallListImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;
    private int mSpeNum = -1;
    private String mLineColor;
    /**
     * The clicked object is cast to MallScenes, so the list adapter must hold only MallScenes
     * items.
     */
    private SimpleListView.OnItemClickListener mOnItemClickListener = new SimpleListView.OnItemClickListener(){
        @Override
        public void onItemClick(Object obj, View view, int position) {
            onClickGoodsItem((MallScenes) obj, position);
        }
    };

    public MallListImageModel(MallScenesBean bean) {
        mMallScenesBean = bean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_horizontal_listview;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // Returning here keeps the spacer, title and list code from reading a null bean.
        if(mMallScenesBean == null){
            holder.mRootView.setVisibility(View.GONE);
            return;
        }else{
            holder.mRootView.setVisibility(View.VISIBLE);
        }
        setSpacingView(holder);
        setTitleView(holder);
        setData(holder);
    }

    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams params = holder.mSpeView.getLayoutParams();
        params.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(params);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    private void setTitleView(InnerHolder holder) {
        // Types 1 and 2 get a title view at index 1 of mRootLayout, created once per holder. Other
        // types remove one left from an earlier bind.
        if(mMallScenesBean.type == 1 || mMallScenesBean.type == 2){
            if(holder.mMallItemTitleView == null){
                holder.mMallItemTitleView = new MallItemTitleView(getCurrentActivity());
                holder.mRootLayout.addView(holder.mMallItemTitleView, 1);
            }
            holder.mMallItemTitleView.bindData(getCurrentActivity(), mMallScenesBean);
        }else{
            if(holder.mMallItemTitleView != null){
                holder.mRootLayout.removeViewAt(1);
                holder.mMallItemTitleView = null;
            }
        }
    }

    private void setData(InnerHolder holder) {
        List<MallScenes> scenesList = mMallScenesBean.scenes;
        // With no scenes the list gets an empty adapter and the method returns early.
        if (scenesList == null || scenesList.isEmpty()) {
            // The empty adapter replaces items left from a previous bind. A click listener set on
            // that earlier bind stays attached.
            holder.mSimpleListView.setAdapter(new HorizontalListAdapter(new ArrayList<MallScenes>()));
            return;
        }
        mLineColor = mMallScenesBean.color;
        // A new adapter wrapping the bean's own list is built on every bind, rather than the
        // existing adapter being updated.
        holder.mSimpleListView.setAdapter(new HorizontalListAdapter(scenesList));
        holder.mSimpleListView.setOnItemClickListener(mOnItemClickListener);
    }


    public abstract void onClickGoodsItem(MallScenes bean, int position);

    public abstract Activity getCurrentActivity();

    class InnerHolder extends YCEpoxyHolder {
        private View mRootView;
        private View mSpeView;
        private LinearLayout mRootLayout;
        private MallItemTitleView mMallItemTitleView;
        private SimpleListView mSimpleListView;

        @Override
        protected void bindView(View rootView) {
            super.bindView(rootView);
            mRootView = rootView;
            mSpeView = rootView.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
            mSimpleListView = (SimpleListView) rootView.findViewById(R.id.horizontal_list);
        }
    }

    /**
     * Wraps a scene list for SimpleListView. Each created AdapterItem keeps its own view
     * references, found once in onBindViews and refilled in onUpdateViews.
     */
    private class HorizontalListAdapter extends CommonAdapter<MallScenes> {

        protected HorizontalListAdapter(List<MallScenes> list) {
            super(list);
        }

        @Override
        public AdapterItem<MallScenes> onCreateItem(int type) {
            return new AdapterItem<MallScenes>() {
                private FrescoImageView icon;
                private ImageView flagLootAll;
                public TextView name;
                public TextView priceFlag;
                public TextView price;
                public TextView oriPrice;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);

                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    price = (TextView) root.findViewById(R.id.price);
                    oriPrice = (TextView) root.findViewById(R.id.oriPrice);
                    priceFlag = (TextView) root.findViewById(R.id.price_flag);
                    flagLootAll = (ImageView) root.findViewById(R.id.flag_loot_all);
                }

                @Override
                public void onUpdateViews(MallScenes model, int position) {
                    super.onUpdateViews(model, position);
                    // A null scene leaves the item showing whatever it was last bound to.
                    if (model == null) return;
                    name.setText(model.title);
                    // Icons are square. The WebP URL is shown and also registered through the
                    // enclosing model's addReleaseImageUrl.
                    icon.setAspectRatio(1f);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.icon)));
                    addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(model.icon));
                    // buyType 1 is a cash price. It is shown in red with price_flag visible, any
                    // compound drawable removed, and at most one decimal after dividing by 100, so
                    // 1990 shows as 19.9. Any buyType other than 1 or 2 leaves the price views as
                    // an earlier bind set them.
                    if(model.buyType == 1) {
                        price.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
                        price.setText(accuracy(model.price, 1));
                        priceFlag.setVisibility(View.VISIBLE);
                        ViewUtils.clearCompoundDrawable(price);
                        // A positive original price is rounded to whole units, so 2990 gives 30,
                        // then formatted with rmb_num and struck through. setFlags replaces the
                        // paint's other flags with strike-through and anti-alias.
                        if(model.oriPrice > 0){
                            oriPrice.setText(String.format(PetStringUtil.getString(R.string.rmb_num), accuracy(model.oriPrice, 0)));
                            oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
                        }else{
                            oriPrice.setText("");
                        }
                    }else if(model.buyType == 2){
                        priceFlag.setVisibility(View.GONE);
                        price.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffa634));
                        price.setText(""+model.coin);
                        ViewUtils.setLeftDrawable(price, R.drawable.gold_mall);
                        oriPrice.setText("");
                    }
                    // A stock of zero or less shows flagLootAll, and any positive stock hides it.
                    flagLootAll.setVisibility(model.stock <= 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.mall_index_horizontal_listview_item;
                }

                @Override
                public void onLongClickItem(MallScenes model, int position) {

                }

                @Override
                public void onClickItem(MallScenes model, int position) {

                }
            };
        }
    }

    /**
     * Treats num as hundredths, divides by 100 and formats it with the default locale's number
     * format, keeping at most count fraction digits with half-up rounding. Trailing zeros are
     * dropped. For example, (1234, 0) gives "12" and (1990, 1) gives "19.9". Grouping follows the
     * locale, so (123456, 1) gives "1,234.6" where the comma groups thousands.
     */
    public static String accuracy(double num, int count) {
        // Zero and negative amounts return "0" without formatting, whatever count is.
        if(num<=0){
            return "0";
        }
        num = num/100.0;
        try {
            // 格式化数数
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            df.setMaximumFractionDigits(count);// 设置保留位数
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Reached only when the format step throws the caught NumberFormatException.
        return "";
    }
}
