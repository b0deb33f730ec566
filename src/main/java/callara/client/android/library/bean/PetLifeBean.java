package callara.client.android.library.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The user's raising stage for one pet race.
 */
public class PetLifeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public int raceId;
    @Expose
    public int petLife;
}
