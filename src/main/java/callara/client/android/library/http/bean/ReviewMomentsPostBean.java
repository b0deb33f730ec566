/*
 * Holds a long id, an ImageUrlBean imageUrl and an int cell.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ImageUrlBean;

public class ReviewMomentsPostBean {
    public long id;
    public ImageUrlBean imageUrl;
    public int cell;
}
