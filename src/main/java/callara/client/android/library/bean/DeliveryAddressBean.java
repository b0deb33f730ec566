/*
 * Holds one delivery address. The default flag is kept as a private int, 1 for default and 0
 * otherwise, and is reached only through the two accessors.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class DeliveryAddressBean implements Serializable {
    private static final long serialVersionUID = -5924173515838534002L;
    public long id;
    public int cityId;
    public String area;
    public String name;
    public String mobile;
    public String address;
    private int isDefault;

    /**
     * Any value other than 1 reads as not default.
     */
    public boolean isDefaultAddress() {
        return isDefault == 1;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        if (defaultAddress) {
            isDefault = 1;
        } else {
            isDefault = 0;
        }
    }
}
