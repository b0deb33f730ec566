/*
 * Wraps one DeliveryAddressBean, passed in through the constructor and exposed as a public field.
 */
package callara.client.android.petstar.ui.event;

import callara.client.android.library.bean.DeliveryAddressBean;

public class ChoiceAddressFromExchangeOrderEvent {

    public DeliveryAddressBean bean;

    public ChoiceAddressFromExchangeOrderEvent(DeliveryAddressBean bean) {
        this.bean = bean;
    }
}
