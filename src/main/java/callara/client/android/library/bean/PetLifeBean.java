package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * The user's raising stage for one pet race.
 */
public class PetLifeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int raceId;
    public int petLife;
}
