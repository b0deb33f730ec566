package callara.client.android.library.bean;

/**
 * One face of a downloaded package (read from the package's json).
 */
public class FaceChildBean {
    public long id;
    public String name;
    /**
     * Web address of the picture
     */
    public String image;
    /**
     * Paths inside the unpacked package, may use '\'
     */
    public String icon_path;
    public String image_path;
}
