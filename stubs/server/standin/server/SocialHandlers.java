/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer), written for the
 * chat and users screens: the social graph of the user store (/user/...), nearby users
 * (/services/getNearUsers), reports (/business/report) and the chat backgrounds. Tables:
 *   follow           {id, uid: follower, friendUid: followed, createTime} (DynamicHandlers reads it)
 *   specialAttention {id, uid, friendUid}: followed users the follower marked special
 *   black            {id, uid, blackUid, createTime}: the caller's blacklist
 *   note             {id, uid, friendUid, note}: the remark names a user gives others
 *   chatPrivacy      {id, uid, friendUid, privacy}: the privacy bits a user keeps per chat partner
 *   position         {id (= uid), lat, lng, time}: where a user last was (degrees x 1e6)
 *   report           {id, uid, reportType, objectId, reason, type, chatMessages, createTime}
 *   chatBackground   {id, name, icon, bigImage}: the preset chat backgrounds (seeded, with files)
 * Official accounts (uids 1..20000, as the app takes them) are seeded: 10001 the helper, which
 * takes chat messages, and 10002 the team account, which does not.
 * A new follower is told by a user notice on the chat socket (ChatServer.notice), the owner of
 * a liked or commented share or post by the unread count (81015, 81014) when connected.
 * Users are answered as the caller sees them: relation (2 following, 3 follower, 4 both, 0),
 * isSpecial (1 special, 2 not) and note (the caller's remark). This class registers last: it
 * wraps the user/getUserInfo and user/userBackgroundList handlers registered before it, and the
 * like and comment handlers.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.Handler;
import standin.server.StandInServer.ServerError;

final class SocialHandlers {

    static final String FOLLOW = "follow";
    private static final String SPECIAL = "specialAttention";
    static final String BLACK = "black";
    private static final String NOTE = "note";
    private static final String CHAT_PRIVACY = "chatPrivacy";
    private static final String POSITION = "position";
    private static final String REPORT = "report";
    private static final String CHAT_BACKGROUND = "chatBackground";

    /** The app's official accounts: uids 1..20000. */
    private static final long LAST_OFFICIAL_UID = 20000;
    /** The user notice of a new follower (NoticeMessagesActivity shows type 1 as one). */
    private static final int NOTICE_FOLLOWER = 1;
    /** UserController.getChatBackgroundList asks for type 2; the space covers are type 1. */
    private static final int BACKGROUND_TYPE_CHAT = 2;

    private SocialHandlers() {
    }

    static void register(StandInServer server) {
        seed(server);
        Handler info = server.handler("user/getUserInfo");
        server.register("user/getUserInfo", call -> userInfo(call, info));
        server.register("user/getSysUserInfo", SocialHandlers::sysUserInfo);
        server.register("user/addFriend", call -> follow(call, true));
        server.register("user/delFriend", call -> follow(call, false));
        server.register("user/specialAdd", call -> special(call, true));
        server.register("user/specialDel", call -> special(call, false));
        server.register("user/setBlack", call -> black(call, true));
        server.register("user/cancelBlack", call -> black(call, false));
        server.register("user/getBlackList", SocialHandlers::blackList);
        server.register("user/updateUserNote", SocialHandlers::updateNote);
        server.register("user/getUserFanses", call -> relations(call, "fans", false));
        server.register("user/getUserAttentions", call -> relations(call, "attentions", false));
        server.register("user/getCommonAttentions", call -> relations(call, "attentions", true));
        server.register("user/getFriendUsers", call -> relations(call, "friends", false));
        server.register("user/getRecommendUsers", SocialHandlers::recommendUsers);
        server.register("user/getUserByKeyword", SocialHandlers::search);
        server.register("user/getAuthUserList", SocialHandlers::authUsers);
        server.register("user/getChatPrivacy", call -> {
            JsonObject record = find(call.state, CHAT_PRIVACY, call.uid(), call.number("uid"));
            JsonObject answer = new JsonObject();
            answer.addProperty("privacy", record == null ? 0 : record.get("privacy").getAsInt());
            return answer;
        });
        server.register("user/updateChatPrivacy", call -> {
            JsonObject record = findOrAdd(call.state, CHAT_PRIVACY, call.uid(), account(call, call.number("uid")));
            record.addProperty("privacy", call.number("privacy"));
            return Boolean.TRUE;
        });
        server.register("user/getLikeUsers", SocialHandlers::likeUsers);
        server.register("user/getUserComments", SocialHandlers::comments);
        server.register("user/updateLocation", call -> {
            position(call, call.number("lat"), call.number("lng"));
            return Boolean.TRUE;
        });
        server.register("services/getNearUsers", SocialHandlers::nearUsers);
        tellOwner(server, "dynamic/likeDynamic", 81015, "liked your post", call -> DynamicHandlers.record(call, (int) call.number("dynamicType"), call.number("targetId")));
        tellOwner(server, "share/reviewShare", 81014, "commented on your post", call -> call.state.table("share").get(call.number("shareId")));
        tellOwner(server, "moments/reviewMomentsPost", 81014, "commented on your post", call -> call.state.table("post").get(call.number("momentsPostId")));
        server.register("business/report", SocialHandlers::report);
        Handler covers = server.handler("user/userBackgroundList");
        server.register("user/userBackgroundList", call -> {
            if (call.number("type") != BACKGROUND_TYPE_CHAT && covers != null) {
                return covers.handle(call);
            }
            call.session();
            return page(call, new ArrayList<JsonObject>(call.state.table(CHAT_BACKGROUND).values()), "backgrounds", "reqId", "reqCount");
        });
        server.register("user/useChatBackground", call -> {
            call.uid();
            if (call.number("backgroundId") > 0 && !call.state.table(CHAT_BACKGROUND).containsKey(call.number("backgroundId"))) {
                throw new ServerError(404, "no such background");
            }
            return Boolean.TRUE;
        });
    }

    // ---- the caller's view of users ----

    /** Whether uid follows other. */
    static boolean follows(State state, long uid, long other) {
        return find(state, FOLLOW, uid, other) != null;
    }

    /** Whether uid has other on their blacklist. */
    static boolean blocks(State state, long uid, long other) {
        for (JsonObject black : state.table(BLACK).values()) {
            if (black.get("uid").getAsLong() == uid && black.get("blackUid").getAsLong() == other) {
                return true;
            }
        }
        return false;
    }

    /** A UserBean of uid as viewer sees it: relation, special attention and viewer's remark. */
    static JsonObject user(State state, long viewer, long uid) {
        JsonObject user = DynamicHandlers.user(state, viewer, uid);
        user.addProperty("isSpecial", find(state, SPECIAL, viewer, uid) != null ? 1 : 2);
        JsonObject note = find(state, NOTE, viewer, uid);
        if (note != null) {
            user.add("note", note.get("note"));
        }
        return user;
    }

    /** The UserInfoBean of the handler before, with the caller's view of the user and the counts. */
    private static Object userInfo(Call call, Handler before) throws ServerError {
        long viewer = call.session();
        long uid = call.number("uid");
        JsonObject info = StandInServer.GSON.toJsonTree(before.handle(call)).getAsJsonObject().deepCopy();
        info.add("user", user(call.state, viewer, uid));
        info.addProperty("isBlack", blocks(call.state, viewer, uid) ? 1 : 2);
        info.addProperty("attNum", followsOf(call.state, uid).size());
        info.addProperty("fansNum", fansOf(call.state, uid).size());
        return info;
    }

    private static JsonObject sysUserInfo(Call call) throws ServerError {
        call.session();
        long uid = call.number("uid");
        State.Account account = call.state.accounts.get(uid);
        if (uid > LAST_OFFICIAL_UID || account == null) {
            throw new ServerError(6300, "");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", uid);
        answer.add("icon", account.user.get("icon"));
        answer.add("name", account.user.get("nickName"));
        answer.add("job", account.user.get("job"));
        answer.add("content", account.user.get("signText"));
        return answer;
    }

    // ---- follows, special attention, blacklist, remarks ----

    private static Boolean follow(Call call, boolean follow) throws ServerError {
        long me = call.uid();
        long uid = account(call, call.number("uid"));
        if (uid == me) {
            throw new ServerError(400, "you cannot follow yourself");
        }
        if (follow) {
            if (blocks(call.state, uid, me)) {
                throw new ServerError(403, "this user does not take followers from you");
            }
            if (!follows(call.state, me, uid)) {
                findOrAdd(call.state, FOLLOW, me, uid);
                JsonObject notice = new JsonObject();
                notice.addProperty("type", NOTICE_FOLLOWER);
                notice.addProperty("content", "started following you");
                notice.add("user", user(call.state, uid, me));
                call.server.chat().notice(uid, notice);
            }
        } else {
            remove(call.state, FOLLOW, me, uid);
            remove(call.state, SPECIAL, me, uid);
        }
        return Boolean.TRUE;
    }

    /** Special attention is for users the caller follows; marking one follows them too. */
    private static Boolean special(Call call, boolean special) throws ServerError {
        long me = call.uid();
        long uid = account(call, call.number("uid"));
        if (special) {
            if (blocks(call.state, uid, me) || blocks(call.state, me, uid)) {
                throw new ServerError(403, "blocked");
            }
            findOrAdd(call.state, FOLLOW, me, uid);
            findOrAdd(call.state, SPECIAL, me, uid);
        } else {
            remove(call.state, SPECIAL, me, uid);
        }
        return Boolean.TRUE;
    }

    /** Blocking ends the follows both ways and the special attention, as the app shows it. */
    private static Boolean black(Call call, boolean black) throws ServerError {
        long me = call.uid();
        long uid = account(call, call.number("uid"));
        synchronized (call.state) {
            for (JsonObject record : call.state.table(BLACK).values()) {
                if (record.get("uid").getAsLong() == me && record.get("blackUid").getAsLong() == uid) {
                    call.state.table(BLACK).remove(record.get("id").getAsLong());
                }
            }
            if (black) {
                JsonObject record = new JsonObject();
                long id = call.state.nextId();
                record.addProperty("id", id);
                record.addProperty("uid", me);
                record.addProperty("blackUid", uid);
                record.addProperty("createTime", System.currentTimeMillis());
                call.state.table(BLACK).put(id, record);
                remove(call.state, FOLLOW, me, uid);
                remove(call.state, FOLLOW, uid, me);
                remove(call.state, SPECIAL, me, uid);
            }
        }
        return Boolean.TRUE;
    }

    private static JsonObject blackList(Call call) throws ServerError {
        long me = call.uid();
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject black : call.state.table(BLACK).descendingMap().values()) {
            if (black.get("uid").getAsLong() == me) {
                users.add(user(call.state, me, black.get("blackUid").getAsLong()));
            }
        }
        return page(call, users, "blackList", "reqId", "reqCount");
    }

    /** An empty note removes the remark; the answer is the user's own name. */
    private static JsonObject updateNote(Call call) throws ServerError {
        long me = call.uid();
        long uid = account(call, call.number("uid"));
        String note = call.string("note").trim();
        if (note.isEmpty()) {
            remove(call.state, NOTE, me, uid);
        } else {
            findOrAdd(call.state, NOTE, me, uid).addProperty("note", note);
        }
        JsonObject answer = new JsonObject();
        answer.add("nickName", call.state.accounts.get(uid).user.get("nickName"));
        return answer;
    }

    // ---- lists of users ----

    private static List<Long> followsOf(State state, long uid) {
        List<Long> uids = new ArrayList<Long>();
        for (JsonObject follow : state.table(FOLLOW).descendingMap().values()) {
            if (follow.get("uid").getAsLong() == uid) {
                uids.add(follow.get("friendUid").getAsLong());
            }
        }
        return uids;
    }

    private static List<Long> fansOf(State state, long uid) {
        List<Long> uids = new ArrayList<Long>();
        for (JsonObject follow : state.table(FOLLOW).descendingMap().values()) {
            if (follow.get("friendUid").getAsLong() == uid) {
                uids.add(follow.get("uid").getAsLong());
            }
        }
        return uids;
    }

    /**
     * The fans (FansUserBeans), follows or friends (AttentionUserBeans) of uid, newest first,
     * older than the cursor time, reqId at a time (reqCount, the app's page count, is not needed
     * with the cursor); common: the follows the caller shares with uid.
     */
    private static JsonObject relations(Call call, String listField, boolean common) throws ServerError {
        long me = call.session();
        long uid = account(call, call.number("uid"));
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject follow : call.state.table(FOLLOW).descendingMap().values()) {
            long follower = follow.get("uid").getAsLong();
            long followed = follow.get("friendUid").getAsLong();
            long other;
            if (listField.equals("fans")) {
                other = followed == uid ? follower : -1;
            } else if (listField.equals("friends")) {
                other = follower == uid && follows(call.state, followed, uid) ? followed : -1;
            } else {
                other = follower == uid && (!common || follows(call.state, me, followed)) ? followed : -1;
            }
            long time = follow.get("createTime").getAsLong();
            if (other < 0 || (call.number("time") > 0 && time >= call.number("time"))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("user", user(call.state, me, other));
            item.addProperty("createTime", time);
            item.addProperty("isCommon", follows(call.state, me, other));
            items.add(item);
        }
        JsonObject answer = page(call, items, listField, "-", "reqId");
        JsonArray page = answer.getAsJsonArray(listField);
        answer.addProperty("time", page.size() == 0 ? 0 : page.get(page.size() - 1).getAsJsonObject().get("createTime").getAsLong());
        if (common) {
            answer.addProperty("commonAttentionCount", items.size());
            answer.addProperty("commonAttentionTotalCount", items.size());
        }
        return answer;
    }

    /** Members the caller does not follow nor block, those with the most fans first. */
    private static JsonObject recommendUsers(Call call) throws ServerError {
        long me = call.session();
        List<Long> uids = new ArrayList<Long>();
        for (long uid : call.state.accounts.keySet()) {
            if (uid != me && uid > LAST_OFFICIAL_UID && !follows(call.state, me, uid) && !blocks(call.state, me, uid)) {
                uids.add(uid);
            }
        }
        uids.sort(Comparator.comparingInt((Long uid) -> -fansOf(call.state, uid).size()).thenComparing(Comparator.reverseOrder()));
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (long uid : uids) {
            users.add(user(call.state, me, uid));
        }
        return page(call, users, "users", "pageNo", "pageSize");
    }

    /**
     * Users whose remark, name or id holds the keyword: among the caller's follows (type 2), fans
     * (3), friends (4) or all users (any other type).
     */
    private static JsonObject search(Call call) throws ServerError {
        long me = call.session();
        String keyword = call.string("keyword").trim().toLowerCase(Locale.ROOT);
        long type = call.number("type");
        List<JsonObject> users = new ArrayList<JsonObject>();
        if (!keyword.isEmpty()) {
            for (long uid : new ArrayList<Long>(call.state.accounts.keySet())) {
                boolean inScope = type == 2 ? follows(call.state, me, uid)
                        : type == 3 ? follows(call.state, uid, me)
                        : type == 4 ? follows(call.state, me, uid) && follows(call.state, uid, me)
                        : uid != me;
                JsonObject user = user(call.state, me, uid);
                String name = user.has("nickName") ? user.get("nickName").getAsString().toLowerCase(Locale.ROOT) : "";
                String note = user.has("note") ? user.get("note").getAsString().toLowerCase(Locale.ROOT) : "";
                if (inScope && (name.contains(keyword) || note.contains(keyword) || String.valueOf(uid).equals(keyword))) {
                    users.add(user);
                }
            }
        }
        return page(call, users, "users", "pageNum", "pageSize");
    }

    /** Members with a certification (authUserType or professionalType set), as UserInfoBeans. */
    private static JsonObject authUsers(Call call) throws ServerError {
        long me = call.session();
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (State.Account account : call.state.accounts.values()) {
            JsonObject user = account.user;
            if (account.uid() > LAST_OFFICIAL_UID && ((user.has("authUserType") && user.get("authUserType").getAsInt() > 0)
                    || (user.has("professionalType") && user.get("professionalType").getAsInt() > 0))) {
                JsonObject info = new JsonObject();
                info.add("user", user(call.state, me, account.uid()));
                info.add("authExplain", user.get("authExplain"));
                users.add(info);
            }
        }
        return page(call, users, "users", "page", "pageSize");
    }

    /** The members who were last seen near the caller, nearest first, with their distance in metres. */
    private static JsonObject nearUsers(Call call) throws ServerError {
        long me = call.session();
        long lat = call.number("longLat");
        long lng = call.number("longLng");
        if (me != State.VISITOR) {
            position(call, lat, lng);
        }
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject position : call.state.table(POSITION).values()) {
            long uid = position.get("id").getAsLong();
            if (uid != me && !blocks(call.state, me, uid) && !blocks(call.state, uid, me)) {
                JsonObject user = user(call.state, me, uid);
                user.addProperty("distance", distance(lat, lng, position.get("lat").getAsLong(), position.get("lng").getAsLong()));
                users.add(user);
            }
        }
        users.sort(Comparator.comparingInt(user -> user.get("distance").getAsInt()));
        return page(call, users, "nearUsers", "pageNum", "pageSize");
    }

    private static void position(Call call, long lat, long lng) throws ServerError {
        long me = call.uid();
        JsonObject position = new JsonObject();
        position.addProperty("id", me);
        position.addProperty("lat", lat);
        position.addProperty("lng", lng);
        position.addProperty("time", System.currentTimeMillis());
        call.state.table(POSITION).put(me, position);
    }

    /** Metres between two points given in degrees x 1e6. */
    private static int distance(long lat1, long lng1, long lat2, long lng2) {
        double p1 = Math.toRadians(lat1 / 1e6);
        double p2 = Math.toRadians(lat2 / 1e6);
        double dp = p2 - p1;
        double dl = Math.toRadians((lng2 - lng1) / 1e6);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    // ---- likes and comments on the caller's posts ----

    /** The likes on uid's shares and circle posts (LikeUserBeans), newest first from the cursor time. */
    private static JsonObject likeUsers(Call call) throws ServerError {
        long me = call.session();
        long uid = call.number("postId");
        List<JsonObject> likes = new ArrayList<JsonObject>();
        for (JsonObject dynamic : DynamicHandlers.allDynamics(call)) {
            JsonObject view = dynamic.getAsJsonObject("object");
            JsonObject record = DynamicHandlers.record(call, dynamic.get("dynamicType").getAsInt(), view.get("id").getAsLong());
            if (record.get("uid").getAsLong() != uid || !record.has("likeTimes")) {
                continue;
            }
            for (java.util.Map.Entry<String, JsonElement> liked : record.getAsJsonObject("likeTimes").entrySet()) {
                long time = liked.getValue().getAsLong();
                if (call.number("time") <= 0 || time < call.number("time")) {
                    JsonObject like = new JsonObject();
                    like.add("user", user(call.state, me, Long.parseLong(liked.getKey())));
                    like.add("post", dynamic);
                    like.addProperty("createTime", time);
                    likes.add(like);
                }
            }
        }
        likes.sort(Comparator.comparingLong((JsonObject like) -> like.get("createTime").getAsLong()).reversed());
        return DynamicHandlers.pageByCursor(call, likes, "createTime", "likes");
    }

    /**
     * Others' comments on the caller's shares (category 1) and circle posts (4), newest first from
     * the cursor time; type 0 for both.
     */
    private static JsonObject comments(Call call) throws ServerError {
        long me = call.uid();
        long type = call.number("type");
        List<JsonObject> comments = new ArrayList<JsonObject>();
        if (type == 0 || type == 1) {
            for (JsonObject review : call.state.table("shareReview").values()) {
                JsonObject share = call.state.table("share").get(review.get("shareId").getAsLong());
                if (share == null || share.get("uid").getAsLong() != me || review.get("uid").getAsLong() == me) {
                    continue;
                }
                JsonObject target = new JsonObject();
                target.add("shareId", share.get("id"));
                target.add("reviewId", review.get("id"));
                target.add("shareType", share.get("type"));
                target.add("reviewType", review.get("type"));
                target.add("content", review.get("content"));
                target.add("shareContent", share.get("content"));
                JsonArray images = share.has("imageUrls") && share.get("imageUrls").isJsonArray() ? share.getAsJsonArray("imageUrls") : new JsonArray();
                if (images.size() > 0) {
                    JsonElement image = images.get(0);
                    target.add("url", image.isJsonObject() ? image.getAsJsonObject().get("image") : image);
                }
                target.add("createTime", review.get("createTime"));
                comments.add(comment(call, 1, review.get("uid").getAsLong(), target));
            }
        }
        if (type == 0 || type == 4) {
            for (JsonObject review : call.state.table("postReview").values()) {
                JsonObject post = call.state.table("post").get(review.get("postId").getAsLong());
                if (post == null || post.get("uid").getAsLong() != me || review.get("uid").getAsLong() == me) {
                    continue;
                }
                JsonObject target = new JsonObject();
                target.add("postId", post.get("id"));
                target.add("reviewId", review.get("id"));
                target.add("type", post.get("type"));
                target.add("reviewType", review.get("type"));
                target.add("title", post.has("title") ? post.get("title") : post.get("content"));
                target.add("reply", review.get("content"));
                target.add("createTime", review.get("reviewTime"));
                comments.add(comment(call, 4, review.get("uid").getAsLong(), target));
            }
        }
        comments.removeIf(comment -> call.number("time") > 0 && comment.get("createTime").getAsLong() >= call.number("time"));
        comments.sort(Comparator.comparingLong((JsonObject comment) -> comment.get("createTime").getAsLong()).reversed());
        return DynamicHandlers.pageByCursor(call, comments, "createTime", "reviewList");
    }

    private static JsonObject comment(Call call, int category, long uid, JsonObject target) throws ServerError {
        JsonObject comment = new JsonObject();
        comment.addProperty("type", category);
        comment.add("user", user(call.state, call.uid(), uid));
        comment.add("targetObject", target);
        comment.add("createTime", target.get("createTime"));
        return comment;
    }

    /** The record (a share or a post, with its owner's uid) a call is about. */
    private interface Target {
        JsonObject of(Call call) throws ServerError;
    }

    /**
     * Wraps the handler of a like or a comment: once it has done its work, the owner of what was
     * liked or commented on gets the unread count (81015 likes, 81014 comments) on the chat socket,
     * if connected and not the one who did it.
     */
    private static void tellOwner(StandInServer server, String method, int messageId, String text, Target target) {
        Handler before = server.handler(method);
        if (before == null) {
            return;
        }
        server.register(method, call -> {
            Object answer = before.handle(call);
            JsonObject record = target.of(call);
            long me = call.uid();
            if (record != null && record.get("uid").getAsLong() != me) {
                JsonObject count = new JsonObject();
                count.addProperty("num", 1);
                count.addProperty("content", call.state.accounts.get(me).user.get("nickName").getAsString() + " " + text);
                count.addProperty("createTime", System.currentTimeMillis());
                call.server.chat().push(record.get("uid").getAsLong(), messageId, count.toString());
            }
            return answer;
        });
    }

    // ---- reports ----

    private static Boolean report(Call call) throws ServerError {
        long me = call.uid();
        if (call.number("objectId") <= 0) {
            throw new ServerError(400, "nothing to report");
        }
        JsonObject record = call.params.deepCopy();
        long id = call.state.nextId();
        record.addProperty("id", id);
        record.addProperty("uid", me);
        record.addProperty("createTime", System.currentTimeMillis());
        call.state.table(REPORT).put(id, record);
        return Boolean.TRUE;
    }

    // ---- helpers ----

    /** The uid, when it is an account's; 6300 (no such user) when not. */
    private static long account(Call call, long uid) throws ServerError {
        if (!call.state.accounts.containsKey(uid)) {
            throw new ServerError(6300, "");
        }
        return uid;
    }

    private static JsonObject find(State state, String table, long uid, long friendUid) {
        for (JsonObject record : state.table(table).values()) {
            if (record.get("uid").getAsLong() == uid && record.get("friendUid").getAsLong() == friendUid) {
                return record;
            }
        }
        return null;
    }

    private static JsonObject findOrAdd(State state, String table, long uid, long friendUid) {
        synchronized (state) {
            JsonObject record = find(state, table, uid, friendUid);
            if (record == null) {
                record = new JsonObject();
                long id = state.nextId();
                record.addProperty("id", id);
                record.addProperty("uid", uid);
                record.addProperty("friendUid", friendUid);
                record.addProperty("createTime", System.currentTimeMillis());
                state.table(table).put(id, record);
            }
            return record;
        }
    }

    private static void remove(State state, String table, long uid, long friendUid) {
        JsonObject record = find(state, table, uid, friendUid);
        if (record != null) {
            state.table(table).remove(record.get("id").getAsLong());
        }
    }

    /** Page pageParam (from 1) of sizeParam items, as {listField, count}. */
    private static JsonObject page(Call call, List<JsonObject> items, String listField, String pageParam, String sizeParam) {
        long size = call.number(sizeParam) > 0 ? call.number(sizeParam) : 20;
        long page = Math.max(1, call.number(pageParam));
        JsonArray list = new JsonArray();
        for (int i = (int) ((page - 1) * size); i < items.size() && i < page * size; i++) {
            list.add(items.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add(listField, list);
        answer.addProperty("count", items.size());
        return answer;
    }

    private static void seed(StandInServer server) {
        State state = server.state;
        String[][] officials = {{"10001", "Pet Helper", "Helper", "Ask me anything about the app."},
                {"10002", "Petstar Team", "Team", "News from the team."}};
        for (String[] official : officials) {
            State.Account account = new State.Account();
            account.name = "official:" + official[0];
            account.user.addProperty("uid", Long.parseLong(official[0]));
            account.user.addProperty("nickName", official[1]);
            account.user.addProperty("icon", "");
            account.user.addProperty("job", official[2]);
            account.user.addProperty("signText", official[3]);
            account.user.add("pets", new JsonArray());
            state.accounts.put(account.uid(), account);
        }
        String[][] backgrounds = {{"Sky", "9FC5E8"}, {"Grass", "B6D7A8"}, {"Sand", "F9CB9C"}};
        for (String[] background : backgrounds) {
            long id = state.nextId();
            String key = "chatbg-" + id;
            state.files.put(key, png(Integer.parseInt(background[1], 16)));
            JsonObject record = new JsonObject();
            record.addProperty("id", id);
            record.addProperty("name", background[0]);
            record.addProperty("icon", server.url() + "/files/" + key);
            record.addProperty("bigImage", server.url() + "/files/" + key);
            state.table(CHAT_BACKGROUND).put(id, record);
        }
    }

    /** A small one-colour PNG. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
