/*
 * One sticker group: a long id, a name and its StickerBean list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StickerBean;

import java.util.List;

public class StickerGroupInfoBean {
    public long id;
    public String name;
    public List<StickerBean> stickers;
}
