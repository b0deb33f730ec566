package callara.client.android.library.bean;

import java.util.List;

/**
 * A list of pets.
 */
public class PetListBean {

    public List<PetBean> pets;
}
