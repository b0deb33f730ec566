package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * 商家活动
 */
public class BusinessActivityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String activityContent;
    public int activityFlag;
    /**
     * 1: in-app web view, 2: app command, 3: external browser
     */
    public int openType;
    public String redirectUrl;
}
