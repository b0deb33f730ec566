/*
 * Holds one walk photo: the image URI as a string, a location string and a size string.
 */
package callara.client.android.library.bean;

import android.net.Uri;

import java.io.Serializable;

public class WalkpetImageUrlBean implements Serializable {

    private static final long serialVersionUID = -7948079410625233355L;

    public String image;
    public String location;
    public String size;

    public void setImage(Uri imageUri) {
        this.image = imageUri.toString();
    }

    /**
     * The order is lng then lat, the reverse of WalkBean's packed trace.
     */
    public void setLocation(long lng, long lat) {
        this.location = lng + "," + lat;
    }
}
