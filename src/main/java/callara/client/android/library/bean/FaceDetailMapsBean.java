/*
 * Holds one face's icon and image strings within a package.
 */
package callara.client.android.library.bean;

public class FaceDetailMapsBean {
    public String icon;
    public String image;
}
