/*
 * Declares the city-service calls for searching, listing and mapping businesses, for reading
 * categories, and for reading, publishing, correcting and deleting reviews. Every method names
 * CityServiceHttpProtocol, starts with a @ProtocolTag String and labels each other argument with
 * @ProtocolParam. None of them carries @ProtocolHost or @ProtocolType.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.http.bean.GetBusinessReviewListBean;
import callara.client.android.library.http.protocol.CityServiceHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Server calls of CityService, routed by HttpStoreManager through CityServiceHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpCityServiceStore {

    /**
     * Sends coordinates as long lat and lng beside cityId, pages with pageNum and pageSize, and
     * sends keyword as a String.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean searchBusiness(@ProtocolTag String tag, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "keyword") String keyword);

    @ProtocolClazz(CityServiceHttpProtocol.class)
    CityCategoryListBean getCategoryList(@ProtocolTag String tag);

    /**
     * Filters by category together with province, city and county ids, adds a sortType int and
     * paging, and returns the same BusinessListBean as searchBusiness.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean getBusinessList(@ProtocolTag String tag, @ProtocolParam(name = "categoryId") long categoryId, @ProtocolParam(name = "provinceId") int provinceId, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "countyId") int countyId, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "sortType") int sortType, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(CityServiceHttpProtocol.class)
    CityBusinessInfoBean getBusinessInfo(@ProtocolTag String tag, @ProtocolParam(name = "businessId") long businessId);

    /**
     * Takes a bounding box as four longs (minLat, minLng, maxLat, maxLng) plus an int priceScope.
     * Unlike getBusinessList, it has no paging parameters.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean getBusinessMapInfo(@ProtocolTag String tag, @ProtocolParam(name = "categoryId") long categoryId, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "minLat") long minLat, @ProtocolParam(name = "minLng") long minLng, @ProtocolParam(name = "maxLat") long maxLat, @ProtocolParam(name = "maxLng") long maxLng, @ProtocolParam(name = "priceScope") int priceScope);

    /**
     * Pages one business's reviews with both a reviewTime cursor and a pageNum.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    GetBusinessReviewListBean getBusinessReviewList(@ProtocolTag String tag, @ProtocolParam(name = "businessId") long businessId, @ProtocolParam(name = "reviewTime") long reviewTime, @ProtocolParam(name = "pageNum") int pageNum);

    /**
     * imageUrls is a raw List, so the compiler checks no element type for it.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    IdBean publishReview(@ProtocolTag String tag, @ProtocolParam(name = "shopId") long shopId, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "imageUrls") List imageUrls);

    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessReviewBean getBusinessReviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Sends corrLat and corrLng as longs alongside shopId and a type int, and only a Boolean comes
     * back.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    Boolean checkError(@ProtocolTag String tag, @ProtocolParam(name = "shopId") long shopId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "corrLat") long corrLat, @ProtocolParam(name = "corrLng") long corrLng);

    @ProtocolClazz(CityServiceHttpProtocol.class)
    Boolean deleteReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);
}
