/*
 * Carries a DeliveryAddressBean and an isAdd flag, both stored as given by the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.DeliveryAddressBean;

public class EditAddressSuccessEvent {

    public DeliveryAddressBean bean;
    public boolean isAdd;

    public EditAddressSuccessEvent(DeliveryAddressBean bean, boolean isAdd) {
        this.bean = bean;
        this.isAdd = isAdd;
    }
}
