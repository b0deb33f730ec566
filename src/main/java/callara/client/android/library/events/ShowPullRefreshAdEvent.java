/*
 * Wraps one AdBean reference, stored by the constructor without any null check.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.AdBean;

public class ShowPullRefreshAdEvent {

    public AdBean adBean;

    public ShowPullRefreshAdEvent(AdBean adBean) {
        this.adBean = adBean;
    }
}
