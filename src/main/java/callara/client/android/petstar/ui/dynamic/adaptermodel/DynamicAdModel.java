/*
 * Builds a list item that shows ads in one of two styles, chosen by which constructor was used:
 * one ad gives a banner image, and a list gives one or two text rows with optional icons. bind
 * reads the list held by the model and fills the views that AdsHolder looked up in bindView. It
 * sends every tap to the abstract onClickItem, so the subclass decides what tapping an ad does. A
 * page type flag combined with the head flag decides whether the top divider shows, and a null or
 * empty list hides the whole item.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.AdsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicAdModel extends YCEpoxyModelWithHolder<DynamicAdModel.AdsHolder> {

    /**
     * Ads to show. The single-ad constructor wraps its argument in a new one-element list, while
     * the list constructor keeps the caller's list reference, so the caller's later changes to it
     * are seen on the next bind.
     */
    private List<AdsBean> adsBean;

    /**
     * Page kinds stored in mType; in bind they only decide how mIsTop maps to the top divider's
     * visibility.
     */
    public static final int TYPE_CHOICE = 1;
    public static final int TYPE_DYNAMIC = 2;

    private int mType;

    /**
     * Single-ad form: styleType 2 makes bind show one banner image taken from this ad.
     */
    public DynamicAdModel(AdsBean adsBean, boolean isTop, int type) {
        this.adsBean = new ArrayList<>();
        this.adsBean.add(adsBean);
        this.mIsTop = isTop;
        this.mType = type;
        styleType = 2;
    }

    /**
     * Multi-ad form: styleType 3 makes bind show text rows. With two or more ads only the first
     * two are used; with one ad the second row is hidden and the background image is shown.
     */
    public DynamicAdModel(List<AdsBean> adsBean, boolean isTop, int type) {
        this.adsBean = adsBean;
        this.mIsTop = isTop;
        this.mType = type;
        styleType = 3;
    }

    /**
     * Read together with mType to decide whether the top divider is visible.
     */
    private boolean mIsTop;//在头部显示

    /**
     * Set only by the constructors: 2 selects the banner layout and 3 selects the text rows.
     */
    private int styleType;

    /**
     * Receives the tapped ad from every click listener set in bind.
     */
    public abstract void onClickItem(AdsBean adsBean);

    @Override
    protected AdsHolder createNewHolder() {
        return new AdsHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_homepage_ads_item;
    }

    @Override
    public void bind(AdsHolder holder) {
        super.bind(holder);
        // The item view is set visible again at the end of this branch because a holder hidden for
        // an empty list can later be bound to a model that has ads.
        if (adsBean != null && !adsBean.isEmpty()) {
            if (styleType == 2) {
                holder.adImageView.setVisibility(View.VISIBLE);
                holder.adTextLayout.setVisibility(View.GONE);
                holder.background.setVisibility(View.GONE);
                // Only the first ad is used. Its icon goes through the WebP URL helper before
                // parsing, while the text-row icons are parsed as given.
                AdsBean  adBean = adsBean.get(0);
                holder.adImageView.setGifImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.icon)));
                holder.adImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        onClickItem(adBean);
                    }
                });
            } else if (styleType == 3) {
                holder.adImageView.setVisibility(View.GONE);
                holder.adTextLayout.setVisibility(View.VISIBLE);

                // Two or more ads fill both text rows; any ads after the second are ignored.
                if (adsBean.size() >= 2) {
                    holder.background.setVisibility(View.GONE);
                    holder.adText2Layout.setVisibility(View.VISIBLE);
                    // Empty icon text hides the icon view instead of loading it, so a reused
                    // holder never shows an icon left from an earlier ad.
                    if (!TextUtils.isEmpty(adsBean.get(0).icon)) {
                        holder.adTextIcon1.setGifImageURI(UriUtils.parseUri(adsBean.get(0).icon));
                        holder.adTextIcon1.setVisibility(View.VISIBLE);
                    } else {
                        holder.adTextIcon1.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(adsBean.get(1).icon)) {
                        holder.adTextIcon2.setGifImageURI(UriUtils.parseUri(adsBean.get(1).icon));
                        holder.adTextIcon2.setVisibility(View.VISIBLE);
                    } else {
                        holder.adTextIcon2.setVisibility(View.GONE);
                    }

                    holder.adText1.setText(adsBean.get(0).title);
                    holder.adText2.setText(adsBean.get(1).title);
                } else {
                    holder.background.setVisibility(View.VISIBLE);
                    holder.adText2Layout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(adsBean.get(0).icon)) {
                        holder.adTextIcon1.setGifImageURI(UriUtils.parseUri(adsBean.get(0).icon));
                        holder.adTextIcon1.setVisibility(View.VISIBLE);
                    } else {
                        holder.adTextIcon1.setVisibility(View.GONE);
                    }
                    holder.adText1.setText(adsBean.get(0).title);
                }

                // The row listeners look up their ad by index in the list at tap time, unlike the
                // banner listener, which captures its ad when bind runs.
                holder.adText1Layout.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        onClickItem(adsBean.get(0));
                    }
                });
                holder.adText2Layout.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        onClickItem(adsBean.get(1));
                    }
                });
            }

            // Choice pages show the top divider only on the head item, and dynamic pages show it
            // on every item except the head; any other type hides it. For example, mType 2 with
            // mIsTop false shows it.
            if (mType == TYPE_CHOICE) {
                holder.topLine.setVisibility(mIsTop ? View.VISIBLE : View.GONE);
            } else if (mType == TYPE_DYNAMIC) {
                holder.topLine.setVisibility(mIsTop ? View.GONE : View.VISIBLE);
            } else {
                holder.topLine.setVisibility(View.GONE);
            }

            // Both dividers take the color SkinManager returns for key "skin_bg" together with
            // resource R.color.skin_bg, and this is reapplied on each bind.
            holder.topLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
            holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
            holder.getItemView().setVisibility(View.VISIBLE);
        } else {
            holder.getItemView().setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views of moment_homepage_ads_item, looked up once in bindView and reused by every
     * bind.
     */
    class AdsHolder extends YCEpoxyHolder {
        private FrescoImageView adImageView;
        private TextView adText1;
        private TextView adText2;
        private FrescoImageView adTextIcon1;
        private FrescoImageView adTextIcon2;
        private View adText1Layout;
        private View adText2Layout;
        private View adTextLayout;
        private View topLine;
        private View bottomLine;
        private ImageView background;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            adImageView = (FrescoImageView) itemView.findViewById(R.id.img_ad);
            // Fixes the banner at 2.6 times as wide as it is tall; for example, a 1040 px wide
            // banner is 400 px tall.
            adImageView.setAspectRatio(2.6f);
            adTextLayout = itemView.findViewById(R.id.text_ad);
            adText1Layout = itemView.findViewById(R.id.text_ad_1);
            adText2Layout = itemView.findViewById(R.id.text_ad_2);
            adTextIcon1 = (FrescoImageView) itemView.findViewById(R.id.text_ad_icon_1);
            adTextIcon2 = (FrescoImageView) itemView.findViewById(R.id.text_ad_icon_2);
            adText1 = (TextView) itemView.findViewById(R.id.text_ad_txt_1);
            adText2 = (TextView) itemView.findViewById(R.id.text_ad_txt_2);
            background = (ImageView) itemView.findViewById(R.id.background);
        }
    }
}
