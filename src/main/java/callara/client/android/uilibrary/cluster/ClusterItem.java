package callara.client.android.uilibrary.cluster;

import android.net.Uri;

import callara.client.android.library.bean.WalkBean;

/**
 * One walk on the map: its position and the walker's avatar as the marker icon.
 */
public class ClusterItem {

    private final WalkBean walkBean;

    public ClusterItem(WalkBean walkBean) {
        this.walkBean = walkBean;
    }

    public Uri getIcon() {
        return walkBean.user != null && walkBean.user.getSmallIconUri() != null ? walkBean.user.getSmallIconUri() : Uri.EMPTY;
    }

    public WalkBean getData() {
        return walkBean;
    }
}
