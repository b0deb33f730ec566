package callara.client.android.library.entity;

import callara.client.android.support.GsonUtils;

/**
 * Content of a gift chat message (type 11).
 */
public class GiftMessage {
    public long giftId;
    public String giftName;
    /**
     * How many were sent.
     */
    public int giftCount;
    public int charmValue;
    public String icon;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
