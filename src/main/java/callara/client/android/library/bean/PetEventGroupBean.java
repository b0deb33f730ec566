package callara.client.android.library.bean;

import java.util.List;

/**
 * A named group of pet events.
 */
public class PetEventGroupBean {

    public String name;
    public List<PetEventBean> events;
}
