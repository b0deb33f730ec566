package callara.client.android.library.bean;

public class GetVerifyCodeBean {
    /**
     * Comma-separated numbers the code is sent from
     */
    public String sendPhone;
}
