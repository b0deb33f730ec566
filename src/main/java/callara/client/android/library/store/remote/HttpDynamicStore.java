/*
 * Declares the calls for posting text, image and video shares, reading feeds, likes and rankings,
 * deleting dynamics, counting unread items and reading sections. Every method names
 * DynamicHttpProtocol, starts with a @ProtocolTag String and labels the rest with @ProtocolParam.
 * Feeds page in three ways: some take pageSize with a long pageNum, others take pageSize with a
 * timeStamp cursor, and getSectionList uses next and size.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.DynamicGetBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.RecommendStarBean;
import callara.client.android.library.bean.SectionDetailBean;
import callara.client.android.library.bean.SectionListBean;
import callara.client.android.library.http.bean.ChoiceDynamicBean;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.http.bean.GetDynamicLikesBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.http.protocol.DynamicHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Server calls of Dynamic, routed by HttpStoreManager through DynamicHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpDynamicStore {

    /**
     * The three add*Share calls share petId, content, longLat, longLng, location and type.
     * addImagesShare adds a List of ImageUrlBean, and addVideoShare adds that list plus videoUrl
     * and an int fromCamera.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    IdBean addTextShare(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "longLat") long longLat, @ProtocolParam(name = "longLng") long longLng, @ProtocolParam(name = "location") String location, @ProtocolParam(name = "type") int type);

    /**
     * imageUrls comes second here but after type in addVideoShare, so positional arguments cannot
     * be copied between the two calls.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    IdBean addImagesShare(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "longLat") long longLat, @ProtocolParam(name = "longLng") long longLng, @ProtocolParam(name = "location") String location, @ProtocolParam(name = "type") int type);

    /**
     * fromCamera is an int rather than a boolean.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    IdBean addVideoShare(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "longLat") long longLat, @ProtocolParam(name = "longLng") long longLng, @ProtocolParam(name = "location") String location, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls, @ProtocolParam(name = "videoUrl") String videoUrl, @ProtocolParam(name = "fromCamera") int fromCamera);

    /**
     * Takes two long bounds, named last and first, in that order.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    ChoiceDynamicBean choiceDynamics(@ProtocolTag String tag, @ProtocolParam(name = "last") long last, @ProtocolParam(name = "first") long first);

    /**
     * dynamicType and targetId identify the item, in the same order as deleteDynamic, while time
     * and pageSize page the likes.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    GetDynamicLikesBean getDynamicLikes(@ProtocolTag String tag, @ProtocolParam(name = "dynamicType") int dynamicType, @ProtocolParam(name = "targetId") long targetId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(DynamicHttpProtocol.class)
    Boolean deleteDynamic(@ProtocolTag String tag, @ProtocolParam(name = "dynamicType") int dynamicType, @ProtocolParam(name = "targetId") long targetId);

    /**
     * Pages by timeStamp and adds a pullType int that the other feeds lack.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    DynamicGetBean myDynamics(@ProtocolTag String tag, @ProtocolParam(name = "timeStamp") long timeStamp, @ProtocolParam(name = "pullType") int pullType, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * pageNum is a long in this call and in the other recommend calls that use it, while pageSize
     * stays an int.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    DynamicGetBean dynamicRecommendList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum);

    @ProtocolClazz(DynamicHttpProtocol.class)
    DynamicGetBean dynamicRecommendBoysAndGirls(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum);

    @ProtocolClazz(DynamicHttpProtocol.class)
    DynamicGetBean dynamicRecommendNears(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum);

    /**
     * Pages by a timeStamp cursor instead of pageNum, as circleArticleList does.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    DynamicGetBean dynamicRecommendNewPets(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "timeStamp") long timeStamp);

    @ProtocolClazz(DynamicHttpProtocol.class)
    DynamicGetBean dynamicRecommendStarDynamics(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum);

    @ProtocolClazz(DynamicHttpProtocol.class)
    DynamicGetBean dynamicLatest(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum);

    @ProtocolClazz(DynamicHttpProtocol.class)
    DynamicGetBean circleArticleList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "timeStamp") long timeStamp);

    /**
     * Returns RecommendStarBean rather than DynamicGetBean, although it is paged the same way as
     * the recommend feeds.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    RecommendStarBean recommendStars(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum);

    /**
     * likeDynamic and unlikeDynamic take targetId before dynamicType, the reverse of
     * getDynamicLikes and deleteDynamic, so swapping positional arguments between these calls
     * mixes the two values.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    Boolean likeDynamic(@ProtocolTag String tag, @ProtocolParam(name = "targetId") long targetId, @ProtocolParam(name = "dynamicType") int dynamicType);

    @ProtocolClazz(DynamicHttpProtocol.class)
    Boolean unlikeDynamic(@ProtocolTag String tag, @ProtocolParam(name = "targetId") long targetId, @ProtocolParam(name = "dynamicType") int dynamicType);

    /**
     * Takes only a timeStamp with no page size, whereas getHistoryRankList adds pageSize.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    DayRankListBean getDayRankList(@ProtocolTag String tag, @ProtocolParam(name = "timeStamp") long timeStamp);

    @ProtocolClazz(DynamicHttpProtocol.class)
    HistoryRankListBean getHistoryRankList(@ProtocolTag String tag, @ProtocolParam(name = "timeStamp") long timeStamp, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * The only input besides the tag is the long sinceTime.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    CountBean getDynamicUnreadCount(@ProtocolTag String tag, @ProtocolParam(name = "sinceTime") long sinceTime);

    @ProtocolClazz(DynamicHttpProtocol.class)
    SectionDetailBean getSectionDetail(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    /**
     * Pages by an int next and size instead of pageNum or timeStamp.
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    SectionListBean getSectionList(@ProtocolTag String tag, @ProtocolParam(name = "next") int next, @ProtocolParam(name = "size") int size);
}
