package callara.client.android.library.bean;

import java.util.List;

/**
 * The state of a topic vote after voting.
 */
public class TopicToolResultBean {

    public List<TopicVoteToolSelectBean> items;
    public int[] selectItems;
    public int totalVoteCounts;
}
