package callara.client.android.library.entity;

import callara.client.android.library.bean.PetBean;

/**
 * Content of a pet-card chat message (type 7): the sent pet's JSON.
 */
public class PetCardMessage extends PetBean {
    private static final long serialVersionUID = 1480326719370351736L;
}
