package callara.client.android.library.store.remote;

import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.SmartProductListBean;
import callara.client.android.library.http.protocol.HardwareHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Hardware, routed by HttpStoreManager through HardwareHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpHardwareStore {

    @ProtocolHost(HttpProtocolFactory.Host.Device)
    @ProtocolClazz(HardwareHttpProtocol.class)
    SmartProductListBean smartProductList(@ProtocolTag String tag);
}
