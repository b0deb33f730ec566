/*
 * Pairs a face package's info with the faces it contains.
 */
package callara.client.android.library.bean;

import java.util.List;

public class FaceDetailBean {
    public FaceBean mapsInfo;
    public List<FaceDetailMapsBean> maps;
}
