/*
 * Wraps a list of PetBreedBean entries in its single breeds field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBreedBean;

import java.util.List;

public class GetPetBreedsBean {
    public List<PetBreedBean> breeds;
}
