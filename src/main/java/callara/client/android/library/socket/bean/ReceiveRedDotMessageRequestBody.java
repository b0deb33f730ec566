package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.RedDotPublishTmeBean;

import java.util.List;

/**
 * Body of message 81028: when content was last published per place, for the red dots.
 */
public class ReceiveRedDotMessageRequestBody {
    public List<RedDotPublishTmeBean> publishTimes;
}
