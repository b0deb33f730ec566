/*
 * Holds its own int count beside a Media list, without extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.entity.Media;

import java.util.List;

public class GetImageBean {
    public int count;
    public List<Media> medias;
}
