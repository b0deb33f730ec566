package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * The smart device bound to a pet (PetBean.deviceInfo).
 */
public class DeviceInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
