package callara.client.android.library.bean;

import java.util.List;

/**
 * Help posts and ads on the raising home page.
 */
public class RaiseHelpListBean {

    public List<AdBean> ads;
    public List<RaiseHelpBean> helps;
}
