package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.UserNoticeBean;

import java.util.List;

/**
 * Body of message 81013: user notices, acknowledged with 81018.
 */
public class ReceiveUserNoticeRequestBody {
    public List<UserNoticeBean> notices;
}
