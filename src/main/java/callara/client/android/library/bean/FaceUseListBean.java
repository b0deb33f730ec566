package callara.client.android.library.bean;

import java.util.List;

/**
 * The face packages the user uses, in the user's order.
 */
public class FaceUseListBean {
    public List<FaceBean> useList;
}
