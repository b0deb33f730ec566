package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.AdBean;

import java.util.List;

/**
 * Body of message 81012: pushed ads, grouped by their placeType on arrival.
 */
public class ReceiveAdMessageRequestBody {
    public List<AdBean> ads;
}
