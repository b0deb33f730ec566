/*
 * Declares the Moments server calls as methods with no bodies, whose annotations alone describe
 * each request. Every method carries the Moments host and the MomentsHttpProtocol class. Each
 * takes a String marked @ProtocolTag as its first argument and names each remaining argument with
 * @ProtocolParam. The declared return type is the bean the reply is read into; plain join, quit
 * and delete actions return Boolean. Lists page either by a page number with a size or by a time
 * cursor with a size, and a caller must supply the cursor style that the method declares.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.GetSearchPostsBean;
import callara.client.android.library.bean.GetSearchTopicBean;
import callara.client.android.library.bean.HtmlContent;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicDetailListBean;
import callara.client.android.library.bean.TopicListBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetMomentListBean;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetTopicPostListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.http.protocol.MomentsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Server calls of Moments, routed by HttpStoreManager through MomentsHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpMomentsStore {

    /**
     * Takes only the tag, so nothing narrows the request, and the result is read into
     * MomentsMainCirclesBean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    MomentsMainCirclesBean getMomentsHomePageList(@ProtocolTag String tag);

    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentListBean getMomentsRecommendPostsList(@ProtocolTag String tag, @ProtocolParam(name = "afterExtTime") long afterExtTime, @ProtocolParam(name = "beforeExtTime") long beforeExtTime);

    /**
     * Returns the same bean type as the joined and not-joined lists but takes no paging arguments.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsListBean getAllMomentsList(@ProtocolTag String tag);

    /**
     * Pages by an int pageNum and an int pageSize. Its signature is identical to
     * getJoinMomentsList, so only the method called decides which list comes back.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsListBean getNotJoinMomentsList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Same parameter list and return bean as getNotJoinMomentsList.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsListBean getJoinMomentsList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Looks up one moment by its long momentsId, the same single id that joinMoments and
     * quitMoments send.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    MomentDetailBean getMomentsDetail(@ProtocolTag String tag, @ProtocolParam(name = "momentsId") long momentsId);

    /**
     * The result is a boxed Boolean, so assigning it to a primitive boolean unboxes it and throws
     * NullPointerException if it is null.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    Boolean joinMoments(@ProtocolTag String tag, @ProtocolParam(name = "momentsId") long momentsId);

    /**
     * Counterpart of joinMoments, with the same momentsId argument and Boolean result.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    Boolean quitMoments(@ProtocolTag String tag, @ProtocolParam(name = "momentsId") long momentsId);

    /**
     * Pages a moment's posts by a long time cursor with pageSize. The int values type and tagId
     * are sent alongside momentsId.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostListBean getMomentsPostList(@ProtocolTag String tag, @ProtocolParam(name = "momentsId") long momentsId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "tagId") int tagId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Keyed by momentsPostId, the same id name that reviewMomentsPost and replyMomentsPost send.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    MomentPostBean getMomentsPostDetail(@ProtocolTag String tag, @ProtocolParam(name = "momentsPostId") long momentsPostId);

    /**
     * Pages the reviews of postId by a time cursor and pageSize. showOwner is sent as an int, not
     * a boolean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostReviewListBean getMomentsPostReviewList(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId, @ProtocolParam(name = "showOwner") int showOwner, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Sends the images as a List of ImageUrlBean under imageUrls together with the text content,
     * and returns the same bean type as replyMomentsPost.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    ReviewMomentsPostBean reviewMomentsPost(@ProtocolTag String tag, @ProtocolParam(name = "momentsPostId") long momentsPostId, @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls, @ProtocolParam(name = "content") String content);

    /**
     * Carries reviewId, atUid and replyId as longs plus an int type. With four adjacent long
     * arguments, passing them in the wrong order still compiles.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    ReviewMomentsPostBean replyMomentsPost(@ProtocolTag String tag, @ProtocolParam(name = "momentsPostId") long momentsPostId, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "replyId") long replyId, @ProtocolParam(name = "content") String content);

    /**
     * Deletes by momentsPostReviewId. The reply-level delete below sends a different id name, so a
     * review id passed there is labelled as a reply id.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    Boolean deleteMomentsPostReview(@ProtocolTag String tag, @ProtocolParam(name = "momentsPostReviewId") long momentsPostReviewId);

    /**
     * Takes a momentsPostReviewReplyId, not a review id, and returns Boolean like the review
     * delete.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    Boolean deleteMomentsPostReply(@ProtocolTag String tag, @ProtocolParam(name = "momentsPostReviewReplyId") long momentsPostReviewReplyId);

    /**
     * Needs both reviewId and postId. The two longs sit next to each other, so swapped arguments
     * compile without error.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostReviewInfoBean getMomentsPostReviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "postId") long postId);

    /**
     * Unlike the other review lists here, pageSize comes before time, so a caller must follow this
     * order even though both values are numbers.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostReviewReplyListBean getPostReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time);

    /**
     * A text post with location, topic and checkin fields. lat and lng are long, so fractional
     * degrees cannot be passed as they are. topicId and topicTagIds are Strings here, although
     * getTopicDetail takes a long topicId.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    IdBean publishTextPost(@ProtocolTag String tag, @ProtocolParam(name = "momentId") long momentId, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "place") String place, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "launchType") int launchType, @ProtocolParam(name = "topicId") String topicId, @ProtocolParam(name = "topicTagIds") String topicTagIds, @ProtocolParam(name = "checkin") int checkin);

    /**
     * Adds articleId and the imageUrls list to the text-post fields. Its argument order differs
     * from publishVideoPost, so each call must follow its own signature.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    IdBean publishImagesPost(@ProtocolTag String tag, @ProtocolParam(name = "momentId") long momentId, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "articleId") long articleId, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "place") String place, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "launchType") int launchType, @ProtocolParam(name = "topicId") String topicId, @ProtocolParam(name = "topicTagIds") String topicTagIds, @ProtocolParam(name = "checkin") int checkin);

    /**
     * Adds videoUrl and an int fromLocal to the image-post fields, without articleId. imageUrls is
     * still sent alongside the video.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    IdBean publishVideoPost(@ProtocolTag String tag, @ProtocolParam(name = "momentId") long momentId, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls, @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "place") String place, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "videoUrl") String videoUrl, @ProtocolParam(name = "fromLocal") int fromLocal, @ProtocolParam(name = "launchType") int launchType, @ProtocolParam(name = "topicId") String topicId, @ProtocolParam(name = "topicTagIds") String topicTagIds, @ProtocolParam(name = "checkin") int checkin);

    /**
     * Takes topicId as a long, while the publish methods send topicId as a String.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TopicDetailBean getTopicDetail(@ProtocolTag String tag, @ProtocolParam(name = "topicId") long topicId);

    /**
     * Sends the chosen sub ids as a List of Long under selectedSubIds for the tool named by
     * toolId.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TopicToolResultBean supportTopicVoteTool(@ProtocolTag String tag, @ProtocolParam(name = "toolId") long toolId, @ProtocolParam(name = "selectedSubIds") List<Long> selectedSubIds);

    /**
     * Same shape as joinMoments but keyed by topicId, returning Boolean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    Boolean joinTopic(@ProtocolTag String tag, @ProtocolParam(name = "topicId") long topicId);

    /**
     * Counterpart of joinTopic, with the same single topicId.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    Boolean quitTopic(@ProtocolTag String tag, @ProtocolParam(name = "topicId") long topicId);

    /**
     * Pages by pageTime and pageSize. showType is an int sent with the topicId.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetTopicPostListBean getTopicPostList(@ProtocolTag String tag, @ProtocolParam(name = "topicId") long topicId, @ProtocolParam(name = "showType") int showType, @ProtocolParam(name = "pageTime") long pageTime, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Pages by an int pageNum. The search text goes under the name keyword, spelled differently
     * from the keyWord used by HttpNewsStore.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetSearchPostsBean searchPosts(@ProtocolTag String tag, @ProtocolParam(name = "keyword") String keyword, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Like searchPosts but scoped by a long circleId, and read into GetSearchTopicBean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetSearchTopicBean searchTopic(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long circleId, @ProtocolParam(name = "keyword") String keyword, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * pageNum is a long here, unlike the int pageNum of searchTopic, so an int page number widens
     * implicitly when passed.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TopicListBean getHotTopicList(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long circleId, @ProtocolParam(name = "pageNum") long pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Needs postPutType, circleId and topicId together. circleId and topicId are both long, so
     * swapping them compiles unnoticed.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TagListBean getTagList(@ProtocolTag String tag, @ProtocolParam(name = "postPutType") int postPutType, @ProtocolParam(name = "circleId") long circleId, @ProtocolParam(name = "topicId") long topicId);

    /**
     * The only Moments call that sends an HtmlContent value, alongside title, summary and
     * imageUrls. It returns an IdBean, as the publish methods do.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    IdBean publishArticle(@ProtocolTag String tag, @ProtocolParam(name = "title") String title, @ProtocolParam(name = "summary") String summary, @ProtocolParam(name = "htmlContent") HtmlContent htmlContent, @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls);

    /**
     * Pages by pageTime and pageSize like getTopicPostList, but takes no topic or circle argument.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TopicDetailListBean getTopciList(@ProtocolTag String tag, @ProtocolParam(name = "pageTime") long pageTime, @ProtocolParam(name = "pageSize") int pageSize);
}
