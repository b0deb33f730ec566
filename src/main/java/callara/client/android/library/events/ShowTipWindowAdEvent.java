/*
 * Holds an AdBean together with an int adsType code; the constructor stores both exactly as
 * passed.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.AdBean;

public class ShowTipWindowAdEvent {

    public AdBean adBean;
    public int adsType;

    public ShowTipWindowAdEvent(AdBean adBean, int adsType) {
        this.adBean = adBean;
        this.adsType = adsType;
    }
}
