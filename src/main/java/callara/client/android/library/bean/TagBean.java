package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A tag of a moment.
 */
public class TagBean implements Serializable {

    public int tagId;
    public String tagName;
    /**
     * Id of the post the tag opens when openType is none of 1, 2, 3.
     */
    public long id;
    public String content;
    /**
     * 1: web page, 2: in-app command, 3: external browser
     */
    public int openType;
    public String redirectUrl;
}
