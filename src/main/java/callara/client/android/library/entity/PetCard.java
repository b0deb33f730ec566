package callara.client.android.library.entity;

import callara.client.android.library.bean.PetBean;

/**
 * A pet to be sent as a card in a chat.
 */
public class PetCard {
    public PetBean pet;
}
