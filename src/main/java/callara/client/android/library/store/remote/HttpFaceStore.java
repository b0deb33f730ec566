/*
 * Declares the face-sticker calls: listing the center and bought faces, reading one face, buying,
 * deleting, reordering and listing those in use. Every method names FaceHttpProtocol, starts with
 * a @ProtocolTag String and labels other arguments with @ProtocolParam.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.http.protocol.FaceHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Server calls of Face, routed by HttpStoreManager through FaceHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpFaceStore {

    /**
     * faceCenterList and getFaceBuyList both page with an int pageSize and an int pageTime.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    FaceCenterListBean faceCenterList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageTime") int pageTime);

    @ProtocolClazz(FaceHttpProtocol.class)
    FaceBuyListBean getFaceBuyList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageTime") int pageTime);

    /**
     * The single-face calls each use a different id name: faceMapId for detail, faceId for buying
     * and mapsId for deleting.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    FaceDetailBean getFaceDetail(@ProtocolTag String tag, @ProtocolParam(name = "faceMapId") long faceMapId);

    @ProtocolClazz(FaceHttpProtocol.class)
    Boolean buyFace(@ProtocolTag String tag, @ProtocolParam(name = "faceId") long faceId);

    @ProtocolClazz(FaceHttpProtocol.class)
    Boolean deleteFace(@ProtocolTag String tag, @ProtocolParam(name = "mapsId") long mapsId);

    /**
     * Sends the ids as one List of Long under mapIds and gets only a Boolean back.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    Boolean sequenceFace(@ProtocolTag String tag, @ProtocolParam(name = "mapIds") List<Long> mapIds);

    @ProtocolClazz(FaceHttpProtocol.class)
    FaceUseListBean getUseFaceList(@ProtocolTag String tag);
}
