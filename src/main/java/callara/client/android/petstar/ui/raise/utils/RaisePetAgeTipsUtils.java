/*
 * Builds a tip string for the account's pets whose raceId has no matching PetLifeBean in the
 * account's pet-life list. Distinct raceIds are gathered from the pets, and those covered by a
 * life entry are struck out. The remainder decides the result: null when nothing remains, a
 * general tip when several remain, or a tip formatted with a per-race name string when exactly one
 * remains.
 */
package callara.client.android.petstar.ui.raise.utils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;

import java.util.ArrayList;
import java.util.List;

public class RaisePetAgeTipsUtils {


    public static String getTipsString(Account account) {
        if (account == null) {
            return null;
        }

        List<PetBean> petBeanList = account.getPets();
        if (petBeanList == null || petBeanList.isEmpty()) {
            return null;
        }
        List<PetLifeBean> petLifes = account.getPetLifes();
        // ages holds each distinct raceId once, so one remove per matching life entry clears that
        // raceId completely.
        List<Integer> ages = new ArrayList<>();
        for (PetBean petBean : petBeanList) {
            if (!ages.contains(petBean.breed.raceId)) {
                ages.add(petBean.breed.raceId);
            }
        }

        for (PetLifeBean lifeBean : petLifes) {
            if (ages.contains(lifeBean.raceId)) {
                // indexOf gives an int, so remove deletes by position rather than by value.
                ages.remove(ages.indexOf(lifeBean.raceId));
            }
        }
        if (ages.size() <= 0) {
            return null;
        }
        // For example, pets with raceIds 1, 1 and 3 plus one life entry for 3 leave [1], which
        // formats raise_pet_tip1 with the raise_dog string. With no life entries, [1, 3] remains
        // and the general raise_pet_tip is returned.
        if (ages.size() > 1) {
            return PetStringUtil.getString(R.string.raise_pet_tip);
        }else {
            switch (ages.get(0)){
                case 1:
                    return String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(
                            R.string.raise_dog));
                case 2:
                    return String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(
                            R.string.raise_cat));
                case 3:
                    return String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(
                            R.string.raise_rabbit));
                case 4:
                    return String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(
                            R.string.raise_murine));
                case 5:
                    return String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(
                            R.string.raise_exotic_pets));
                case 6:
                    return String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(
                            R.string.raise_bird));
                case 7:
                    return String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(
                            R.string.raise_tortoise));
                case 8:
                    return String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(
                            R.string.raise_fish));
            }
            // A single remaining raceId outside 1 to 8 has no name string and yields null.
            return null;
        }
    }
}
