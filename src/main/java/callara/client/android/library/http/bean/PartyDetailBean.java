package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.PartyCardCommonBean;

import java.util.List;

public class PartyDetailBean extends PartyCardCommonBean {
    public String content;
    public String body;
    public List<AdBean> banners;

    /**
     * True once the user has supported one of the items.
     */
    public boolean isSupported() {
        return supported > 0;
    }
}
