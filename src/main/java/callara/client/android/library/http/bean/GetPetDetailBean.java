/*
 * Gathers one pet's PetBean with its food, notice list and share, like and weight numbers in one
 * Serializable object.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetNoticeBean;

import java.io.Serializable;
import java.util.List;

public class GetPetDetailBean implements Serializable {
    /**
     * A fixed id lets serialized copies still load after compatible edits to the class; changing
     * it makes existing serialized forms fail to read.
     */
    private static final long serialVersionUID = 1701548411337552274L;

    public PetBean pet;
    public int shareCount;
    public int likeNum;
    public PetFoodBean food;
    public List<PetNoticeBean> notices;
    public int weight;
}
