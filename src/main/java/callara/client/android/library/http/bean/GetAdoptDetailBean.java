/*
 * Wraps adoption details with a collect flag coded 1 for collected and 2 otherwise; only a stored
 * 1 reads as collected.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdoptDetailBean;

public class GetAdoptDetailBean {
    public AdoptDetailBean adoptInfo;
    /**
     * 1：已收藏 2：未收藏
     */
    private int isCollect;

    public boolean isCollect() {
        return isCollect == 1;
    }

    public void setCollect(boolean isCollect) {
        this.isCollect = isCollect ? 1 : 2;
    }
}
