/*
 * Holds a list of PetBean in a public pets field, null until set.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;

import java.util.List;

public class AddPetBean {
    public List<PetBean> pets;
}
