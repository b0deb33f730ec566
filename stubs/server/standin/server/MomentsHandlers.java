/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer), written for the
 * Show tab: the "moments" store (circles, their posts and comments, topics, polls,
 * tags, articles). Tables:
 *   circle      {id, circleName, icon, content, circleType (1 plain; 2-4 adopt, mate, magazine),
 *                adminUid, memberUids}
 *   tag         {id, tagId, tagName, circleId}
 *   topic       {id, title, content, icon, circleId, startTime, endTime, isOver (1: over, as the
 *                topic screens read it),
 *                memberUids, tool: {id, voteName, maxSelectNum, isEnable, isOver, startTime,
 *                endTime, items: [{id, content}], votes: {uid: [item ids]}}}
 *   post        {id, uid, circleId (0 for a topic post), topicIds, tagIds, content, type (1 images,
 *                3 video, 4 text), imageUrls, attachment, article, pet, address, lat, lng,
 *                createTime, extTime (last activity), likeUids, likeTimes}
 *   postReview  {id, postId, uid, content, imageUrls, reviewTime, cell (floor)}
 *   postReply   {id, reviewId, postId, uid, atUid, content, replyTime}
 *   article     {id, uid, title, summary, htmlContent, imageUrls}
 * Circles, tags and topics are operator content: seed() puts two circles, their tags and a topic
 * with a poll in a new server; tests may add more. Favourites are read from the table "collect"
 * ({uid, type, targetId}, type 7 for a post), which the user store's collect handler is to keep.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class MomentsHandlers {

    /** Error of a post or comment that is gone, as the post screens expect it. */
    static final int POST_DELETED = 7102;
    private static final long DAY = 24L * 3600 * 1000;

    private MomentsHandlers() {
    }

    static void register(StandInServer server) {
        seed(server.state);
        server.register("moments/getMomentsHomePageList", call -> {
            long me = call.session();
            JsonObject answer = new JsonObject();
            answer.add("myCircles", circles(call, c -> isMember(c, me)));
            return answer;
        });
        server.register("moments/getAllMomentsList", call -> {
            call.session();
            return circleList(call, circles(call, c -> true), false);
        });
        server.register("moments/getJoinMomentsList", call -> {
            long me = call.session();
            return circleList(call, circles(call, c -> isMember(c, me)), true);
        });
        server.register("moments/getNotJoinMomentsList", call -> {
            long me = call.session();
            return circleList(call, circles(call, c -> !isMember(c, me)), true);
        });
        server.register("moments/getMomentsDetail", MomentsHandlers::circleDetail);
        server.register("moments/joinMoments", call -> join(call, circle(call, call.number("momentsId")), true));
        server.register("moments/quitMoments", call -> join(call, circle(call, call.number("momentsId")), false));
        server.register("moments/getMomentsPostList", MomentsHandlers::circlePosts);
        server.register("moments/getMomentsRecommendPostsList", MomentsHandlers::recommendPosts);
        server.register("moments/getMomentsPostDetail", call -> {
            JsonObject view = postView(call, post(call, call.number("momentsPostId")));
            // Up to three other posts with pictures (the row shows each one's first picture).
            JsonArray recommend = new JsonArray();
            for (JsonObject other : posts(call)) {
                if (recommend.size() < 3 && other.get("id").getAsLong() != view.get("id").getAsLong()
                        && other.getAsJsonArray("imageUrls").size() > 0) {
                    recommend.add(other);
                }
            }
            view.add("recommendPostList", recommend);
            return view;
        });
        server.register("moments/publishTextPost", MomentsHandlers::publish);
        server.register("moments/publishImagesPost", MomentsHandlers::publish);
        server.register("moments/publishVideoPost", MomentsHandlers::publish);
        server.register("moments/publishArticle", MomentsHandlers::publishArticle);
        server.register("moments/getMomentsPostReviewList", MomentsHandlers::reviews);
        server.register("moments/reviewMomentsPost", MomentsHandlers::review);
        server.register("moments/replyMomentsPost", MomentsHandlers::reply);
        server.register("moments/deleteMomentsPostReview", call -> delete(call, "postReview", call.number("momentsPostReviewId")));
        server.register("moments/deleteMomentsPostReply", call -> delete(call, "postReply", call.number("momentsPostReviewReplyId")));
        // A comment and its post, each left out when it is gone (the thread screen tells the two apart).
        server.register("moments/getMomentsPostReviewInfo", call -> {
            call.session();
            JsonObject answer = new JsonObject();
            JsonObject post = call.state.table("post").get(call.number("postId"));
            JsonObject review = call.state.table("postReview").get(call.number("reviewId"));
            if (post != null) {
                answer.add("post", postView(call, post));
            }
            if (post != null && review != null) {
                answer.add("review", reviewView(call, review));
            }
            return answer;
        });
        server.register("moments/getPostReviewReplyList", call -> {
            long reviewId = record(call, "postReview", call.number("reviewId")).get("id").getAsLong();
            long time = call.number("time");
            List<JsonObject> replies = new ArrayList<JsonObject>();
            for (JsonObject reply : call.state.table("postReply").values()) {
                if (reply.get("reviewId").getAsLong() == reviewId && reply.get("replyTime").getAsLong() > time) {
                    replies.add(replyView(call, reply));
                }
            }
            return DynamicHandlers.pageByCursor(call, replies, "replyTime", "replyList");
        });
        server.register("moments/searchPosts", call -> {
            String keyword = call.string("keyword").trim();
            List<JsonObject> found = DynamicHandlers.filter(posts(call), p -> !keyword.isEmpty() && DynamicHandlers.string(p, "content").contains(keyword));
            JsonArray items = new JsonArray();
            DynamicHandlers.pageByNumber(call, found, "pageNum").forEach(items::add);
            JsonObject answer = new JsonObject();
            answer.add("postList", items);
            answer.addProperty("count", found.size());
            return answer;
        });
        server.register("moments/getTagList", call -> {
            call.session();
            long circleId = call.number("circleId");
            if (circleId <= 0 && call.number("topicId") > 0) {
                circleId = topic(call, call.number("topicId")).get("circleId").getAsLong();
            }
            JsonArray tags = new JsonArray();
            for (JsonObject tag : call.state.table("tag").values()) {
                if (tag.get("circleId").getAsLong() == circleId) {
                    tags.add(tag);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("tagList", tags);
            return answer;
        });
        // The topic list and a topic's posts are paged by number, the page coming as pageTime.
        server.register("moments/getTopciList", call -> {
            List<JsonObject> topics = new ArrayList<JsonObject>();
            for (JsonObject topic : call.state.table("topic").descendingMap().values()) {
                topics.add(topicDetail(call, topic));
            }
            JsonArray items = new JsonArray();
            DynamicHandlers.pageByNumber(call, topics, "pageTime").forEach(items::add);
            JsonObject answer = new JsonObject();
            answer.add("topics", items);
            answer.addProperty("count", topics.size());
            return answer;
        });
        server.register("moments/getHotTopicList", call -> {
            call.session();
            long circleId = call.number("circleId");
            List<JsonObject> topics = DynamicHandlers.filter(call.state.table("topic").values(),
                    t -> (circleId <= 0 || t.get("circleId").getAsLong() == circleId) && t.get("isOver").getAsInt() != 1);
            topics.sort(Comparator.comparingInt((JsonObject t) -> t.getAsJsonArray("memberUids").size()).reversed());
            JsonArray items = new JsonArray();
            for (JsonObject topic : DynamicHandlers.pageByNumber(call, topics, "pageNum")) {
                items.add(topicBean(topic));
            }
            JsonObject answer = new JsonObject();
            answer.add("topics", items);
            return answer;
        });
        server.register("moments/getTopicDetail", call -> topicDetail(call, topic(call, call.number("topicId"))));
        server.register("moments/joinTopic", call -> join(call, topic(call, call.number("topicId")), true));
        server.register("moments/quitTopic", call -> join(call, topic(call, call.number("topicId")), false));
        server.register("moments/getTopicPostList", MomentsHandlers::topicPosts);
        server.register("moments/supportTopicVoteTool", MomentsHandlers::vote);
    }

    /** The operator content a new server starts with. */
    static void seed(State state) {
        long[] circles = new long[2];
        String[][] names = {{"Cats", "Everything about cats"}, {"Dogs", "Everything about dogs"}};
        for (int i = 0; i < circles.length; i++) {
            JsonObject circle = new JsonObject();
            circles[i] = state.nextId();
            circle.addProperty("id", circles[i]);
            circle.addProperty("circleName", names[i][0]);
            circle.addProperty("content", names[i][1]);
            circle.addProperty("icon", "");
            circle.addProperty("circleType", 1);
            circle.addProperty("adminUid", 0);
            circle.add("memberUids", new JsonArray());
            state.table("circle").put(circles[i], circle);
            for (String name : new String[]{"Daily", "Help", "Photos", "Food"}) {
                JsonObject tag = new JsonObject();
                long id = state.nextId();
                tag.addProperty("id", id);
                tag.addProperty("tagId", id);
                tag.addProperty("tagName", name);
                tag.addProperty("circleId", circles[i]);
                state.table("tag").put(id, tag);
            }
        }
        long now = System.currentTimeMillis();
        JsonObject topic = new JsonObject();
        long topicId = state.nextId();
        topic.addProperty("id", topicId);
        topic.addProperty("title", "#My pet's favourite toy#");
        topic.addProperty("content", "Show us the toy your pet loves most.");
        topic.addProperty("icon", "");
        topic.addProperty("circleId", circles[0]);
        topic.addProperty("startTime", now - DAY);
        topic.addProperty("endTime", now + 30 * DAY);
        topic.addProperty("isOver", 0);
        topic.add("memberUids", new JsonArray());
        JsonObject tool = new JsonObject();
        tool.addProperty("id", state.nextId());
        tool.addProperty("voteName", "Which toy wins?");
        tool.addProperty("maxSelectNum", 1);
        tool.addProperty("isEnable", 1);
        tool.addProperty("isOver", 0);
        tool.addProperty("startTime", now - DAY);
        tool.addProperty("endTime", now + 30 * DAY);
        JsonArray items = new JsonArray();
        for (String option : new String[]{"Ball", "Rope", "Feather"}) {
            JsonObject item = new JsonObject();
            item.addProperty("id", state.nextId());
            item.addProperty("content", option);
            items.add(item);
        }
        tool.add("items", items);
        tool.add("votes", new JsonObject());
        topic.add("tool", tool);
        state.table("topic").put(topicId, topic);
    }

    // ---- circles ----

    private static boolean isMember(JsonObject circleOrTopic, long uid) {
        return circleOrTopic.getAsJsonArray("memberUids").contains(new JsonPrimitive(uid));
    }

    private static JsonObject circle(Call call, long id) throws ServerError {
        JsonObject circle = call.state.table("circle").get(id);
        if (circle == null) {
            throw new ServerError(404, "no such circle");
        }
        return circle;
    }

    /** A circle as a MomentBean. */
    private static JsonObject circleBean(State state, JsonObject circle) {
        JsonObject bean = circle.deepCopy();
        bean.remove("memberUids");
        bean.add("user", DynamicHandlers.user(state, 0, circle.get("adminUid").getAsLong()));
        return bean;
    }

    private static int postCount(State state, long circleId) {
        return DynamicHandlers.filter(state.table("post").values(), p -> p.get("circleId").getAsLong() == circleId).size();
    }

    /** The circles that pass, as MomentCommonBeans for the caller. */
    private static JsonArray circles(Call call, java.util.function.Predicate<JsonObject> filter) throws ServerError {
        long me = call.session();
        JsonArray list = new JsonArray();
        for (JsonObject circle : call.state.table("circle").values()) {
            if (filter.test(circle)) {
                JsonObject common = new JsonObject();
                common.add("circle", circleBean(call.state, circle));
                common.addProperty("postCount", postCount(call.state, circle.get("id").getAsLong()));
                common.addProperty("isJoin", isMember(circle, me) ? 2 : 1);
                list.add(common);
            }
        }
        return list;
    }

    private static JsonObject circleList(Call call, JsonArray circles, boolean paged) {
        List<JsonElement> all = new ArrayList<JsonElement>();
        circles.forEach(all::add);
        JsonArray items = new JsonArray();
        (paged ? DynamicHandlers.pageByNumber(call, all, "pageNum") : all).forEach(items::add);
        JsonObject answer = new JsonObject();
        answer.add("circles", items);
        answer.addProperty("count", all.size());
        return answer;
    }

    private static JsonObject circleDetail(Call call) throws ServerError {
        long me = call.session();
        JsonObject circle = circle(call, call.number("momentsId"));
        long id = circle.get("id").getAsLong();
        JsonObject detail = new JsonObject();
        detail.add("circle", circleBean(call.state, circle));
        detail.addProperty("isJoin", isMember(circle, me) ? 2 : 1);
        detail.addProperty("memberCount", circle.getAsJsonArray("memberUids").size());
        detail.addProperty("postCount", postCount(call.state, id));
        long today = System.currentTimeMillis() - DAY;
        detail.addProperty("dayNewPostCount", DynamicHandlers.filter(call.state.table("post").values(),
                p -> p.get("circleId").getAsLong() == id && p.get("createTime").getAsLong() > today).size());
        JsonArray tags = new JsonArray();
        for (JsonObject tag : call.state.table("tag").values()) {
            if (tag.get("circleId").getAsLong() == id) {
                tags.add(tag);
            }
        }
        detail.add("tagList", tags);
        detail.add("topPosts", new JsonArray());
        detail.add("banners", new JsonArray());
        return detail;
    }

    /** Joins (or leaves) a circle or a topic. */
    private static Boolean join(Call call, JsonObject circleOrTopic, boolean join) throws ServerError {
        long uid = call.uid();
        synchronized (circleOrTopic) {
            JsonArray members = circleOrTopic.getAsJsonArray("memberUids");
            members.remove(new JsonPrimitive(uid));
            if (join) {
                members.add(uid);
            }
        }
        return Boolean.TRUE;
    }

    // ---- posts ----

    private static JsonObject post(Call call, long id) throws ServerError {
        return DynamicHandlers.record(call, DynamicHandlers.TYPE_POST, id);
    }

    private static JsonObject record(Call call, String table, long id) throws ServerError {
        JsonObject record = call.state.table(table).get(id);
        if (record == null) {
            throw new ServerError(POST_DELETED, "");
        }
        return record;
    }

    /** The post as the caller sees it (a MomentPostBean). */
    static JsonObject postView(Call call, JsonObject post) throws ServerError {
        long me = call.session();
        JsonObject view = post.deepCopy();
        JsonArray likeUids = (JsonArray) view.remove("likeUids");
        view.remove("likeTimes");
        long id = post.get("id").getAsLong();
        view.add("user", DynamicHandlers.user(call.state, me, post.get("uid").getAsLong()));
        JsonObject circle = call.state.table("circle").get(post.get("circleId").getAsLong());
        if (circle != null) {
            view.add("circle", circleBean(call.state, circle));
        }
        JsonArray topics = new JsonArray();
        for (JsonElement topicId : post.getAsJsonArray("topicIds")) {
            JsonObject topic = call.state.table("topic").get(topicId.getAsLong());
            if (topic != null) {
                topics.add(topicBean(topic));
            }
        }
        view.add("topics", topics);
        JsonArray tags = new JsonArray();
        for (JsonElement tagId : post.getAsJsonArray("tagIds")) {
            JsonObject tag = call.state.table("tag").get(tagId.getAsLong());
            if (tag != null) {
                tags.add(tag);
            }
        }
        view.add("tags", tags);
        view.addProperty("likeNum", likeUids.size());
        view.addProperty("isLike", likeUids.contains(new JsonPrimitive(me)) ? 1 : 0);
        JsonArray likes = new JsonArray();
        for (int i = likeUids.size() - 1; i >= 0 && likes.size() < 8; i--) {
            likes.add(DynamicHandlers.user(call.state, me, likeUids.get(i).getAsLong()));
        }
        view.add("likes", likes);
        view.addProperty("reviewCount", DynamicHandlers.filter(call.state.table("postReview").values(), r -> r.get("postId").getAsLong() == id).size());
        boolean collected = false;
        for (JsonObject collect : call.state.table("collect").values()) {
            collected |= collect.get("uid").getAsLong() == me && collect.get("type").getAsInt() == 7 && collect.get("targetId").getAsLong() == id;
        }
        view.addProperty("isCollect", collected ? 1 : 0);
        return view;
    }

    /** Every post, newest first, for the caller. */
    private static List<JsonObject> posts(Call call) throws ServerError {
        List<JsonObject> posts = new ArrayList<JsonObject>();
        for (JsonObject post : call.state.table("post").descendingMap().values()) {
            posts.add(postView(call, post));
        }
        return posts;
    }

    private static int likes(JsonObject postView) {
        return postView.get("likeNum").getAsInt();
    }

    /** type 0 all, 1 recommended (most liked first), 2 latest; tagId filters; time is the cursor. */
    private static JsonObject circlePosts(Call call) throws ServerError {
        long circleId = circle(call, call.number("momentsId")).get("id").getAsLong();
        long tagId = call.number("tagId");
        long time = call.number("time");
        List<JsonObject> posts = DynamicHandlers.filter(posts(call), p -> p.getAsJsonObject("circle") != null
                && p.getAsJsonObject("circle").get("id").getAsLong() == circleId
                && (tagId <= 0 || p.getAsJsonArray("tagIds").contains(new JsonPrimitive(tagId)))
                && (time <= 0 || p.get("createTime").getAsLong() < time));
        if (call.number("type") == 1) {
            posts.sort(Comparator.comparingInt(MomentsHandlers::likes).reversed());
        }
        return DynamicHandlers.pageByCursor(call, posts, "createTime", "posts");
    }

    /**
     * The circles' posts for the moments home by last activity: those newer than beforeExtTime,
     * the newest the app holds (0: the newest page).
     */
    private static JsonObject recommendPosts(Call call) throws ServerError {
        long newest = call.number("beforeExtTime");
        List<JsonObject> posts = DynamicHandlers.filter(posts(call), p -> p.has("circle") && p.get("extTime").getAsLong() > newest);
        posts.sort(Comparator.comparingLong((JsonObject p) -> p.get("extTime").getAsLong()).reversed());
        JsonObject answer = DynamicHandlers.pageByCursor(call, posts, "extTime", "posts");
        answer.add("topPosts", new JsonArray());
        answer.add("positionAds", new JsonArray());
        return answer;
    }

    private static long[] ids(String list) {
        List<Long> ids = new ArrayList<Long>();
        for (String id : list.split(",")) {
            if (id.trim().matches("\\d+")) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        return ids.stream().mapToLong(Long::longValue).toArray();
    }

    /** publishTextPost, publishImagesPost (also an article when articleId is given), publishVideoPost. */
    private static JsonObject publish(Call call) throws ServerError {
        long uid = call.uid();
        long circleId = call.number("momentId");
        if (circleId > 0) {
            circle(call, circleId);
        }
        JsonArray topicIds = new JsonArray();
        for (long topicId : ids(call.string("topicId"))) {
            if (topic(call, topicId).get("isOver").getAsInt() == 1) {
                throw new ServerError(400, "the topic is over");
            }
            topicIds.add(topicId);
        }
        if (circleId <= 0 && topicIds.size() == 0) {
            throw new ServerError(400, "no circle or topic");
        }
        JsonArray tagIds = new JsonArray();
        for (long tagId : ids(call.string("topicTagIds"))) {
            tagIds.add(tagId);
        }
        JsonObject post = new JsonObject();
        long id = call.state.nextId();
        long now = System.currentTimeMillis();
        post.addProperty("id", id);
        post.addProperty("uid", uid);
        post.addProperty("circleId", Math.max(0, circleId));
        post.add("topicIds", topicIds);
        post.add("tagIds", tagIds);
        post.addProperty("content", call.string("content"));
        post.addProperty("type", call.number("type"));
        post.add("imageUrls", call.params.has("imageUrls") ? call.params.getAsJsonArray("imageUrls") : new JsonArray());
        if (call.params.has("videoUrl")) {
            post.addProperty("attachment", call.string("videoUrl"));
        }
        if (call.number("articleId") > 0) {
            post.add("article", record(call, "article", call.number("articleId")).deepCopy());
        }
        post.add("pet", DynamicHandlers.pet(call.state, uid, call.number("petId")));
        post.addProperty("address", call.string("place"));
        post.addProperty("lat", call.number("lat"));
        post.addProperty("lng", call.number("lng"));
        post.addProperty("createTime", now);
        post.addProperty("extTime", now);
        post.add("likeUids", new JsonArray());
        post.add("likeTimes", new JsonObject());
        call.state.table("post").put(id, post);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }

    private static JsonObject publishArticle(Call call) throws ServerError {
        long uid = call.uid();
        if (call.string("title").trim().isEmpty()) {
            throw new ServerError(400, "no title");
        }
        JsonObject article = new JsonObject();
        long id = call.state.nextId();
        article.addProperty("id", id);
        article.addProperty("uid", uid);
        article.addProperty("title", call.string("title"));
        article.addProperty("summary", call.string("summary"));
        article.add("htmlContent", call.params.get("htmlContent"));
        article.add("imageUrls", call.params.has("imageUrls") ? call.params.getAsJsonArray("imageUrls") : new JsonArray());
        call.state.table("article").put(id, article);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }

    // ---- comments and replies ----

    private static JsonObject reviewView(Call call, JsonObject review) throws ServerError {
        JsonObject view = review.deepCopy();
        view.add("user", DynamicHandlers.user(call.state, call.session(), review.get("uid").getAsLong()));
        List<JsonObject> replies = DynamicHandlers.filter(call.state.table("postReply").values(), r -> r.get("reviewId").getAsLong() == review.get("id").getAsLong());
        view.addProperty("replyCount", replies.size());
        JsonArray first = new JsonArray();
        for (JsonObject reply : replies.subList(0, Math.min(2, replies.size()))) {
            first.add(replyView(call, reply));
        }
        view.add("replyList", first);
        return view;
    }

    private static JsonObject replyView(Call call, JsonObject reply) throws ServerError {
        JsonObject view = reply.deepCopy();
        view.add("user", DynamicHandlers.user(call.state, call.session(), reply.get("uid").getAsLong()));
        if (reply.get("atUid").getAsLong() > 0) {
            view.add("atUser", DynamicHandlers.user(call.state, call.session(), reply.get("atUid").getAsLong()));
        }
        return view;
    }

    /** The comments in floor order after time; showOwner 1 keeps the post author's only. */
    private static JsonObject reviews(Call call) throws ServerError {
        JsonObject post = post(call, call.number("postId"));
        long postId = post.get("id").getAsLong();
        long author = post.get("uid").getAsLong();
        long time = call.number("time");
        boolean ownerOnly = call.number("showOwner") == 1;
        List<JsonObject> reviews = new ArrayList<JsonObject>();
        for (JsonObject review : call.state.table("postReview").values()) {
            if (review.get("postId").getAsLong() == postId && review.get("reviewTime").getAsLong() > time
                    && (!ownerOnly || review.get("uid").getAsLong() == author)) {
                reviews.add(reviewView(call, review));
            }
        }
        return DynamicHandlers.pageByCursor(call, reviews, "reviewTime", "reviewList");
    }

    private static void checkText(Call call) throws ServerError {
        String content = call.string("content").trim();
        if (content.isEmpty() || content.length() > 500) {
            throw new ServerError(400, "the text must have 1 to 500 characters");
        }
    }

    private static JsonObject review(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject post = post(call, call.number("momentsPostId"));
        checkText(call);
        long postId = post.get("id").getAsLong();
        int cell = 1;
        for (JsonObject other : call.state.table("postReview").values()) {
            if (other.get("postId").getAsLong() == postId) {
                cell = Math.max(cell, other.get("cell").getAsInt() + 1);
            }
        }
        JsonObject review = new JsonObject();
        long id = call.state.nextId();
        long now = System.currentTimeMillis();
        review.addProperty("id", id);
        review.addProperty("postId", postId);
        review.addProperty("uid", uid);
        review.addProperty("type", 1);
        review.addProperty("content", call.string("content"));
        JsonArray images = call.params.has("imageUrls") ? call.params.getAsJsonArray("imageUrls") : new JsonArray();
        review.add("imageUrls", images);
        review.addProperty("reviewTime", now);
        review.addProperty("cell", cell);
        call.state.table("postReview").put(id, review);
        post.addProperty("extTime", now);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("cell", cell);
        if (images.size() > 0) {
            answer.add("imageUrl", images.get(0));
        }
        return answer;
    }

    private static JsonObject reply(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject post = post(call, call.number("momentsPostId"));
        JsonObject review = record(call, "postReview", call.number("reviewId"));
        checkText(call);
        JsonObject reply = new JsonObject();
        long id = call.state.nextId();
        reply.addProperty("id", id);
        reply.add("reviewId", review.get("id"));
        reply.add("postId", post.get("id"));
        reply.addProperty("uid", uid);
        reply.addProperty("atUid", call.number("atUid"));
        reply.addProperty("content", call.string("content"));
        reply.addProperty("replyTime", System.currentTimeMillis());
        call.state.table("postReply").put(id, reply);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }

    /** A comment or reply may be deleted by its author or by the post's author. */
    private static Boolean delete(Call call, String table, long id) throws ServerError {
        long uid = call.uid();
        JsonObject record = record(call, table, id);
        JsonObject post = call.state.table("post").get(record.get("postId").getAsLong());
        if (record.get("uid").getAsLong() != uid && (post == null || post.get("uid").getAsLong() != uid)) {
            throw new ServerError(403, "not yours");
        }
        call.state.table(table).remove(id);
        if (table.equals("postReview")) {
            call.state.table("postReply").values().removeIf(r -> r.get("reviewId").getAsLong() == id);
        }
        return Boolean.TRUE;
    }

    // ---- topics and polls ----

    private static JsonObject topic(Call call, long id) throws ServerError {
        JsonObject topic = call.state.table("topic").get(id);
        if (topic == null) {
            throw new ServerError(404, "no such topic");
        }
        return topic;
    }

    /** A topic as a TopicBean. */
    private static JsonObject topicBean(JsonObject topic) {
        JsonObject bean = topic.deepCopy();
        bean.remove("memberUids");
        bean.remove("tool");
        return bean;
    }

    private static JsonObject topicDetail(Call call, JsonObject topic) throws ServerError {
        long me = call.session();
        long id = topic.get("id").getAsLong();
        JsonObject detail = new JsonObject();
        detail.add("topic", topicBean(topic));
        List<JsonObject> posts = DynamicHandlers.filter(call.state.table("post").values(), p -> p.getAsJsonArray("topicIds").contains(new JsonPrimitive(id)));
        detail.addProperty("postCount", posts.size());
        detail.addProperty("memberCount", topic.getAsJsonArray("memberUids").size());
        int activity = topic.getAsJsonArray("memberUids").size() + posts.size();
        for (JsonObject post : posts) {
            activity += post.getAsJsonArray("likeUids").size();
        }
        detail.addProperty("activityCount", activity);
        detail.addProperty("isJoin", isMember(topic, me) ? 2 : 1);
        if (topic.has("tool")) {
            detail.add("tool", toolView(topic.getAsJsonObject("tool"), me));
        }
        detail.add("banners", new JsonArray());
        return detail;
    }

    /** The poll with its counts and what the caller chose (selectItems, items' isChecked). */
    private static JsonObject toolView(JsonObject tool, long me) {
        JsonObject view = tool.deepCopy();
        JsonObject votes = (JsonObject) view.remove("votes");
        JsonArray mine = votes.has(String.valueOf(me)) ? votes.getAsJsonArray(String.valueOf(me)) : new JsonArray();
        int total = 0;
        for (JsonElement element : view.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            int count = 0;
            for (java.util.Map.Entry<String, JsonElement> vote : votes.entrySet()) {
                count += vote.getValue().getAsJsonArray().contains(item.get("id")) ? 1 : 0;
            }
            item.addProperty("count", count);
            item.addProperty("isChecked", mine.contains(item.get("id")));
            total += count;
        }
        view.add("selectItems", mine);
        view.addProperty("totalVoteCounts", total);
        return view;
    }

    /** One vote a user: 1 to maxSelectNum of the poll's items, while it is open. */
    private static JsonObject vote(Call call) throws ServerError {
        long uid = call.uid();
        long toolId = call.number("toolId");
        for (JsonObject topic : call.state.table("topic").values()) {
            JsonObject tool = topic.getAsJsonObject("tool");
            if (tool == null || tool.get("id").getAsLong() != toolId) {
                continue;
            }
            long now = System.currentTimeMillis();
            if (tool.get("isEnable").getAsInt() == 0 || tool.get("isOver").getAsInt() == 1
                    || now < tool.get("startTime").getAsLong() || now > tool.get("endTime").getAsLong()) {
                throw new ServerError(400, "the vote is not open");
            }
            JsonArray chosen = call.params.has("selectedSubIds") ? call.params.getAsJsonArray("selectedSubIds") : new JsonArray();
            int max = Math.max(1, tool.get("maxSelectNum").getAsInt());
            if (chosen.size() == 0 || chosen.size() > max) {
                throw new ServerError(400, "choose 1 to " + max + " items");
            }
            JsonArray ids = new JsonArray();
            for (JsonElement item : tool.getAsJsonArray("items")) {
                ids.add(item.getAsJsonObject().get("id"));
            }
            JsonArray votes = new JsonArray();
            for (JsonElement id : chosen) {
                if (!ids.contains(new JsonPrimitive(id.getAsLong()))) {
                    throw new ServerError(400, "no such item");
                }
                votes.add(id.getAsLong());
            }
            synchronized (tool) {
                if (tool.getAsJsonObject("votes").has(String.valueOf(uid))) {
                    throw new ServerError(400, "already voted");
                }
                tool.getAsJsonObject("votes").add(String.valueOf(uid), votes);
            }
            JsonObject view = toolView(tool, uid);
            JsonObject answer = new JsonObject();
            answer.add("items", view.get("items"));
            answer.add("selectItems", view.get("selectItems"));
            answer.add("totalVoteCounts", view.get("totalVoteCounts"));
            return answer;
        }
        throw new ServerError(404, "no such vote");
    }

    /** showType 1 hot (most liked first), 2 new; pageTime is the page number. */
    private static JsonObject topicPosts(Call call) throws ServerError {
        long topicId = topic(call, call.number("topicId")).get("id").getAsLong();
        List<JsonObject> posts = DynamicHandlers.filter(posts(call), p -> p.getAsJsonArray("topicIds").contains(new JsonPrimitive(topicId)));
        if (call.number("showType") == 1) {
            posts.sort(Comparator.comparingInt(MomentsHandlers::likes).reversed());
        }
        JsonArray items = new JsonArray();
        DynamicHandlers.pageByNumber(call, posts, "pageTime").forEach(items::add);
        JsonObject answer = new JsonObject();
        answer.add("posts", items);
        answer.addProperty("count", posts.size());
        return answer;
    }
}
