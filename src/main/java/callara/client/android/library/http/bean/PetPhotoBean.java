/*
 * Pairs an int type with one PosterBean held in record.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PosterBean;

public class PetPhotoBean {
    public int type;
    public PosterBean record;
}
