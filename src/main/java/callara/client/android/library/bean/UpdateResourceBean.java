package callara.client.android.library.bean;

/**
 * When a resource (1: faces, 3: occupations) was last updated on this device.
 */
public class UpdateResourceBean {

    public int type;
    public long lastUpdateTime;
}
