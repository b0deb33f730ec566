/*
 * Wraps one NewsCatesListBean in a public field set by the constructor; the field may hold null if
 * null is passed.
 */
package callara.client.android.petstar.ui.event;

import callara.client.android.library.http.bean.NewsCatesListBean;

public class NewsCatesUpdateEvent {

    public NewsCatesListBean newsCatesListBean;

    public NewsCatesUpdateEvent(NewsCatesListBean newsCatesListBean) {
        this.newsCatesListBean = newsCatesListBean;
    }
}
