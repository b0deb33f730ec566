/*
 * Holds photos, a list of PetPhotoBean, on top of BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class PetPhotoListBean extends BasePageBean {
    public List<PetPhotoBean> photos;
}
