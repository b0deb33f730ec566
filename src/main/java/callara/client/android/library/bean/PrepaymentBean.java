package callara.client.android.library.bean;

/**
 * A prepaid order handed to the payment SDK.
 */
public class PrepaymentBean {

    public String tokenId;
    /**
     * Payment channel as the SDK names it.
     */
    public String type;
}
