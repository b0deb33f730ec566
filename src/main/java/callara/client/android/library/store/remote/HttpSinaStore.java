package callara.client.android.library.store.remote;

import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetSinaFriendsBean;
import callara.client.android.library.http.protocol.SinaHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolConverter;
import callara.client.android.library.store.remote.core.ProtocolHost;

/**
 * Calls of the Weibo API. On this JSON path HttpStoreManager passes the arguments to the
 * SinaHttpProtocol method of the same name unchanged. Each throws an HttpException when the call
 * fails.
 */
public interface HttpSinaStore {

    @ProtocolHost(HttpProtocolFactory.Host.Weibo)
    @ProtocolConverter(HttpProtocolFactory.Converter.Json)
    @ProtocolClazz(SinaHttpProtocol.class)
    GetSinaFriendsBean getBilateral(String tag, String accessToken, String uid, int page, int count);
}
