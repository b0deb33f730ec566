package callara.client.android.library.bean;

import java.util.List;

/**
 * Ads to insert into a feed at a position.
 */
public class PositionAdsBean {

    /**
     * Position in the feed, starting at 1.
     */
    public int position;
    /**
     * 2: a single ad, 3: a group of ads
     */
    public int styleType;
    public List<AdsBean> adItems;
}
