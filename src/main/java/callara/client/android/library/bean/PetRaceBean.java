/*
 * Holds one pet breed entry with id, name, icon and petLife. createAllBean builds a catch-all
 * entry whose name is the localized "all" string and whose id stays 0. It reads
 * BaseApplication.app, so the application must be set up first.
 */
package callara.client.android.library.bean;

import callara.client.android.library.BaseApplication;

import java.io.Serializable;

import dravidor.client.android.controller.R;

public class PetRaceBean implements Serializable {
    private static final long serialVersionUID = -4472667034568527184L;
    public int id;
    public String name;
    public String icon;
    public int petLife;

    public static PetRaceBean createAllBean(){
        PetRaceBean petRaceBean = new PetRaceBean();
        petRaceBean.name = BaseApplication.app.getString(R.string.all);
        return petRaceBean;
    }

    public PetRaceBean() {

    }

    public PetRaceBean(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }
}
