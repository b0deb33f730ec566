package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * An item of a topic vote.
 */
public class TopicVoteToolSelectBean implements Serializable {

    public long id;
    public String content;
    public int count;
    /**
     * Whether the user chose this item; set by the screen.
     */
    public boolean isChecked;
}
