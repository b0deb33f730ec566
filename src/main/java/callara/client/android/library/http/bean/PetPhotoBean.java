package callara.client.android.library.http.bean;

import callara.client.android.library.bean.Poster;

public class PetPhotoBean {
    public int type;
    public Poster record;
}
