package callara.client.android.library.bean;

import java.util.List;

/**
 * The pet event groups.
 */
public class PetEventGroupListBean {

    public List<PetEventGroupBean> groupList;
}
