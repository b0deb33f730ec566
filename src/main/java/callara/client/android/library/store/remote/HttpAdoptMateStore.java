/*
 * Declares the server calls for pet adoption and mating posts: filtered and paged lists,
 * publishing, editing, details, reviews, status changes, deletion, and the lists of one's own
 * published posts. Every method carries @ProtocolClazz(AdoptMateHttpProtocol.class), takes a
 * @ProtocolTag string first, and labels each remaining argument with a @ProtocolParam name. The
 * adoption and mating calls mostly mirror each other, and both review calls return the same result
 * type. Arguments are positional and many neighbours share a type, so a caller that swaps two of
 * them still compiles.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.http.protocol.AdoptMateHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Server calls of AdoptMate, routed by HttpStoreManager through AdoptMateHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpAdoptMateStore {

    /**
     * Filters by province, city, pet, breed and sex, sorts by orderType, and pages with offset,
     * pageSize and refreshTime. Latitude and longitude are long, not double, so a caller must turn
     * coordinates into an integer form before the call.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetAdoptListBean getAdoptList(@ProtocolTag String tag, @ProtocolParam(name = "provinceId") int provinceId, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "breedId") long breedId, @ProtocolParam(name = "sex") int sex, @ProtocolParam(name = "orderType") int orderType, @ProtocolParam(name = "latitude") long latitude, @ProtocolParam(name = "longitude") long longitude, @ProtocolParam(name = "offset") int offset, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "refreshTime") long refreshTime);

    /**
     * The three health flags are int, not boolean. Here longitude comes before latitude, while
     * publishMate and the list calls take latitude first, so positional arguments must be checked
     * against each signature.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    IdBean publishAdopt(@ProtocolTag String tag, @ProtocolParam(name = "isSterilization") int isSterilization, @ProtocolParam(name = "isImmunity") int isImmunity, @ProtocolParam(name = "isInDisinfestation") int isInDisinfestation, @ProtocolParam(name = "realName") String realName, @ProtocolParam(name = "imageUrls") List<String> imageUrls, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "longitude") long longitude, @ProtocolParam(name = "latitude") long latitude, @ProtocolParam(name = "address") String address, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "sex") int sex, @ProtocolParam(name = "age") int age, @ProtocolParam(name = "source") int source, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "videoUrl") String videoUrl);

    /**
     * Takes adoptId plus almost the same fields as publishAdopt, but names the animal with breeds
     * where publishAdopt takes petId. It answers with a Boolean, not an IdBean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    Boolean updateAdopt(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId, @ProtocolParam(name = "isSterilization") int isSterilization, @ProtocolParam(name = "isImmunity") int isImmunity, @ProtocolParam(name = "isInDisinfestation") int isInDisinfestation, @ProtocolParam(name = "realName") String realName, @ProtocolParam(name = "imageUrls") List<String> imageUrls, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "longitude") long longitude, @ProtocolParam(name = "latitude") long latitude, @ProtocolParam(name = "address") String address, @ProtocolParam(name = "breeds") long breeds, @ProtocolParam(name = "sex") int sex, @ProtocolParam(name = "age") int age, @ProtocolParam(name = "source") int source, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "videoUrl") String videoUrl);

    /**
     * Only the adoptId is needed. The mating counterpart is getMateDetail.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetAdoptDetailBean getAdoptDetail(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId);

    /**
     * Has the same arguments as mateReview, with adoptId in place of mateId; both return
     * AdoptMateReviewResultBean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewResultBean adoptReview(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "adoptId") long adoptId, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "toReviewId") long toReviewId);

    /**
     * Pages with refreshTime and pageSize only; unlike getAdoptList, there is no offset argument.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewListBean getAdoptReviewList(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId, @ProtocolParam(name = "refreshTime") long refreshTime, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * The new status is given as an int type code for the adoptId.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    Boolean adoptUpdateStatus(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId, @ProtocolParam(name = "type") int type);

    /**
     * Only the reviewId is passed, not the post it belongs to.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    Boolean adoptDelReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Takes no argument besides the tag and returns a PetListBean, like getMatePublishedList.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    PetListBean getAdoptPublishedList(@ProtocolTag String tag);

    /**
     * Same filters as getAdoptList except petId; latitude again comes before longitude.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetMateListBean getMateList(@ProtocolTag String tag, @ProtocolParam(name = "provinceId") int provinceId, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "breedId") long breedId, @ProtocolParam(name = "sex") int sex, @ProtocolParam(name = "orderType") int orderType, @ProtocolParam(name = "latitude") long latitude, @ProtocolParam(name = "longitude") long longitude, @ProtocolParam(name = "offset") int offset, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "refreshTime") long refreshTime);

    /**
     * Takes fewer fields than publishAdopt: the pet, images, text and place only. Like
     * publishAdopt, it returns an IdBean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    IdBean publishMate(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "imageUrls") List<String> imageUrls, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "latitude") long latitude, @ProtocolParam(name = "longitude") long longitude, @ProtocolParam(name = "address") String address);

    /**
     * The mating counterpart of getAdoptDetail, keyed by mateId.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetMateDetailBean getMateDetail(@ProtocolTag String tag, @ProtocolParam(name = "mateId") long mateId);

    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewResultBean mateReview(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "mateId") long mateId, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "toReviewId") long toReviewId);

    /**
     * Paged like getAdoptReviewList, with refreshTime and pageSize and no offset.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewListBean getMateReviewList(@ProtocolTag String tag, @ProtocolParam(name = "mateId") long mateId, @ProtocolParam(name = "refreshTime") long refreshTime, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Like adoptDelReview, only the reviewId is passed.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    Boolean mateDelReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Removes a mating post by mateId and answers with a Boolean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    Boolean deleteMate(@ProtocolTag String tag, @ProtocolParam(name = "mateId") long mateId);

    /**
     * The mating counterpart of getAdoptPublishedList, again taking only the tag.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    PetListBean getMatePublishedList(@ProtocolTag String tag);
}
