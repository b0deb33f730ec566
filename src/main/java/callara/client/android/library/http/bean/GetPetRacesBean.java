/*
 * Wraps a list of PetRaceBean entries in its races field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetRaceBean;

import java.util.List;

public class GetPetRacesBean {
    public List<PetRaceBean> races;
}
