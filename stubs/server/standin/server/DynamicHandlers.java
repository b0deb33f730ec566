/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer), written for the
 * Show tab: the "dynamic" and "share" stores and the ads. A share is a record of the
 * table "share" (the JSON of the app's ShareBean: id, content, type 1 images / 3 video / 4 text,
 * imageUrls, attachment, pet, address, createTime, plus uid, likeUids and likeTimes {uid: time});
 * a circle post lives in "post" (MomentsHandlers). Feeds answer both as DynamicBeans
 * ({dynamicType 1 share / 2 post, targetId, createTime, choiceTime, object}). Fields that depend
 * on who asks (isLike, likeNum, reviewNum, the author's relation) are worked out for the caller
 * on every answer.
 *
 * Follows: the feeds read the table "follow", one record per follow {uid: follower, friendUid:
 * followed}, which the user store's addFriend/delFriend handlers are to keep.
 * Curated feed: the stand-in's editors pick every share and post at once (choiceTime = createTime).
 * Sections (headlines) are operator content: records of "section" ({title, summary, image,
 * pageViews, mods: [{modName, shareIds}]}), put in State by whoever runs the server; so are the
 * ads of "ad" (the app's AdBeans: placeType, openType, redirectUrl, imageUrl, content).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.Handler;
import standin.server.StandInServer.ServerError;

/**
 * Serves the share, dynamic, ranking, section and ad routes it registers on StandInServer, each
 * handler reading or changing JSON tables of the State carried by the call. Stored share records
 * keep likeUids and likeTimes, and a like is first removed and then appended at the end of
 * likeUids. shareView deep-copies a record and swaps those two fields for the caller's likeNum,
 * isLike, up to eight likers from the end of the list and up to three reviews. allDynamics wraps
 * views of every share and post into DynamicBeans sorted newest first, and most feed and category
 * handlers filter that list and cut a page with pageByNumber or pageByCursor.
 */
final class DynamicHandlers {

    static final int TYPE_SHARE = 1;
    static final int TYPE_POST = 2;
    /** Error of a share that is gone, as ShareDetailActivity expects it. */
    static final int SHARE_DELETED = 6103;

    private DynamicHandlers() {
    }

    static void register(StandInServer server) {
        server.register("dynamic/addTextShare", DynamicHandlers::addShare);
        server.register("dynamic/addImagesShare", DynamicHandlers::addShare);
        server.register("dynamic/addVideoShare", DynamicHandlers::addShare);
        server.register("dynamic/deleteDynamic", DynamicHandlers::deleteDynamic);
        server.register("dynamic/likeDynamic", call -> like(call, true));
        server.register("dynamic/unlikeDynamic", call -> like(call, false));
        server.register("dynamic/getDynamicLikes", DynamicHandlers::likes);
        server.register("dynamic/choiceDynamics", DynamicHandlers::choice);
        server.register("dynamic/myDynamics", DynamicHandlers::myDynamics);
        server.register("dynamic/getDynamicUnreadCount", call -> {
            long since = call.number("sinceTime");
            JsonObject answer = new JsonObject();
            answer.addProperty("count", followedDynamics(call).stream().filter(d -> d.get("createTime").getAsLong() > since).count());
            return answer;
        });
        // The categories of DynamicRecommendActivity, each a view of all shares and posts.
        // Latest is paged by time, the cursor coming as pageNum.
        server.register("dynamic/dynamicLatest", cursorCategory(d -> true, "pageNum"));
        server.register("dynamic/dynamicRecommendList", category(d -> true, true));
        server.register("dynamic/dynamicRecommendBoysAndGirls", category(d -> author(d).has("gender") && author(d).get("gender").getAsInt() > 0, false));
        server.register("dynamic/dynamicRecommendNears", category(d -> !string(d.getAsJsonObject("object"), "address").isEmpty(), false));
        server.register("dynamic/dynamicRecommendStarDynamics", category(d -> isStar(author(d)), false));
        server.register("dynamic/dynamicRecommendNewPets", cursorCategory(d -> d.has("pet") && d.get("pet").isJsonObject(), "timeStamp"));
        server.register("dynamic/circleArticleList", cursorCategory(d -> d.has("article") && d.get("article").isJsonObject(), "timeStamp"));
        server.register("dynamic/recommendStars", DynamicHandlers::recommendStars);
        server.register("dynamic/getDayRankList", DynamicHandlers::dayRank);
        server.register("dynamic/getHistoryRankList", DynamicHandlers::historyRank);
        server.register("dynamic/getSectionList", DynamicHandlers::sections);
        server.register("dynamic/getSectionDetail", DynamicHandlers::section);

        // Ads (operator content, table "ad": AdBeans) of the places whose bits are in flag.
        server.register("business/getAdvertising", call -> {
            call.session();
            long flag = call.number("flag");
            JsonArray ads = new JsonArray();
            for (JsonObject ad : call.state.table("ad").values()) {
                if ((ad.get("placeType").getAsLong() & flag) != 0) {
                    ads.add(ad);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("ads", ads);
            return answer;
        });
        server.register("share/getShareInfo", call -> {
            call.session();
            return shareView(call, share(call, call.number("shareId")));
        });
        server.register("share/getShareReviews", DynamicHandlers::shareReviews);
        server.register("share/reviewShare", DynamicHandlers::reviewShare);
        server.register("share/deleteShareReview", DynamicHandlers::deleteShareReview);
        server.register("share/getRecommend", DynamicHandlers::recommendUsers);
    }

    // ---- shares ----

    private static JsonObject addShare(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject share = new JsonObject();
        long id = call.state.nextId();
        share.addProperty("id", id);
        share.addProperty("uid", uid);
        share.addProperty("content", call.string("content"));
        share.addProperty("type", call.number("type"));
        share.addProperty("lat", call.number("longLat"));
        share.addProperty("lng", call.number("longLng"));
        share.addProperty("address", call.string("location"));
        JsonArray images = call.params.has("imageUrls") ? call.params.getAsJsonArray("imageUrls") : new JsonArray();
        share.add("imageUrls", images);
        if (images.size() > 0) {
            share.add("url", images.get(0).getAsJsonObject().get("image"));
            share.add("imageSize", images.get(0).getAsJsonObject().get("size"));
        }
        if (call.params.has("videoUrl")) {
            // A video share's url is the video, its attachment the cover (ShareBean.getVideoUrl).
            share.add("attachment", share.get("url"));
            share.addProperty("url", call.string("videoUrl"));
        }
        share.add("pet", pet(call.state, uid, call.number("petId")));
        share.addProperty("createTime", System.currentTimeMillis());
        share.add("likeUids", new JsonArray());
        share.add("likeTimes", new JsonObject());
        call.state.table("share").put(id, share);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }

    private static JsonObject share(Call call, long id) throws ServerError {
        JsonObject share = call.state.table("share").get(id);
        if (share == null) {
            throw new ServerError(SHARE_DELETED, "");
        }
        return share;
    }

    /** The share as the caller sees it (a ShareBean). */
    static JsonObject shareView(Call call, JsonObject share) throws ServerError {
        long me = call.session();
        JsonObject view = share.deepCopy();
        JsonArray likeUids = (JsonArray) view.remove("likeUids");
        view.remove("likeTimes");
        view.add("user", user(call.state, me, share.get("uid").getAsLong()));
        view.addProperty("likeNum", likeUids.size());
        view.addProperty("isLike", likeUids.contains(new JsonPrimitive(me)) ? 1 : 0);
        JsonArray likes = new JsonArray();
        for (int i = likeUids.size() - 1; i >= 0 && likes.size() < 8; i--) {
            likes.add(user(call.state, me, likeUids.get(i).getAsLong()));
        }
        view.add("likes", likes);
        List<JsonObject> reviews = filter(call.state.table("shareReview").descendingMap().values(), r -> r.get("shareId").getAsLong() == share.get("id").getAsLong());
        view.addProperty("reviewNum", reviews.size());
        JsonArray latest = new JsonArray();
        for (JsonObject review : reviews.subList(0, Math.min(3, reviews.size()))) {
            latest.add(reviewView(call, review));
        }
        view.add("reviews", latest);
        return view;
    }

    private static JsonObject shareReviews(Call call) throws ServerError {
        long shareId = share(call, call.number("shareId")).get("id").getAsLong();
        List<JsonObject> reviews = filter(call.state.table("shareReview").descendingMap().values(), r -> r.get("shareId").getAsLong() == shareId);
        JsonArray items = new JsonArray();
        for (JsonObject review : pageByNumber(call, reviews, "pageNo")) {
            items.add(reviewView(call, review));
        }
        JsonObject answer = new JsonObject();
        answer.add("reviews", items);
        answer.addProperty("count", reviews.size());
        return answer;
    }

    private static JsonObject reviewView(Call call, JsonObject review) throws ServerError {
        JsonObject view = review.deepCopy();
        view.add("user", user(call.state, call.session(), review.get("uid").getAsLong()));
        if (review.get("atUid").getAsLong() > 0) {
            view.add("atUser", user(call.state, call.session(), review.get("atUid").getAsLong()));
        }
        return view;
    }

    /** A comment (reviewType 1) or a reply to atUid (reviewType 2) on a share. */
    private static JsonObject reviewShare(Call call) throws ServerError {
        long uid = call.uid();
        long shareId = share(call, call.number("shareId")).get("id").getAsLong();
        if (call.string("content").trim().isEmpty()) {
            throw new ServerError(400, "empty comment");
        }
        JsonObject review = new JsonObject();
        long id = call.state.nextId();
        review.addProperty("id", id);
        review.addProperty("shareId", shareId);
        review.addProperty("uid", uid);
        review.addProperty("type", call.number("reviewType"));
        review.addProperty("atUid", call.number("reviewType") == 2 ? call.number("atUid") : 0);
        review.addProperty("content", call.string("content"));
        review.addProperty("createTime", System.currentTimeMillis());
        call.state.table("shareReview").put(id, review);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }

    /** Only the comment's author or the share's owner may delete it. */
    private static Boolean deleteShareReview(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject review = call.state.table("shareReview").get(call.number("reviewId"));
        if (review == null) {
            throw new ServerError(404, "no such comment");
        }
        JsonObject share = call.state.table("share").get(review.get("shareId").getAsLong());
        if (review.get("uid").getAsLong() != uid && (share == null || share.get("uid").getAsLong() != uid)) {
            throw new ServerError(403, "not yours");
        }
        call.state.table("shareReview").remove(review.get("id").getAsLong());
        return Boolean.TRUE;
    }

    /** Users the caller does not follow yet, those with the most liked shares first. */
    private static JsonObject recommendUsers(Call call) throws ServerError {
        long me = call.session();
        JsonArray attentions = new JsonArray();
        for (long uid : usersByLikes(call.state, me)) {
            if (!follows(call.state, me, uid)) {
                JsonObject attention = new JsonObject();
                attention.add("user", user(call.state, me, uid));
                attention.addProperty("content", string(call.state.accounts.get(uid).user, "signText"));
                attentions.add(attention);
            }
            if (attentions.size() == 20) {
                break;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("attentions", attentions);
        return answer;
    }

    // ---- both kinds ----

    /** The record of a share (dynamicType 1) or a post (2). */
    static JsonObject record(Call call, int dynamicType, long id) throws ServerError {
        JsonObject record = call.state.table(dynamicType == TYPE_SHARE ? "share" : "post").get(id);
        if (record == null) {
            throw new ServerError(dynamicType == TYPE_SHARE ? SHARE_DELETED : MomentsHandlers.POST_DELETED, "");
        }
        return record;
    }

    private static Boolean deleteDynamic(Call call) throws ServerError {
        long uid = call.uid();
        int type = (int) call.number("dynamicType");
        JsonObject record = record(call, type, call.number("targetId"));
        if (record.get("uid").getAsLong() != uid) {
            throw new ServerError(403, "not yours");
        }
        call.state.table(type == TYPE_SHARE ? "share" : "post").remove(record.get("id").getAsLong());
        return Boolean.TRUE;
    }

    private static Boolean like(Call call, boolean like) throws ServerError {
        long uid = call.uid();
        JsonObject record = record(call, (int) call.number("dynamicType"), call.number("targetId"));
        synchronized (record) {
            JsonArray uids = record.getAsJsonArray("likeUids");
            uids.remove(new JsonPrimitive(uid));
            if (like) {
                uids.add(uid);
                record.getAsJsonObject("likeTimes").addProperty(String.valueOf(uid), System.currentTimeMillis());
            }
        }
        return Boolean.TRUE;
    }

    private static JsonObject likes(Call call) throws ServerError {
        long me = call.session();
        JsonObject record = record(call, (int) call.number("dynamicType"), call.number("targetId"));
        long before = call.number("time");
        JsonArray uids = record.getAsJsonArray("likeUids");
        List<JsonObject> likes = new ArrayList<JsonObject>();
        for (int i = uids.size() - 1; i >= 0; i--) {
            long uid = uids.get(i).getAsLong();
            JsonElement liked = record.getAsJsonObject("likeTimes").get(String.valueOf(uid));
            long time = liked == null ? 0 : liked.getAsLong();
            if (before <= 0 || time < before) {
                JsonObject like = new JsonObject();
                like.add("user", user(call.state, me, uid));
                like.addProperty("createTime", time);
                likes.add(like);
            }
        }
        JsonObject answer = pageByCursor(call, likes, "createTime", "likeList");
        answer.addProperty("count", uids.size());
        return answer;
    }

    /** Every share and post, newest first, as DynamicBeans for the caller. */
    static List<JsonObject> allDynamics(Call call) throws ServerError {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject share : call.state.table("share").values()) {
            all.add(dynamic(TYPE_SHARE, shareView(call, share)));
        }
        for (JsonObject post : call.state.table("post").values()) {
            all.add(dynamic(TYPE_POST, MomentsHandlers.postView(call, post)));
        }
        all.sort(Comparator.comparingLong((JsonObject d) -> d.get("createTime").getAsLong()).reversed());
        return all;
    }

    static JsonObject dynamic(int type, JsonObject view) {
        JsonObject dynamic = new JsonObject();
        dynamic.addProperty("dynamicType", type);
        dynamic.add("targetId", view.get("id"));
        dynamic.add("createTime", view.get("createTime"));
        dynamic.add("choiceTime", view.get("createTime"));
        dynamic.add("object", view);
        return dynamic;
    }

    private static JsonObject author(JsonObject dynamic) {
        return dynamic.getAsJsonObject("object").getAsJsonObject("user");
    }

    private static int likeNum(JsonObject dynamic) {
        return dynamic.getAsJsonObject("object").get("likeNum").getAsInt();
    }

    /** The curated feed: what is newer than the newest item the app holds (first), a page at most. */
    private static JsonObject choice(Call call) throws ServerError {
        long first = call.number("first");
        JsonArray dynamics = new JsonArray();
        for (JsonObject dynamic : allDynamics(call)) {
            if (dynamic.get("choiceTime").getAsLong() > first && dynamics.size() < 20) {
                dynamics.add(dynamic);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("dynamics", dynamics);
        answer.add("topDynamics", new JsonArray());
        answer.add("positions", new JsonArray());
        answer.add("positionAds", new JsonArray());
        return answer;
    }

    /** Shares and posts of the users the caller follows, and the caller's own. */
    private static List<JsonObject> followedDynamics(Call call) throws ServerError {
        long me = call.uid();
        return filter(allDynamics(call), d -> {
            long author = author(d).get("uid").getAsLong();
            return author == me || follows(call.state, me, author);
        });
    }

    /**
     * pullType 1: the newest page, with unreadNum the number newer than timeStamp (the newest the
     * app saw); pullType 2: the page older than timeStamp.
     */
    private static JsonObject myDynamics(Call call) throws ServerError {
        long me = call.uid();
        long timeStamp = call.number("timeStamp");
        List<JsonObject> feed = followedDynamics(call);
        JsonObject answer;
        if (call.number("pullType") == 2) {
            answer = pageByCursor(call, filter(feed, d -> d.get("createTime").getAsLong() < timeStamp), "createTime", "dynamics");
        } else {
            answer = pageByCursor(call, feed, "createTime", "dynamics");
            answer.addProperty("unreadNum", timeStamp <= 0 ? 0 : filter(feed, d -> d.get("createTime").getAsLong() > timeStamp).size());
        }
        boolean followsAnyone = false;
        for (JsonObject follow : call.state.table("follow").values()) {
            followsAnyone |= follow.get("uid").getAsLong() == me;
        }
        answer.addProperty("isAttention", followsAnyone ? 1 : 0);
        return answer;
    }

    /** A category paged by number (pageNum from 1); byLikes orders by likes rather than time. */
    private static Handler category(Predicate<JsonObject> filter, boolean byLikes) {
        return call -> {
            List<JsonObject> list = filter(allDynamics(call), filter);
            if (byLikes) {
                list.sort(Comparator.comparingInt(DynamicHandlers::likeNum).reversed());
            }
            JsonArray items = new JsonArray();
            for (JsonObject dynamic : pageByNumber(call, list, "pageNum")) {
                items.add(dynamic);
            }
            JsonObject answer = new JsonObject();
            answer.add("dynamics", items);
            answer.addProperty("count", list.size());
            return answer;
        };
    }

    /** A category paged by time: what is older than the cursor param (0: the newest page). */
    private static Handler cursorCategory(Predicate<JsonObject> filter, String cursorParam) {
        return call -> {
            long timeStamp = call.number(cursorParam);
            return pageByCursor(call, filter(allDynamics(call), d -> filter.test(d.getAsJsonObject("object"))
                    && (timeStamp <= 0 || d.get("createTime").getAsLong() < timeStamp)), "createTime", "dynamics");
        };
    }

    private static JsonObject recommendStars(Call call) throws ServerError {
        long me = call.session();
        List<Long> uids = filter(usersByLikes(call.state, me), uid -> isStar(call.state.accounts.get(uid).user));
        JsonArray users = new JsonArray();
        for (long uid : pageByNumber(call, uids, "pageNum")) {
            users.add(user(call.state, me, uid));
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        return answer;
    }

    private static boolean isStar(JsonObject user) {
        return user.has("authUserType") && user.get("authUserType").getAsInt() > 0;
    }

    // ---- rankings: shares by likes, one day at a time ----

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static List<JsonObject> dayRank(Call call, long day) throws ServerError {
        long start = dayStart(day);
        List<JsonObject> shares = new ArrayList<JsonObject>();
        for (JsonObject share : call.state.table("share").values()) {
            long created = share.get("createTime").getAsLong();
            if (created >= start && dayStart(created) == start) {
                shares.add(dynamic(TYPE_SHARE, shareView(call, share)));
            }
        }
        shares.sort(Comparator.comparingInt(DynamicHandlers::likeNum).reversed());
        return shares.subList(0, Math.min(30, shares.size()));
    }

    private static JsonObject dayRank(Call call) throws ServerError {
        JsonArray dynamics = new JsonArray();
        for (JsonObject dynamic : dayRank(call, call.number("timeStamp") > 0 ? call.number("timeStamp") : System.currentTimeMillis())) {
            dynamics.add(dynamic);
        }
        JsonObject answer = new JsonObject();
        answer.add("dynamics", dynamics);
        return answer;
    }

    /** The days before timeStamp (0: before today) that have shares, each with its top three. */
    private static JsonObject historyRank(Call call) throws ServerError {
        long before = dayStart(call.number("timeStamp") > 0 ? call.number("timeStamp") : System.currentTimeMillis());
        long pageSize = call.number("pageSize") > 0 ? call.number("pageSize") : 10;
        List<Long> days = new ArrayList<Long>();
        for (JsonObject share : call.state.table("share").values()) {
            long day = dayStart(share.get("createTime").getAsLong());
            if (day < before && !days.contains(day)) {
                days.add(day);
            }
        }
        days.sort(Comparator.reverseOrder());
        JsonArray ranks = new JsonArray();
        long last = 0;
        for (long day : days.subList(0, (int) Math.min(pageSize, days.size()))) {
            JsonObject rank = new JsonObject();
            rank.addProperty("date", day);
            JsonArray top = new JsonArray();
            for (JsonObject dynamic : dayRank(call, day)) {
                if (top.size() < 3) {
                    top.add(dynamic);
                }
            }
            rank.add("dynamics", top);
            ranks.add(rank);
            last = day;
        }
        JsonObject answer = new JsonObject();
        answer.add("ranks", ranks);
        answer.addProperty("time", last);
        answer.addProperty("count", days.size());
        return answer;
    }

    // ---- sections ----

    /** The sections, newest first, in pages of size; next is the page number (from 1). */
    private static JsonObject sections(Call call) throws ServerError {
        call.session();
        List<JsonObject> all = new ArrayList<JsonObject>(call.state.table("section").descendingMap().values());
        int size = call.number("size") > 0 ? (int) call.number("size") : 20;
        int from = (int) Math.min(all.size(), (Math.max(1, call.number("next")) - 1) * size);
        JsonArray sections = new JsonArray();
        for (JsonObject section : all.subList(from, Math.min(from + size, all.size()))) {
            JsonObject item = section.deepCopy();
            item.remove("mods");
            item.add("sectionId", section.get("id"));
            sections.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("sections", sections);
        answer.addProperty("count", all.size());
        return answer;
    }

    private static JsonObject section(Call call) throws ServerError {
        call.session();
        JsonObject section = call.state.table("section").get(call.number("id"));
        if (section == null) {
            throw new ServerError(404, "no such section");
        }
        section.addProperty("pageViews", section.has("pageViews") ? section.get("pageViews").getAsInt() + 1 : 1);
        JsonObject answer = new JsonObject();
        answer.add("title", section.get("title"));
        answer.add("summary", section.get("summary"));
        answer.add("coverImage", section.get("image"));
        JsonArray mods = new JsonArray();
        for (JsonElement element : section.has("mods") ? section.getAsJsonArray("mods") : new JsonArray()) {
            JsonObject mod = new JsonObject();
            mod.add("modName", element.getAsJsonObject().get("modName"));
            JsonArray dynamics = new JsonArray();
            for (JsonElement id : element.getAsJsonObject().getAsJsonArray("shareIds")) {
                JsonObject share = call.state.table("share").get(id.getAsLong());
                if (share != null) {
                    dynamics.add(dynamic(TYPE_SHARE, shareView(call, share)));
                }
            }
            mod.add("dynamics", dynamics);
            mods.add(mod);
        }
        answer.add("mods", mods);
        answer.add("ads", new JsonArray());
        return answer;
    }

    // ---- users ----

    static boolean follows(State state, long uid, long other) {
        for (JsonObject follow : state.table("follow").values()) {
            if (follow.get("uid").getAsLong() == uid && follow.get("friendUid").getAsLong() == other) {
                return true;
            }
        }
        return false;
    }

    /**
     * A user's public profile as viewer sees it (a UserBean): relation 2 when viewer follows them,
     * 3 when they follow viewer, 4 both, 0 neither.
     */
    static JsonObject user(State state, long viewer, long uid) {
        State.Account account = state.accounts.get(uid);
        JsonObject user = account == null ? new JsonObject() : account.user.deepCopy();
        user.addProperty("uid", uid);
        boolean following = follows(state, viewer, uid);
        boolean follower = follows(state, uid, viewer);
        user.addProperty("relation", following && follower ? 4 : following ? 2 : follower ? 3 : 0);
        return user;
    }

    /** The author's pet of that id, or JSON null (the owner). */
    static JsonElement pet(State state, long uid, long petId) {
        State.Account account = state.accounts.get(uid);
        if (petId > 0 && account != null && account.user.has("pets")) {
            for (JsonElement pet : account.user.getAsJsonArray("pets")) {
                if (pet.getAsJsonObject().get("id").getAsLong() == petId) {
                    return pet;
                }
            }
        }
        return com.google.gson.JsonNull.INSTANCE;
    }

    /** Every user but the caller, the one with the most likes on their shares and posts first. */
    private static List<Long> usersByLikes(State state, long me) {
        List<Long> uids = new ArrayList<Long>(state.accounts.keySet());
        uids.remove(me);
        uids.sort(Comparator.comparingInt((Long uid) -> {
            int likes = 0;
            for (String table : new String[]{"share", "post"}) {
                for (JsonObject record : state.table(table).values()) {
                    likes += record.get("uid").getAsLong() == uid ? record.getAsJsonArray("likeUids").size() : 0;
                }
            }
            return likes;
        }).reversed());
        return uids;
    }

    // ---- helpers ----

    static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    static <T> List<T> filter(Iterable<T> items, Predicate<T> filter) {
        List<T> list = new ArrayList<T>();
        for (T item : items) {
            if (filter.test(item)) {
                list.add(item);
            }
        }
        return list;
    }

    /** The page numbered by the param pageParam (from 1) of pageSize items. */
    static <T> List<T> pageByNumber(Call call, List<T> list, String pageParam) {
        long pageSize = call.number("pageSize") > 0 ? call.number("pageSize") : 20;
        long page = Math.max(1, call.number(pageParam));
        int from = (int) Math.min(list.size(), (page - 1) * pageSize);
        return list.subList(from, (int) Math.min(list.size(), from + pageSize));
    }

    /**
     * The first pageSize items of a list already cut at the cursor, as {listField, count, time},
     * time being the timeField of the page's last item (the app's next cursor).
     */
    static JsonObject pageByCursor(Call call, List<JsonObject> list, String timeField, String listField) {
        long pageSize = call.number("pageSize") > 0 ? call.number("pageSize") : 20;
        JsonArray items = new JsonArray();
        long time = 0;
        for (JsonObject item : list.subList(0, (int) Math.min(pageSize, list.size()))) {
            items.add(item);
            time = item.get(timeField).getAsLong();
        }
        JsonObject answer = new JsonObject();
        answer.add(listField, items);
        answer.addProperty("count", list.size());
        answer.addProperty("time", time);
        return answer;
    }
}
