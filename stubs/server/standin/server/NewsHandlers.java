/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): the news and party
 * stores. The operator's content (news categories and items of each kind, parties and weekly
 * issues) is seeded once in register; what users do (comments, replies, likes, votes, video
 * plays) is kept in State tables:
 *   news {newsId, categoryId, showType, ...}, newsReview {reviewId, newsId, user, atUser, content,
 *   reviewTime, floor, likeUids, replyCount}, newsReply {reviewId, parentId, user, atUser, content,
 *   reviewTime}; party {id, activityType, title, items, isEnd, ...}, weekly {id, ...},
 *   partyVote {activityId, uid, itemId}, partyReview {id, activityId, activityType, user, ...},
 *   partyReply {id, reviewId, user, atUser, content, replyTime}.
 * Lists page by a time cursor ("time": the last item's time, 0 for the first page) or by pageNum.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class NewsHandlers {

    static final int MAX_COMMENT = 500;

    private NewsHandlers() {
    }

    static void register(StandInServer server) {
        seed(server);

        // news feed
        server.register("news/getNewsCates", call -> {
            call.session();
            JsonArray cates = new JsonArray();
            for (JsonObject cate : call.state.table("newsCate").values()) {
                cates.add(cate);
            }
            JsonObject answer = new JsonObject();
            answer.add("defaultList", cates);
            answer.add("cateList", cates);
            return answer;
        });
        server.register("news/getNewsCateNews", call -> {
            call.session();
            long categoryId = call.number("categoryId");
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject news : call.state.table("news").descendingMap().values()) {
                if (categoryId == 0 || news.get("categoryId").getAsLong() == categoryId) {
                    all.add(newsItem(call, news));
                }
            }
            JsonObject answer = byTime(call, all, "createTime", "newsList");
            if (categoryId == 0 && call.number("time") == 0 && !all.isEmpty()) {
                JsonObject top = all.get(0);
                JsonObject banner = new JsonObject();
                banner.addProperty("newsId", top.get("newsId").getAsLong());
                banner.addProperty("showType", top.get("showType").getAsInt());
                banner.addProperty("title", top.get("title").getAsString());
                banner.addProperty("icon", top.get("bigImage").getAsString());
                JsonArray banners = new JsonArray();
                banners.add(banner);
                answer.add("banners", banners);
            }
            return answer;
        });
        server.register("news/getSearchNews", call -> {
            call.session();
            String key = call.string("keyWord").trim().toLowerCase(Locale.ROOT);
            if (key.isEmpty()) {
                throw new ServerError(300, "no keyword");
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject news : call.state.table("news").descendingMap().values()) {
                if (news.get("title").getAsString().toLowerCase(Locale.ROOT).contains(key)
                        || news.get("summary").getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(newsItem(call, news));
                }
            }
            return byPage(call, found, "newsList");
        });
        server.register("news/getRecommendNews", call -> {
            call.session();
            JsonObject of = news(call, call.number("newsId"));
            List<JsonObject> others = new ArrayList<JsonObject>();
            for (JsonObject news : call.state.table("news").descendingMap().values()) {
                if (news != of && news.get("showType").getAsInt() == of.get("showType").getAsInt()) {
                    others.add(newsItem(call, news));
                }
            }
            return byPage(call, others, "newsList");
        });

        // one item
        server.register("news/getNewsImageTextInfo", call -> {
            call.session();
            JsonObject news = news(call, call.number("newsId"));
            JsonObject answer = info(call, news);
            answer.addProperty("author", news.get("authorName").getAsString());
            answer.addProperty("publishTime", news.get("createTime").getAsLong());
            answer.add("body", news.get("body"));
            answer.add("keywordList", news.get("keywordList"));
            answer.add("images", new JsonArray());
            return answer;
        });
        server.register("news/getNewsPicsInfo", call -> {
            call.session();
            JsonObject news = news(call, call.number("newsId"));
            JsonObject answer = info(call, news);
            answer.addProperty("showType", news.get("showType").getAsInt());
            answer.add("image", news.get("bigImage"));
            answer.add("pictureNews", news.get("pictureNews"));
            return answer;
        });
        server.register("news/getNewsVideoInfo", call -> {
            call.session();
            JsonObject news = news(call, call.number("newsId"));
            JsonObject answer = info(call, news);
            answer.add("video", news.get("video"));
            return answer;
        });
        server.register("news/newsVideoPlay", call -> {
            call.session();
            JsonObject video = news(call, call.number("reviewId")).getAsJsonObject("video");
            synchronized (video) {
                video.addProperty("videoPlayTimes", video.get("videoPlayTimes").getAsInt() + 1);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", video.get("videoPlayTimes").getAsInt());
            return answer;
        });

        // comments on news
        server.register("news/getNewsReviewList", call -> {
            long uid = call.session();
            List<JsonObject> reviews = new ArrayList<JsonObject>();
            List<JsonObject> hot = new ArrayList<JsonObject>();
            for (JsonObject review : call.state.table("newsReview").descendingMap().values()) {
                if (review.get("newsId").getAsLong() == call.number("newsId")) {
                    JsonObject item = newsReview(call, review, uid);
                    reviews.add(item);
                    if (item.get("likeNum").getAsInt() > 0) {
                        hot.add(item);
                    }
                }
            }
            JsonObject answer = byTime(call, reviews, "reviewTime", "reviewList");
            hot.sort((a, b) -> b.get("likeNum").getAsInt() - a.get("likeNum").getAsInt());
            JsonArray hotList = new JsonArray();
            for (int i = 0; i < hot.size() && i < 3 && call.number("time") == 0; i++) {
                hotList.add(hot.get(i));
            }
            answer.add("hotReviewList", hotList);
            return answer;
        });
        server.register("news/getNewsReviewReplyList", call -> {
            call.session();
            List<JsonObject> replies = new ArrayList<JsonObject>();
            for (JsonObject reply : call.state.table("newsReply").values()) {
                if (reply.get("parentId").getAsLong() == call.number("reviewId")) {
                    replies.add(reply);
                }
            }
            return byTime(call, replies, "reviewTime", "replyList");
        });
        server.register("news/reviewNews", call -> {
            long uid = call.uid();
            JsonObject news = news(call, call.number("newsId"));
            String content = comment(call);
            long id = call.state.nextId();
            JsonObject review = new JsonObject();
            review.addProperty("reviewId", id);
            review.addProperty("newsId", news.get("newsId").getAsLong());
            review.addProperty("toReviewId", call.number("toReviewId"));
            review.add("user", user(call, uid));
            if (call.number("atUid") > 0) {
                review.add("atUser", user(call, call.number("atUid")));
            }
            review.addProperty("content", content);
            review.addProperty("reviewTime", now(call));
            int floor = 1;
            for (JsonObject other : call.state.table("newsReview").values()) {
                if (other.get("newsId").equals(review.get("newsId"))) {
                    floor++;
                }
            }
            review.addProperty("floor", floor);
            review.add("likeUids", new JsonArray());
            call.state.table("newsReview").put(id, review);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.addProperty("reviewId", id);
            answer.addProperty("toReviewId", call.number("toReviewId"));
            answer.addProperty("floor", floor);
            return answer;
        });
        server.register("news/newsReply", call -> {
            long uid = call.uid();
            JsonObject review = call.state.table("newsReview").get(call.number("reviewId"));
            if (review == null) {
                throw new ServerError(404, "no such comment");
            }
            String content = comment(call);
            long id = call.state.nextId();
            JsonObject reply = new JsonObject();
            reply.addProperty("reviewId", id);
            reply.addProperty("parentId", review.get("reviewId").getAsLong());
            reply.add("user", user(call, uid));
            if (call.number("atUid") > 0) {
                reply.add("atUser", user(call, call.number("atUid")));
            }
            reply.addProperty("content", content);
            reply.addProperty("reviewTime", now(call));
            call.state.table("newsReply").put(id, reply);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.addProperty("reviewId", id);
            return answer;
        });
        server.register("news/likeReview", likeNews(true));
        server.register("news/unlikeReview", likeNews(false));

        // parties
        server.register("party/getPartyDetail_3_0", call -> {
            long uid = call.session();
            JsonObject party = party(call, call.number("partyId"));
            JsonObject answer = party.deepCopy();
            JsonArray items = new JsonArray();
            for (JsonElement e : party.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                int count = 0;
                for (JsonObject vote : call.state.table("partyVote").values()) {
                    if (vote.get("activityId").equals(party.get("id")) && vote.get("itemId").equals(item.get("id"))) {
                        count++;
                    }
                }
                item.addProperty("count", count);
                items.add(item);
            }
            answer.add("items", items);
            JsonObject vote = vote(call, party.get("id").getAsLong(), uid);
            answer.addProperty("supported", vote == null ? 0 : vote.get("itemId").getAsLong());
            answer.add("reviews", new JsonArray());
            answer.add("banners", new JsonArray());
            return answer;
        });
        server.register("party/support", call -> {
            long uid = call.uid();
            JsonObject party = party(call, call.number("activityId"));
            if (party.get("isEnd").getAsInt() == 1) {
                throw new ServerError(7301, "This party has ended");
            }
            if (vote(call, party.get("id").getAsLong(), uid) != null) {
                throw new ServerError(7302, "Already voted");
            }
            boolean known = false;
            for (JsonElement item : party.getAsJsonArray("items")) {
                known |= item.getAsJsonObject().get("id").getAsLong() == call.number("itemId");
            }
            if (!known) {
                throw new ServerError(404, "no such option");
            }
            JsonObject vote = new JsonObject();
            vote.addProperty("activityId", party.get("id").getAsLong());
            vote.addProperty("uid", uid);
            vote.addProperty("itemId", call.number("itemId"));
            call.state.table("partyVote").put(call.state.nextId(), vote);
            return Boolean.TRUE;
        });
        server.register("party/getWeeklyDetail", call -> {
            call.session();
            JsonObject weekly = call.state.table("weekly").get(call.number("weeklyId"));
            if (weekly == null) {
                throw new ServerError(404, "no such issue");
            }
            return weekly;
        });
        server.register("party/getPastWeeklyList", call -> {
            call.session();
            List<JsonObject> weeklys = new ArrayList<JsonObject>();
            for (JsonObject weekly : call.state.table("weekly").descendingMap().values()) {
                JsonObject item = new JsonObject();
                item.add("id", weekly.get("id"));
                item.add("title", weekly.get("title"));
                item.add("coverImage", weekly.get("icon"));
                weeklys.add(item);
            }
            return byPage(call, weeklys, "weeklys");
        });
        server.register("party/review", call -> {
            long uid = call.uid();
            long activityId = call.number("activityId");
            int activityType = (int) call.number("activityType");
            if (activityType != 1) {
                JsonObject party = party(call, activityId);
                if (party.get("isEnd").getAsInt() == 1) {
                    throw new ServerError(7301, "This party has ended");
                }
            }
            String content = comment(call);
            long id = call.state.nextId();
            JsonObject review = new JsonObject();
            review.addProperty("id", id);
            review.addProperty("activityId", activityId);
            review.addProperty("activityType", activityType);
            review.addProperty("type", call.number("type"));
            review.add("user", user(call, uid));
            if (call.number("atUid") > 0) {
                review.add("atUser", user(call, call.number("atUid")));
            }
            review.addProperty("content", content);
            review.addProperty("reviewTime", now(call));
            int cell = 1;
            for (JsonObject other : call.state.table("partyReview").values()) {
                if (other.get("activityId").getAsLong() == activityId) {
                    cell++;
                }
            }
            review.addProperty("cell", cell);
            JsonObject vote = vote(call, activityId, uid);
            review.addProperty("supported", vote == null ? 0 : vote.get("itemId").getAsLong());
            review.add("likeUids", new JsonArray());
            call.state.table("partyReview").put(id, review);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.addProperty("cell", cell);
            return answer;
        });
        server.register("party/reply", call -> {
            long uid = call.uid();
            JsonObject review = partyReview(call, call.number("reviewId"));
            String content = comment(call);
            long id = call.state.nextId();
            JsonObject reply = new JsonObject();
            reply.addProperty("id", id);
            reply.addProperty("reviewId", review.get("id").getAsLong());
            reply.add("user", user(call, uid));
            if (call.number("atUid") > 0) {
                reply.add("atUser", user(call, call.number("atUid")));
            }
            reply.addProperty("content", content);
            reply.addProperty("replyTime", now(call));
            call.state.table("partyReply").put(id, reply);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            return answer;
        });
        server.register("party/getReviewList", call -> {
            long uid = call.session();
            List<JsonObject> reviews = new ArrayList<JsonObject>();
            List<JsonObject> hot = new ArrayList<JsonObject>();
            for (JsonObject review : call.state.table("partyReview").descendingMap().values()) {
                if (review.get("activityId").getAsLong() == call.number("activityId")
                        && review.get("activityType").getAsLong() == call.number("activityType")) {
                    JsonObject item = partyReviewItem(call, review, uid);
                    reviews.add(item);
                    if (item.get("likeCount").getAsInt() > 0) {
                        hot.add(item);
                    }
                }
            }
            JsonObject answer = byTime(call, reviews, "reviewTime", "reviewList");
            hot.sort((a, b) -> b.get("likeCount").getAsInt() - a.get("likeCount").getAsInt());
            JsonArray hotReviews = new JsonArray();
            for (int i = 0; i < hot.size() && i < 3 && call.number("time") == 0; i++) {
                JsonObject item = hot.get(i).deepCopy();
                item.addProperty("isHot", true);
                hotReviews.add(item);
            }
            answer.add("hotReviews", hotReviews);
            return answer;
        });
        server.register("party/reviewInfo", call -> {
            long uid = call.session();
            return partyReviewItem(call, partyReview(call, call.number("reviewId")), uid);
        });
        server.register("party/getReviewReplyList", call -> {
            call.session();
            // activityId names the comment whose replies are listed.
            List<JsonObject> replies = new ArrayList<JsonObject>();
            for (JsonObject reply : call.state.table("partyReply").values()) {
                if (reply.get("reviewId").getAsLong() == call.number("activityId")) {
                    replies.add(reply);
                }
            }
            JsonObject answer = byPage(call, replies, "replyList");
            answer.addProperty("time", 0);
            return answer;
        });
        server.register("party/likeReview", likeParty(true));
        server.register("party/unlikeReview", likeParty(false));
    }

    // ---- news helpers

    private static JsonObject news(Call call, long newsId) throws ServerError {
        JsonObject news = call.state.table("news").get(newsId);
        if (news == null) {
            throw new ServerError(404, "no such news");
        }
        return news;
    }

    /** A list row (NewsBean) of the item, with its comment count. */
    private static JsonObject newsItem(Call call, JsonObject news) {
        JsonObject item = news.deepCopy();
        item.remove("body");
        item.remove("pictureNews");
        item.remove("keywordList");
        item.addProperty("reviewNum", reviewCount(call, news));
        return item;
    }

    private static JsonObject info(Call call, JsonObject news) throws ServerError {
        JsonObject answer = new JsonObject();
        answer.add("newsId", news.get("newsId"));
        answer.add("title", news.get("title"));
        answer.add("summary", news.get("summary"));
        answer.add("icon", news.get("bigImage"));
        answer.addProperty("reviewNum", reviewCount(call, news));
        answer.addProperty("isCollect", collected(call, news) ? 1 : 0);
        return answer;
    }

    /**
     * Whether the caller keeps the item as a favourite: as news (collect type 4) or as a school
     * lesson (type 6, asked with "type" 6); a video or picture item, asked without a type, as either.
     */
    private static boolean collected(Call call, JsonObject news) throws ServerError {
        long uid = call.session();
        for (JsonObject collect : call.state.table("collect").values()) {
            int type = collect.get("type").getAsInt();
            boolean asked = call.params.has("type") ? type == (call.number("type") == 6 ? 6 : 4) : type == 4 || type == 6;
            if (asked && collect.get("uid").getAsLong() == uid && collect.get("targetId").getAsLong() == news.get("newsId").getAsLong()) {
                return true;
            }
        }
        return false;
    }

    private static int reviewCount(Call call, JsonObject news) {
        int count = 0;
        for (JsonObject review : call.state.table("newsReview").values()) {
            if (review.get("newsId").equals(news.get("newsId"))) {
                count++;
            }
        }
        return count;
    }

    /** A comment (NewsReviewBean) as the caller sees it: likes, own like, first two replies. */
    private static JsonObject newsReview(Call call, JsonObject review, long uid) {
        JsonObject item = review.deepCopy();
        JsonArray likes = review.getAsJsonArray("likeUids");
        item.remove("likeUids");
        item.addProperty("likeNum", likes.size());
        item.addProperty("isLiked", likes.contains(new JsonPrimitive(uid)) ? 1 : 0);
        JsonArray replies = new JsonArray();
        int count = 0;
        for (JsonObject reply : call.state.table("newsReply").values()) {
            if (reply.get("parentId").equals(review.get("reviewId"))) {
                if (count++ < 2) {
                    replies.add(reply);
                }
            }
        }
        item.add("replyList", replies);
        item.addProperty("replyCount", count);
        return item;
    }

    private static StandInServer.Handler likeNews(final boolean like) {
        return call -> {
            long uid = call.uid();
            JsonObject review = call.state.table("newsReview").get(call.number("reviewId"));
            if (review == null) {
                throw new ServerError(404, "no such comment");
            }
            like(review, uid, like);
            return Boolean.TRUE;
        };
    }

    // ---- party helpers

    private static JsonObject party(Call call, long id) throws ServerError {
        JsonObject party = call.state.table("party").get(id);
        if (party == null) {
            throw new ServerError(404, "no such party");
        }
        return party;
    }

    private static JsonObject vote(Call call, long activityId, long uid) {
        for (JsonObject vote : call.state.table("partyVote").values()) {
            if (vote.get("activityId").getAsLong() == activityId && vote.get("uid").getAsLong() == uid) {
                return vote;
            }
        }
        return null;
    }

    private static JsonObject partyReview(Call call, long id) throws ServerError {
        JsonObject review = call.state.table("partyReview").get(id);
        if (review == null) {
            throw new ServerError(404, "no such comment");
        }
        return review;
    }

    /** A comment (PartyReviewBean) as the caller sees it. */
    private static JsonObject partyReviewItem(Call call, JsonObject review, long uid) {
        JsonObject item = review.deepCopy();
        JsonArray likes = review.getAsJsonArray("likeUids");
        item.remove("likeUids");
        item.addProperty("likeCount", likes.size());
        item.addProperty("isLike", likes.contains(new JsonPrimitive(uid)) ? 1 : 0);
        item.addProperty("isHot", false);
        JsonArray replies = new JsonArray();
        int count = 0;
        for (JsonObject reply : call.state.table("partyReply").values()) {
            if (reply.get("reviewId").equals(review.get("id"))) {
                if (count++ < 2) {
                    replies.add(reply);
                }
            }
        }
        item.add("replyList", replies);
        item.addProperty("replyCount", count);
        return item;
    }

    private static StandInServer.Handler likeParty(final boolean like) {
        return call -> {
            long uid = call.uid();
            JsonObject review = partyReview(call, call.number("reviewId"));
            if (review.get("activityType").getAsInt() != 1) {
                JsonObject party = party(call, review.get("activityId").getAsLong());
                if (party.get("isEnd").getAsInt() == 1) {
                    throw new ServerError(7301, "This party has ended");
                }
            }
            like(review, uid, like);
            return Boolean.TRUE;
        };
    }

    // ---- shared

    /** The comment text of the call: not blank, at most 500 characters. */
    static String comment(Call call) throws ServerError {
        String content = call.string("content");
        if (content.trim().isEmpty()) {
            throw new ServerError(300, "empty comment");
        }
        if (content.length() > MAX_COMMENT) {
            throw new ServerError(300, "comment too long");
        }
        return content;
    }

    /** The public profile (UserBean) of a user. */
    static JsonObject user(Call call, long uid) throws ServerError {
        State.Account account = call.state.accounts.get(uid);
        if (account == null) {
            throw new ServerError(6300, "");
        }
        return account.user.deepCopy();
    }

    private static void like(JsonObject record, long uid, boolean like) {
        synchronized (record) {
            JsonArray uids = record.getAsJsonArray("likeUids");
            JsonPrimitive me = new JsonPrimitive(uid);
            uids.remove(me);
            if (like) {
                uids.add(me);
            }
        }
    }

    private static final AtomicLong CLOCK = new AtomicLong();

    /** Strictly increasing times, so a time cursor never skips or repeats a record. */
    static long now(Call call) {
        return CLOCK.updateAndGet(last -> Math.max(System.currentTimeMillis(), last + 1));
    }

    /**
     * The page after the cursor param "time" (0: the first) of records ordered newest first:
     * {listField: [...], "count": all, "time": the last one's timeField, 0 when none are left}.
     */
    static JsonObject byTime(Call call, List<JsonObject> newestFirst, String timeField, String listField) {
        long time = call.number("time");
        long pageSize = call.number("pageSize") > 0 ? call.number("pageSize") : 20;
        JsonArray items = new JsonArray();
        boolean more = false;
        for (JsonObject record : newestFirst) {
            if (time > 0 && record.get(timeField).getAsLong() >= time) {
                continue;
            }
            if (items.size() == pageSize) {
                more = true;
                break;
            }
            items.add(record);
        }
        JsonObject answer = new JsonObject();
        answer.add(listField, items);
        answer.addProperty("count", newestFirst.size());
        answer.addProperty("time", more ? items.get(items.size() - 1).getAsJsonObject().get(timeField).getAsLong() : 0);
        return answer;
    }

    /** Page pageNum (or pageNo, from 1) of pageSize records: {listField: [...], "count": all}. */
    static JsonObject byPage(Call call, List<JsonObject> records, String listField) {
        long pageSize = call.number("pageSize") > 0 ? call.number("pageSize") : 20;
        long page = Math.max(1, Math.max(call.number("pageNum"), call.number("pageNo")));
        JsonArray items = new JsonArray();
        for (int i = (int) ((page - 1) * pageSize); i < records.size() && i < page * pageSize; i++) {
            items.add(records.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add(listField, items);
        answer.addProperty("count", records.size());
        return answer;
    }

    // ---- the operator's content

    private static void seed(StandInServer server) {
        State state = server.state;
        String[] cates = {"Recommended", "Dogs", "Cats", "Videos"};
        for (int i = 0; i < cates.length; i++) {
            JsonObject cate = new JsonObject();
            cate.addProperty("categoryId", i);
            cate.addProperty("categoryName", cates[i]);
            state.table("newsCate").put((long) i, cate);
        }
        String picture = picture(server, "news-picture", 0xd9a066);
        long time = System.currentTimeMillis() - 3600000L;
        // {category, showType, title, summary}; showType 1 article, 2 gallery, 4 video
        String[][] items = {
                {"1", "1", "How much exercise does your dog need", "Walks, play and rest by breed and age."},
                {"2", "1", "Why cats knead blankets", "A habit from kittenhood that means comfort."},
                {"1", "2", "Ten puppies meet the snow", "A gallery from the first winter walk."},
                {"3", "4", "Teaching a dog to wait at the door", "A short training video."},
                {"2", "1", "Choosing a litter box", "Size, sides and where to put it."},
        };
        for (String[] item : items) {
            long id = state.nextId();
            JsonObject news = new JsonObject();
            news.addProperty("newsId", id);
            news.addProperty("categoryId", Integer.parseInt(item[0]));
            news.addProperty("categoryName", cates[Integer.parseInt(item[0])]);
            news.addProperty("showType", Integer.parseInt(item[1]));
            news.addProperty("showMode", 0);
            news.addProperty("title", item[2]);
            news.addProperty("summary", item[3]);
            news.addProperty("createTime", time += 60000);
            news.addProperty("authorName", "Pet News");
            news.addProperty("bigImage", picture);
            JsonArray images = new JsonArray();
            images.add(picture);
            images.add(picture);
            images.add(picture);
            news.add("images", images);
            news.addProperty("imagesNum", 3);
            news.addProperty("viewsNum", 100);
            news.addProperty("isTop", 0);
            news.addProperty("isEssence", 0);
            news.addProperty("openType", 0);
            news.addProperty("body", "<p>" + item[3] + "</p><p>More on this from our editors.</p>");
            JsonArray keywords = new JsonArray();
            keywords.add(cates[Integer.parseInt(item[0])]);
            news.add("keywordList", keywords);
            JsonArray pictures = new JsonArray();
            for (int p = 1; p <= 3; p++) {
                JsonObject pictureNew = new JsonObject();
                pictureNew.addProperty("id", state.nextId());
                pictureNew.addProperty("image", picture);
                pictureNew.addProperty("content", "Picture " + p + " of " + item[2]);
                pictures.add(pictureNew);
            }
            news.add("pictureNews", pictures);
            JsonObject video = new JsonObject();
            video.addProperty("videoUrl", item[1].equals("4") ? server.url() + "/files/news-video.mp4" : "");
            video.addProperty("videoThumb", picture);
            video.addProperty("videoContent", item[3]);
            video.addProperty("videoTime", 30);
            video.addProperty("videoPlayTimes", 0);
            video.addProperty("videoType", 0);
            news.add("video", video);
            state.table("news").put(id, news);
        }
        // the magazine (category 45): an issue shows as a cover that opens the issue's page
        JsonObject magazine = new JsonObject();
        magazine.addProperty("categoryId", 45);
        magazine.addProperty("categoryName", "Magazine");
        state.table("newsCate").put(45L, magazine);
        long issueId = state.nextId();
        JsonObject issue = state.table("news").lastEntry().getValue().deepCopy();
        issue.addProperty("newsId", issueId);
        issue.addProperty("categoryId", 45);
        issue.addProperty("categoryName", "Magazine");
        issue.addProperty("showType", 5);
        issue.addProperty("title", "Pet magazine, spring issue");
        issue.addProperty("showMark", "Spring");
        issue.addProperty("redirectUrl", server.url() + "/files/magazine-" + issueId + ".html");
        state.files.put("magazine-" + issueId + ".html", "<html><body><h1>Pet magazine, spring issue</h1></body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        state.table("news").put(issueId, issue);

        // parties: 3 text topic, 4 poll, 5 debate (its two sides are itemType 1 and 2); and weekly issues (type 1)
        party(state, picture, 3, "What did your pet do today?", 0);
        party(state, picture, 4, "Which snack does your cat like best?", 0, "Fish", "Chicken", "Cheese");
        party(state, picture, 5, "Should dogs sleep in the bed?", 0, "Yes", "No");
        party(state, picture, 4, "Last year's favourite toy", 1, "Ball", "Rope");
        for (int i = 1; i <= 2; i++) {
            long id = state.nextId();
            JsonObject weekly = new JsonObject();
            weekly.addProperty("id", id);
            weekly.addProperty("title", "Pet weekly, issue " + i);
            weekly.addProperty("content", "The best of the week.");
            weekly.addProperty("icon", picture);
            weekly.addProperty("body", "<p>This week in pets, issue " + i + ".</p>");
            weekly.add("users", new JsonArray());
            weekly.add("images", new JsonArray());
            state.table("weekly").put(id, weekly);
        }
    }

    private static void party(State state, String picture, int type, String title, int isEnd, String... options) {
        long id = state.nextId();
        JsonObject party = new JsonObject();
        party.addProperty("id", id);
        party.addProperty("activityType", type);
        party.addProperty("title", title);
        party.addProperty("icon", picture);
        party.addProperty("content", title);
        party.addProperty("body", "<p>" + title + "</p>");
        party.addProperty("isEnd", isEnd);
        JsonArray items = new JsonArray();
        for (String option : options) {
            JsonObject item = new JsonObject();
            item.addProperty("id", state.nextId());
            item.addProperty("content", option);
            item.addProperty("icon", "");
            item.addProperty("itemType", type == 5 ? items.size() + 1 : 0);
            items.add(item);
        }
        party.add("items", items);
        state.table("party").put(id, party);
    }

    /** A one-colour PNG served at /files/key; its URL. */
    static String picture(StandInServer server, String key, int rgb) {
        if (!server.state.files.containsKey(key)) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "png", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            server.state.files.put(key, out.toByteArray());
        }
        return server.url() + "/files/" + key;
    }
}
