/*
 * Carries a business record for display. Coordinates arrive as integers scaled by a million, the
 * collect and advertiser flags are integer codes read through boolean helpers, and getContent
 * prefers the HTML introduction.
 */
package callara.client.android.library.http.bean;

import android.text.TextUtils;

import callara.client.android.library.bean.BusinessActivityBean;
import callara.client.android.library.bean.ProfessionalBean;

import java.io.Serializable;
import java.util.List;

public class BusinessInfoBean implements Serializable {
    private static final long serialVersionUID = 4118688900189576462L;

    public long id;
    public int distance = -1;
    public String name;
    public String icon;
    public long lat;
    public long lng;
    public String address;
    public String tel;
    public String openTime;
    public String introduce;
    public String htmlIntro;
    public String businessCircle;
    public String categoryDesc;
    public BusinessActivityBean activity;
    public List<String> images;
    public List<ProfessionalBean> professionalList;

    /**
     * 是否收藏; 1:收藏 2:未收藏
     */
    public int isCollect;

    /**
     * 是否高广告商家 ; 1:是 0:否
     */
    public int businessFlag;

    public boolean isCollect() {
        return isCollect == 1;
    }

    public void toggleCollect() {
        if (isCollect()) {
            setCollect(false);
        } else {
            setCollect(true);
        }
    }

    /**
     * Writes 1 or 0. isCollect() tests only for 1, so 0 or any other code reads as not collected,
     * and toggleCollect flips based on that reading.
     */
    public void setCollect(boolean isCollect) {
        if (isCollect) {
            this.isCollect = 1;
        } else {
            this.isCollect = 0;
        }
    }

    /**
     * Divides by a float literal, so the quotient is computed in float before widening to double;
     * 31230416 gives roughly 31.23.
     */
    public double getLat() {
        return ((lat) / 1e6f);
    }

    public double getLng() {
        return ((lng) / 1e6f);
    }

    public boolean isHighBusiness() {
        return businessFlag == 1;
    }

    /**
     * A null or empty htmlIntro falls back to introduce, which is returned as is.
     */
    public String getContent() {
        if (!TextUtils.isEmpty(htmlIntro)) {
            return htmlIntro;
        }
        return introduce;
    }
}
