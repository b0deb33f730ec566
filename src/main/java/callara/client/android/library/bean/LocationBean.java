package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A place shown on the map
 */
public class LocationBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public double lat;
    public double lng;
    public String address;
}
