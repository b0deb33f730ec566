/*
 * Carries one DynamicBean, stored as the instance passed in.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.DynamicBean;

public class DynamicInfoChangeEvent {

    public DynamicBean dynamic;

    public DynamicInfoChangeEvent(DynamicBean dynamic) {
        this.dynamic = dynamic;
    }
}
