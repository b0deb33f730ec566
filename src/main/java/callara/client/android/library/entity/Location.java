package callara.client.android.library.entity;

import java.io.Serializable;

/**
 * A place picked to be sent in a chat. lat and lng are degrees × 1,000,000.
 */
public class Location implements Serializable {
    private static final long serialVersionUID = -5171934187730655283L;

    public long lat;
    public long lng;
    public String address;
}
