/*
 * Builds a feed row for ads in one of two styles chosen by the constructor: a single ad as a
 * tappable image banner, or a list of ads as up to two text lines with optional icons. bind hides
 * the whole row when there are no ads; otherwise it shows only the views for the chosen style,
 * sets the separators and makes the row visible again. Taps hand the tapped AdsBean to the
 * abstract onClickItem for the subclass to handle.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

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

public abstract class MomentAdModel extends YCEpoxyModelWithHolder<MomentAdModel.MomentAdHolder> {

    private boolean mIsTop;
    private List<AdsBean> adsBean;
    private int styleType;//2表示图片广告，3表示文字广告

    /**
     * Wraps the single ad in a new list so that bind reads it as entry 0, the same as in the text
     * style.
     */
    public MomentAdModel(AdsBean adBean, boolean isTop) {
        adsBean = new ArrayList<>();
        adsBean.add(adBean);
        mIsTop = isTop;
        styleType = 2;
    }

    /**
     * Keeps the given list as it is; bind later reads its first one or two entries.
     */
    public MomentAdModel(List<AdsBean> adsBeans, boolean isTop) {
        adsBean = adsBeans;
        mIsTop = isTop;
        styleType = 3;
    }

    @Override
    protected MomentAdHolder createNewHolder() {
        return new MomentAdHolder();
    }

    @Override
    public void bind(MomentAdHolder holder) {
        super.bind(holder);
        // A null or empty list hides the item view and skips all other setup, including the
        // separators.
        if (adsBean == null || adsBean.isEmpty()) {
            holder.getItemView().setVisibility(View.GONE);
            return;
        }
        // Image style shows only the image view, loaded from the first ad's icon through the WebP
        // URL helper.
        if (styleType == 2) {
            holder.adImageView.setVisibility(View.VISIBLE);
            holder.adTextLayout.setVisibility(View.GONE);
            holder.background.setVisibility(View.GONE);
            final AdsBean adBean = adsBean.get(0);
            holder.adImageView.setGifImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.icon)));
            // The listener captures the ad read here, so a tap reports the ad that was shown at
            // bind time.
            holder.adImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onClickItem(adBean);
                }
            });
        } else if (styleType == 3) {
            holder.adImageView.setVisibility(View.GONE);
            holder.adTextLayout.setVisibility(View.VISIBLE);
            // With two or more ads, both text rows are shown and the background is hidden; entries
            // after the second are not displayed, so three ads show the titles of entries 0 and 1.
            if (adsBean.size() >= 2) {
                holder.background.setVisibility(View.GONE);
                holder.adText2Layout.setVisibility(View.VISIBLE);
                // Text icons are parsed straight from the icon field, without the URL helper used
                // by the image style; an empty icon hides its view, so that line shows only the
                // title.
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
                // With exactly one ad, the background appears and the second row is hidden.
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
            // The first text row reports entry 0 and the second row reports entry 1.
            holder.adTextLayout.setOnClickListener(new OnNotFastClickListener() {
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
        // The top separator is hidden for the top row and shown otherwise; both separators take
        // the skin background color.
        holder.topLine.setVisibility(mIsTop ? View.GONE : View.VISIBLE);
        holder.topLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
        holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
        // Shows the row again in case an earlier bind of this holder with no ads hid it.
        holder.getItemView().setVisibility(View.VISIBLE);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_homepage_ads_item;
    }

    class MomentAdHolder extends YCEpoxyHolder {
        private FrescoImageView adImageView;
        private View adTextLayout;
        private View adText2Layout;
        private TextView adText1;
        private TextView adText2;
        private FrescoImageView adTextIcon1;
        private FrescoImageView adTextIcon2;
        private View topLine;
        private View bottomLine;
        private ImageView background;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            adImageView = (FrescoImageView) itemView.findViewById(R.id.img_ad);
            // Sets the image ad's aspect ratio to 2.6 once per holder.
            adImageView.setAspectRatio(2.6f);
            adTextLayout = itemView.findViewById(R.id.text_ad);
            adText2Layout = itemView.findViewById(R.id.text_ad_2);
            adTextIcon1 = (FrescoImageView) itemView.findViewById(R.id.text_ad_icon_1);
            adTextIcon2 = (FrescoImageView) itemView.findViewById(R.id.text_ad_icon_2);
            adText1 = (TextView) itemView.findViewById(R.id.text_ad_txt_1);
            adText2 = (TextView) itemView.findViewById(R.id.text_ad_txt_2);
            background = itemView.findViewById(R.id.background);
        }
    }

    public abstract void onClickItem(AdsBean adsBean);
}
