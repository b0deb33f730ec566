package callara.client.android.library.bean;

import java.util.List;

/**
 * A downloaded face package (its json in the package directory).
 */
public class FaceSourceBean {
    public long package_id;
    /**
     * Path of the icon inside the package
     */
    public String icon;
    public List<FaceChildBean> maps;
}
