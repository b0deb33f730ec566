package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A place found by a location search.
 */
public class POIBean implements Serializable {

    public String name;
    public String address;
}
