/*
 * Wraps one business record as a clusterable map point, exposing its coordinates and a small icon
 * URI for the marker image.
 */
package callara.client.android.petstar.ui.services.cityshop.cluster;

import android.net.Uri;

import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.UriUtils;

/**
 * 聚合元素
 */
public class ClusterItem {
    private BusinessInfoBean businessBean;

    public ClusterItem(BusinessInfoBean businessBean) {
        this.businessBean = businessBean;
    }

    /**
     * 获取聚合元素的纬度
     * @return
     */
    public double getLat() {
        return businessBean.getLat();
    }

    /**
     * 获取聚合元素的经度
     * @return
     */
    public double getLng() {
        return businessBean.getLng();
    }

    public Uri getIcon() {
        return getSmallIconUri(businessBean.icon);
    }


    /**
     * Builds the small-size picture URL for the path and parses it. If parsing yields null, it
     * falls back to a resource URI for the default shop drawable, so callers get that URI instead
     * of null.
     */
    public Uri getSmallIconUri(String path) {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(path));
        if (uri == null) {
            uri = UriUtils.newWithResourceId(R.drawable.ic_shop_fail_default);
        }
        return uri;
    }


    public BusinessInfoBean getData() {
        return businessBean;
    }

}
