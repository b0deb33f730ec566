/*
 * Wraps a list of PetFoodBean entries in its foods field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetFoodBean;

import java.util.List;

public class GetPetFoodListBean {
    public List<PetFoodBean> foods;
}
