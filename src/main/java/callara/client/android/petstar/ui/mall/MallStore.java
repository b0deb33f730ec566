package callara.client.android.petstar.ui.mall;

import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;

/**
 * Server call of the coin mall's home page, routed by HttpStoreManager like the Http*Store
 * interfaces: the mall's blocks of scenes, top to bottom.
 */
public interface MallStore {

    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    @ProtocolClazz(MallStore.Protocol.class)
    MallScenesBean[] getMallScenes(@ProtocolTag String tag);

    interface Protocol {
        @POST("/shop/getMallScenes")
        FYPB.FY_CLIENT getMallScenes(@Query("tag") String tag, @Body FYPB.FY_CLIENT request);
    }
}
