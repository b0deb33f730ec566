/*
 * Declares the walk server calls as annotated interface methods. @ProtocolClazz points each call
 * at WalkPetHttpProtocol, and the routed method takes the same name, since none carries
 * @ProtocolMethod. The @ProtocolTag string links the request to its caller, and each
 * @ProtocolParam argument becomes a named JSON parameter. No host, type or converter annotation
 * appears here, so every call uses those annotations' defaults.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkIdBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.http.bean.WalkOpenResultBean;
import callara.client.android.library.http.protocol.WalkPetHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Server calls of WalkPet, routed by HttpStoreManager through WalkPetHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpWalkPetStore {

    /**
     * autoFilter stays off here, so a zero pageNum, lastLat or lastLng is still sent, not left
     * out.
     */
    @ProtocolClazz(WalkPetHttpProtocol.class)
    GetWalkListBean getWalkNearList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "lastLat") long lastLat, @ProtocolParam(name = "lastLng") long lastLng);

    @ProtocolClazz(WalkPetHttpProtocol.class)
    GetWalkListBean getRecordList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Every coordinate goes out as a long, as in the other calls. The names give two corner
     * points, one more point and a page size.
     */
    @ProtocolClazz(WalkPetHttpProtocol.class)
    GetWalkListBean getWalkMaps(@ProtocolTag String tag, @ProtocolParam(name = "lu_lat") long lu_lat, @ProtocolParam(name = "lu_lng") long lu_lng, @ProtocolParam(name = "rd_lat") long rd_lat, @ProtocolParam(name = "rd_lng") long rd_lng, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * petIds goes out as a single list parameter.
     */
    @ProtocolClazz(WalkPetHttpProtocol.class)
    WalkOpenResultBean walkOpen(@ProtocolTag String tag, @ProtocolParam(name = "petIds") List<Long> petIds);

    @ProtocolClazz(WalkPetHttpProtocol.class)
    Boolean walkDelete(@ProtocolTag String tag, @ProtocolParam(name = "walkId") long walkId);

    /**
     * locations is one preformatted String, while petIds and imageUrls go out as lists.
     */
    @ProtocolClazz(WalkPetHttpProtocol.class)
    WalkIdBean walkClose(@ProtocolTag String tag, @ProtocolParam(name = "walkDistance") int walkDistance, @ProtocolParam(name = "walkTime") long walkTime, @ProtocolParam(name = "address") String address, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "imageUrl") String imageUrl, @ProtocolParam(name = "locations") String locations, @ProtocolParam(name = "petIds") List<Long> petIds, @ProtocolParam(name = "imageUrls") List<WalkpetImageUrlBean> imageUrls);

    /**
     * Renaming a method here changes the protocol method it routes to.
     */
    @ProtocolClazz(WalkPetHttpProtocol.class)
    WalkBean getWalkInfo(@ProtocolTag String tag, @ProtocolParam(name = "walkId") long walkId);
}
