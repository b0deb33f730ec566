package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The vote of a topic.
 */
public class TopicToolBean implements Serializable {

    public long id;
    public String voteName;
    /**
     * How many items may be chosen; below 2 means a single choice.
     */
    public int maxSelectNum;
    /**
     * 0: the vote is disabled
     */
    public int isEnable;
    /**
     * 1: the vote is over
     */
    public int isOver;
    public long startTime;
    public long endTime;
    public List<TopicVoteToolSelectBean> items;
    /**
     * Ids of the items the user chose.
     */
    public int[] selectItems;
    public int totalVoteCounts;
}
