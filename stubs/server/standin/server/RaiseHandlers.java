/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer), written for the
 * Raise tab: raising articles, training lessons, topics and knowledge cards (the raise
 * store, /raise/...), and the tools the user picks for the tab (user/getKnowledgeToolList,
 * user/makeTools; services/getKnowledgeList lists the same tools). Operator content, seeded once:
 *   raiseArticle {articleId, kind (1 article, 2 training lesson, 3 knowledge card), tagId,
 *                tagName, title, summary, image, categoryName, body, pageViews, createTime;
 *                lessons: starLevel, costCoin, topicName, redirectUrl (the share-experience
 *                command); cards: raceId}; answered as the app's RaiseArticleBean
 *   raiseTopic   {topicId, title, summary, image, mods: [{modName, articleIds}]}
 *   knowledgeTool {id, name, type (2: redirectUrl is an app command), redirectUrl, summary, group}
 * The users' data:
 *   raiseReview  {id, articleId, uid, content, reviewTime, rootId (0 for a comment, else the
 *                comment a reply is under), atUid}
 *   raisePaid / raiseLearned {uid, articleId}: lessons unlocked with coins, lessons learned
 *   raiseTools   by uid {ids: [tool ids in the user's order]}
 * Unlocking a lesson takes its costCoin from State.Account.coin (with a line in "coinHistory", as
 * CoinHandlers keeps it); too few coins is error 8001. Favourites are read from the user store's
 * table "collect" (PersonHandlers), type 8 for a raising article or lesson.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class RaiseHandlers {

    static final int KIND_ARTICLE = 1;
    static final int KIND_LESSON = 2;
    static final int KIND_CARD = 3;
    /** Not enough coins to unlock a lesson, as TrainDetailActivity expects it. */
    static final int COIN_NOT_ENOUGH = 8001;
    static final int COLLECT_ARTICLE = 8;
    /** A knowledge card tag is 100 + the species (race) it is for. */
    static final int CARD_TAG_BASE = 100;

    private RaiseHandlers() {
    }

    static void register(StandInServer server) {
        seed(server.state);
        server.register("raise/raiseIndex", RaiseHandlers::index);
        server.register("raise/businessHomeInfo", RaiseHandlers::nearShops);
        server.register("raise/articleTodayList", call -> {
            call.session();
            JsonArray tags = new JsonArray();
            for (JsonObject tag : tags(call, KIND_ARTICLE)) {
                List<JsonObject> articles = articles(call, KIND_ARTICLE, tag.get("tagId").getAsLong());
                tag.add("articles", views(call, articles.subList(0, Math.min(2, articles.size()))));
                tags.add(tag);
            }
            JsonObject answer = new JsonObject();
            answer.add("tags", tags);
            return answer;
        });
        server.register("raise/articleHistoryList", call -> {
            call.session();
            List<JsonObject> views = new ArrayList<JsonObject>();
            for (JsonObject article : articles(call, KIND_ARTICLE, call.number("tagId"))) {
                views.add(view(call, article, false));
            }
            return NewsHandlers.byPage(call, views, "articles");
        });
        server.register("raise/articleDetail", call -> {
            call.session();
            JsonObject article = article(call, call.number("articleId"));
            synchronized (article) {
                article.addProperty("pageViews", article.get("pageViews").getAsInt() + 1);
            }
            return view(call, article, true);
        });
        server.register("raise/trailTopicList", call -> {
            call.session();
            JsonArray tags = new JsonArray();
            for (JsonObject tag : tags(call, KIND_LESSON)) {
                JsonArray topics = new JsonArray();
                for (JsonObject lesson : articles(call, KIND_LESSON, tag.get("tagId").getAsLong())) {
                    JsonObject topic = null;
                    for (JsonElement t : topics) {
                        if (t.getAsJsonObject().get("topicName").equals(lesson.get("topicName"))) {
                            topic = t.getAsJsonObject();
                        }
                    }
                    if (topic == null) {
                        topic = new JsonObject();
                        topic.add("topicName", lesson.get("topicName"));
                        topic.add("articles", new JsonArray());
                        topics.add(topic);
                    }
                    topic.getAsJsonArray("articles").add(view(call, lesson, false));
                }
                tag.add("topics", topics);
                tags.add(tag);
            }
            JsonObject answer = new JsonObject();
            answer.add("tags", tags);
            return answer;
        });
        server.register("raise/articleCostCoin", RaiseHandlers::unlock);
        server.register("raise/trainLearned", call -> {
            long uid = call.uid();
            JsonObject lesson = article(call, call.number("articleId"));
            if (!mark(call, "raiseLearned", uid, lesson)) {
                throw new ServerError(400, "Already learned");
            }
            return Boolean.TRUE;
        });
        server.register("raise/topicList", call -> {
            call.session();
            List<JsonObject> topics = new ArrayList<JsonObject>();
            for (JsonObject topic : call.state.table("raiseTopic").values()) {
                topics.add(topicBean(topic));
            }
            return NewsHandlers.byPage(call, topics, "topics");
        });
        server.register("raise/topicDetail", call -> {
            call.session();
            JsonObject topic = call.state.table("raiseTopic").get(call.number("topicId"));
            if (topic == null) {
                throw new ServerError(404, "no such topic");
            }
            JsonObject answer = topicBean(topic);
            answer.add("coverImage", topic.get("image"));
            JsonArray mods = new JsonArray();
            for (JsonElement m : topic.getAsJsonArray("mods")) {
                JsonObject mod = new JsonObject();
                mod.add("modName", m.getAsJsonObject().get("modName"));
                JsonArray articles = new JsonArray();
                for (JsonElement id : m.getAsJsonObject().getAsJsonArray("articleIds")) {
                    articles.add(view(call, article(call, id.getAsLong()), false));
                }
                mod.add("articles", articles);
                mods.add(mod);
            }
            answer.add("mods", mods);
            answer.add("ads", new JsonArray());
            return answer;
        });
        server.register("raise/knowledgeCardHistoryList", call -> {
            call.session();
            List<JsonObject> cards = articles(call, KIND_CARD, call.number("tagId"));
            JsonObject answer = new JsonObject();
            answer.add("articles", views(call, cards.subList(0, (int) Math.min(cards.size(), Math.max(1, call.number("pageSize"))))));
            return answer;
        });

        // comments and replies
        server.register("raise/articleReview", call -> {
            article(call, call.number("articleId"));
            return review(call, 0, 0);
        });
        server.register("raise/articleReply", call -> {
            // A reply names the comment it answers, or one of the comment's replies: either way it
            // goes under that comment.
            JsonObject target = reviewRecord(call, call.number("reviewId"));
            long root = target.get("rootId").getAsLong() == 0 ? target.get("id").getAsLong() : target.get("rootId").getAsLong();
            return review(call, root, call.number("type") == 2 ? call.number("atUid") : 0);
        });
        server.register("raise/articleReviewList", call -> {
            call.session();
            long articleId = call.number("articleId");
            List<JsonObject> comments = new ArrayList<JsonObject>();
            for (JsonObject review : call.state.table("raiseReview").values()) {
                if (review.get("articleId").getAsLong() == articleId && review.get("rootId").getAsLong() == 0) {
                    comments.add(0, review);
                }
            }
            List<JsonObject> beans = new ArrayList<JsonObject>();
            for (JsonObject review : comments) {
                JsonObject bean = reviewBean(call, review);
                List<JsonObject> replies = replies(call, review.get("id").getAsLong());
                bean.addProperty("replyCount", replies.size());
                bean.addProperty("floor", comments.size() - comments.indexOf(review));
                JsonArray shown = new JsonArray();
                for (JsonObject reply : replies.subList(0, Math.min(2, replies.size()))) {
                    shown.add(reviewBean(call, reply));
                }
                bean.add("replyList", shown);
                beans.add(bean);
            }
            return NewsHandlers.byPage(call, beans, "reviewList");
        });
        server.register("raise/articleReviewReplyList", call -> {
            // The app sends the comment's id as "articleId".
            call.session();
            List<JsonObject> beans = new ArrayList<JsonObject>();
            for (JsonObject reply : replies(call, call.number("articleId"))) {
                beans.add(reviewBean(call, reply));
            }
            return NewsHandlers.byPage(call, beans, "replyList");
        });

        // the tools of the Raise tab
        server.register("user/getKnowledgeToolList", call -> {
            call.session();
            JsonArray groups = new JsonArray();
            for (JsonObject tool : call.state.table("knowledgeTool").values()) {
                JsonObject group = null;
                for (JsonElement g : groups) {
                    if (g.getAsJsonObject().get("name").equals(tool.get("group"))) {
                        group = g.getAsJsonObject();
                    }
                }
                if (group == null) {
                    group = new JsonObject();
                    group.add("name", tool.get("group"));
                    group.add("knowledgeTools", new JsonArray());
                    groups.add(group);
                }
                group.getAsJsonArray("knowledgeTools").add(tool);
            }
            JsonObject answer = new JsonObject();
            answer.add("groupList", groups);
            return answer;
        });
        server.register("user/makeTools", call -> {
            long uid = call.uid();
            JsonArray ids = new JsonArray();
            for (String id : call.string("type").split(",")) {
                if (!id.trim().isEmpty()) {
                    long toolId = Long.parseLong(id.trim());
                    if (!call.state.table("knowledgeTool").containsKey(toolId)) {
                        throw new ServerError(404, "no such tool");
                    }
                    ids.add(toolId);
                }
            }
            if (ids.size() > 8) {
                throw new ServerError(400, "At most 8 tools");
            }
            JsonObject choice = new JsonObject();
            choice.add("ids", ids);
            call.state.table("raiseTools").put(uid, choice);
            return Boolean.TRUE;
        });
        server.register("services/getKnowledgeList", call -> {
            call.session();
            JsonObject answer = new JsonObject();
            answer.add("knowledgeList", ServicesHandlers.array(call.state.table("knowledgeTool").values()));
            return answer;
        });
    }

    /** The operator's articles, lessons, cards, a topic and the tools. */
    static void seed(State state) {
        Object[][] articles = {
                {KIND_ARTICLE, 1, "Feeding", "How much should a puppy eat?", "Three or four small meals a day until six months."},
                {KIND_ARTICLE, 1, "Feeding", "Switching food without an upset stomach", "Mix the new food in over a week."},
                {KIND_ARTICLE, 2, "Health", "The first vaccinations", "When to vaccinate and what to expect afterwards."},
                {KIND_ARTICLE, 2, "Health", "Keeping fleas away", "Regular checks and treatments for every season."},
                {KIND_LESSON, 11, "Basic training", "Sit", "Teach your dog to sit with a treat.", 0, 2, "Sit and stay"},
                {KIND_LESSON, 11, "Basic training", "Stay", "Build up the time your dog stays put.", 10, 3, "Sit and stay"},
                {KIND_LESSON, 12, "Behaviour", "Walking on a loose lead", "Stop when the lead goes tight.", 0, 2, "On the lead"},
                {KIND_CARD, CARD_TAG_BASE + 1, "Dogs", "Fresh water", "A dog needs fresh water all day long.", 1},
                {KIND_CARD, CARD_TAG_BASE + 1, "Dogs", "Chocolate is poison", "Keep chocolate and grapes out of reach.", 1},
                {KIND_CARD, CARD_TAG_BASE + 1, "Dogs", "Daily walks", "Most dogs need at least two walks a day.", 1},
                {KIND_CARD, CARD_TAG_BASE + 2, "Cats", "Scratching posts", "Scratching keeps claws healthy.", 2},
                {KIND_CARD, CARD_TAG_BASE + 2, "Cats", "Lilies", "Lilies are dangerous to cats.", 2}};
        long time = System.currentTimeMillis() - articles.length * 60000L;
        List<Long> ids = new ArrayList<Long>();
        for (Object[] a : articles) {
            JsonObject article = new JsonObject();
            long id = state.nextId();
            ids.add(id);
            article.addProperty("articleId", id);
            article.addProperty("kind", (Integer) a[0]);
            article.addProperty("tagId", (Integer) a[1]);
            article.addProperty("tagName", (String) a[2]);
            article.addProperty("categoryName", (String) a[2]);
            article.addProperty("title", (String) a[3]);
            article.addProperty("summary", (String) a[4]);
            article.addProperty("body", "<p>" + a[4] + "</p>");
            article.addProperty("image", "");
            article.addProperty("pageViews", 0);
            article.addProperty("createTime", time += 60000L);
            if ((Integer) a[0] == KIND_LESSON) {
                article.addProperty("costCoin", (Integer) a[5]);
                article.addProperty("starLevel", (Integer) a[6]);
                article.addProperty("topicName", (String) a[7]);
                article.addProperty("redirectUrl", "youchong://share/choice");
            } else if ((Integer) a[0] == KIND_CARD) {
                article.addProperty("raceId", (Integer) a[5]);
            }
            state.table("raiseArticle").put(id, article);
        }
        JsonObject topic = new JsonObject();
        long topicId = state.nextId();
        topic.addProperty("topicId", topicId);
        topic.addProperty("title", "Your first puppy");
        topic.addProperty("summary", "What to get ready and what the first weeks bring.");
        topic.addProperty("image", "");
        JsonArray mods = new JsonArray();
        mods.add(mod("Before it comes home", ids.get(0), ids.get(2)));
        mods.add(mod("The first weeks", ids.get(1), ids.get(4)));
        topic.add("mods", mods);
        state.table("raiseTopic").put(topicId, topic);

        Object[][] tools = {
                {"Age in human years", 2, "youchong://tool/ageConvert", "Calculators"},
                {"Weight check", 2, "youchong://tool/weightTest", "Calculators"},
                {"Drug dosage", 2, "youchong://tool/medicineCalculate", "Calculators"},
                {"Tally book", 2, "youchong://tool/tallyBook", "Calculators"},
                {"Disease wiki", 2, "youchong://baike/disease", "Encyclopedias"},
                {"Breed wiki", 2, "youchong://baike/breed", "Encyclopedias"},
                {"Games", 2, "youchong://game/list", "Fun"},
                {"Adopt a pet", 2, "youchong://adopt/list", "Fun"},
                {"All knowledge tools", 2, "youchong://pet/knowledge", "Fun"}};
        for (Object[] t : tools) {
            JsonObject tool = new JsonObject();
            long id = state.nextId();
            tool.addProperty("id", id);
            tool.addProperty("name", (String) t[0]);
            tool.addProperty("type", (Integer) t[1]);
            tool.addProperty("redirectUrl", (String) t[2]);
            tool.addProperty("summary", "");
            tool.addProperty("newIcon", "");
            tool.addProperty("smallIcon", "");
            tool.addProperty("group", (String) t[3]);
            state.table("knowledgeTool").put(id, tool);
        }
    }

    private static JsonObject mod(String name, long... articleIds) {
        JsonObject mod = new JsonObject();
        mod.addProperty("modName", name);
        JsonArray ids = new JsonArray();
        for (long id : articleIds) {
            ids.add(id);
        }
        mod.add("articleIds", ids);
        return mod;
    }

    /** The feed of the Raise tab: cards for the caller's species, reminders, articles, lessons, topics, tools. */
    private static JsonObject index(Call call) throws ServerError {
        long uid = call.session();
        JsonObject answer = new JsonObject();
        List<Integer> races = new ArrayList<Integer>();
        JsonArray notices = new JsonArray();
        for (JsonObject pet : call.state.table(PetHandlers.PETS).values()) {
            if (pet.has("uid") && pet.get("uid").getAsLong() == uid) {
                int race = pet.getAsJsonObject("breed").get("raceId").getAsInt();
                if (!races.contains(race)) {
                    races.add(race);
                }
                for (JsonObject notice : call.state.table("petNotice").values()) {
                    if (notice.get("petId").equals(pet.get("id")) && notice.get("isOpen").getAsBoolean()) {
                        notices.add(notice);
                    }
                }
            }
        }
        JsonArray cards = new JsonArray();
        for (int race : races) {
            List<JsonObject> raceCards = articles(call, KIND_CARD, CARD_TAG_BASE + race);
            if (!raceCards.isEmpty()) {
                JsonObject card = new JsonObject();
                card.addProperty("tagId", CARD_TAG_BASE + race);
                card.addProperty("targetId", race);
                card.add("articles", views(call, raceCards.subList(0, 1)));
                cards.add(card);
            }
        }
        // The user's pet-life entries, as PersonHandlers keeps them and getUserInfo answers them.
        JsonObject profile = call.state.table("profile").get(uid);
        answer.add("petLifes", profile == null ? new JsonArray() : profile.get("petLifes").deepCopy());
        answer.add("knowledgeCards", cards);
        answer.add("notices", notices);
        answer.add("ads_1", new JsonArray());
        answer.add("ads_2", new JsonArray());
        List<JsonObject> articles = articles(call, KIND_ARTICLE, 0);
        answer.add("articles", views(call, articles.subList(0, Math.min(3, articles.size()))));
        answer.add("trainArticles", views(call, articles(call, KIND_LESSON, 0)));
        JsonArray topics = new JsonArray();
        for (JsonObject topic : call.state.table("raiseTopic").values()) {
            topics.add(topicBean(topic));
        }
        answer.add("topics", topics);
        JsonArray tools = new JsonArray();
        JsonObject choice = call.state.table("raiseTools").get(uid);
        if (choice != null) {
            for (JsonElement id : choice.getAsJsonArray("ids")) {
                JsonObject tool = call.state.table("knowledgeTool").get(id.getAsLong());
                if (tool != null) {
                    tools.add(tool);
                }
            }
        }
        answer.add("knowledges", tools);
        return answer;
    }

    /** The nearest shop of the city and the number of shops of each category there. */
    private static JsonObject nearShops(Call call) throws ServerError {
        call.session();
        long lat = call.number("lat");
        long lng = call.number("lng");
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        JsonArray categories = new JsonArray();
        for (JsonObject category : call.state.table("shopCategory").values()) {
            int num = 0;
            for (JsonObject shop : call.state.table("shop").values()) {
                if (shop.get("categoryId").equals(category.get("id"))
                        && (call.number("cityId") == 0 || shop.get("cityId").getAsLong() == call.number("cityId"))) {
                    num++;
                    double d = Math.hypot(shop.get("lat").getAsLong() - lat, shop.get("lng").getAsLong() - lng);
                    if (d < best) {
                        best = d;
                        nearest = shop;
                    }
                }
            }
            if (num > 0) {
                JsonObject near = new JsonObject();
                near.add("id", category.get("id"));
                near.add("name", category.get("name"));
                near.add("icon", category.get("icon"));
                near.addProperty("num", num);
                categories.add(near);
            }
        }
        JsonObject answer = new JsonObject();
        if (nearest != null) {
            JsonObject shop = nearest.deepCopy();
            // Degrees x 1e6 apart; about 0.11 m each.
            shop.addProperty("distance", (int) (best * 0.11));
            answer.add("businessInfo", shop);
        }
        answer.add("nearCategoryList", categories);
        return answer;
    }

    /** Unlocks a paid lesson for the caller with their coins; unlocking twice costs nothing more. */
    private static Boolean unlock(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject lesson = article(call, call.number("articleId"));
        int cost = lesson.has("costCoin") ? lesson.get("costCoin").getAsInt() : 0;
        State.Account account = call.state.accounts.get(uid);
        synchronized (account) {
            if (has(call, "raisePaid", uid, lesson)) {
                return Boolean.TRUE;
            }
            if (account.coin < cost) {
                throw new ServerError(COIN_NOT_ENOUGH, "Not enough coins");
            }
            account.coin -= cost;
            mark(call, "raisePaid", uid, lesson);
        }
        JsonObject record = new JsonObject();
        record.addProperty("uid", uid);
        record.addProperty("taskName", "Lesson " + lesson.get("title").getAsString());
        record.addProperty("currencyType", 1);
        record.addProperty("coinCount", -cost);
        record.addProperty("date", NewsHandlers.now(call));
        record.addProperty("icon", "");
        call.state.table("coinHistory").put(call.state.nextId(), record);
        return Boolean.TRUE;
    }

    private static boolean has(Call call, String table, long uid, JsonObject article) {
        for (JsonObject mark : call.state.table(table).values()) {
            if (mark.get("uid").getAsLong() == uid && mark.get("articleId").equals(article.get("articleId"))) {
                return true;
            }
        }
        return false;
    }

    /** Records the caller's mark on the article; false when it was there already. */
    private static synchronized boolean mark(Call call, String table, long uid, JsonObject article) {
        if (has(call, table, uid, article)) {
            return false;
        }
        JsonObject mark = new JsonObject();
        mark.addProperty("uid", uid);
        mark.add("articleId", article.get("articleId"));
        call.state.table(table).put(call.state.nextId(), mark);
        return true;
    }

    private static JsonObject article(Call call, long id) throws ServerError {
        JsonObject article = call.state.table("raiseArticle").get(id);
        if (article == null) {
            throw new ServerError(404, "no such article");
        }
        return article;
    }

    /** The articles of a kind (and tag, unless 0), newest first. */
    private static List<JsonObject> articles(Call call, int kind, long tagId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject article : call.state.table("raiseArticle").values()) {
            if (article.get("kind").getAsInt() == kind && (tagId == 0 || article.get("tagId").getAsLong() == tagId)) {
                list.add(0, article);
            }
        }
        if (kind != KIND_ARTICLE) {
            // Lessons and cards are read in their own order, first to last.
            java.util.Collections.reverse(list);
        }
        return list;
    }

    /** The tags of a kind, in the order of their articles: {tagId, tagName}. */
    private static List<JsonObject> tags(Call call, int kind) {
        List<JsonObject> tags = new ArrayList<JsonObject>();
        List<Long> seen = new ArrayList<Long>();
        for (JsonObject article : call.state.table("raiseArticle").values()) {
            long tagId = article.get("tagId").getAsLong();
            if (article.get("kind").getAsInt() == kind && !seen.contains(tagId)) {
                seen.add(tagId);
                JsonObject tag = new JsonObject();
                tag.addProperty("tagId", tagId);
                tag.add("tagName", article.get("tagName"));
                tags.add(tag);
            }
        }
        return tags;
    }

    private static JsonArray views(Call call, List<JsonObject> articles) throws ServerError {
        JsonArray array = new JsonArray();
        for (JsonObject article : articles) {
            array.add(view(call, article, false));
        }
        return array;
    }

    /** The article as the caller sees it (a RaiseArticleBean); with its body when detail. */
    private static JsonObject view(Call call, JsonObject article, boolean detail) throws ServerError {
        long uid = call.session();
        JsonObject view = article.deepCopy();
        view.remove("body");
        if (detail) {
            JsonObject html = new JsonObject();
            html.add("body", article.get("body"));
            html.add("images", new JsonArray());
            html.add("videos", new JsonArray());
            view.add("htmlContent", html);
            view.addProperty("reviewNum", replies(call, -article.get("articleId").getAsLong()).size());
        }
        boolean collected = false;
        for (JsonObject collect : call.state.table("collect").values()) {
            collected |= collect.get("uid").getAsLong() == uid && collect.get("type").getAsInt() == COLLECT_ARTICLE
                    && collect.get("targetId").getAsLong() == article.get("articleId").getAsLong();
        }
        view.addProperty("isCollect", collected ? 1 : 0);
        view.addProperty("isPay", has(call, "raisePaid", uid, article) ? 1 : 0);
        view.addProperty("isLearned", has(call, "raiseLearned", uid, article) ? 1 : 0);
        return view;
    }

    private static JsonObject topicBean(JsonObject topic) {
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"topicId", "title", "summary", "image"}) {
            bean.add(field, topic.get(field));
        }
        return bean;
    }

    private static Boolean review(Call call, long rootId, long atUid) throws ServerError {
        long uid = call.uid();
        String content = call.string("content").trim();
        if (content.isEmpty()) {
            throw new ServerError(400, "Empty comment");
        }
        JsonObject review = new JsonObject();
        long id = call.state.nextId();
        review.addProperty("id", id);
        review.addProperty("articleId", call.number("articleId"));
        review.addProperty("uid", uid);
        review.addProperty("content", content);
        review.addProperty("reviewTime", NewsHandlers.now(call));
        review.addProperty("rootId", rootId);
        review.addProperty("atUid", atUid);
        call.state.table("raiseReview").put(id, review);
        return Boolean.TRUE;
    }

    private static JsonObject reviewRecord(Call call, long id) throws ServerError {
        JsonObject review = call.state.table("raiseReview").get(id);
        if (review == null) {
            throw new ServerError(404, "no such comment");
        }
        return review;
    }

    /**
     * The replies under a comment, first to last; with a negative id, all comments and replies of
     * the article -id.
     */
    private static List<JsonObject> replies(Call call, long rootId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject review : call.state.table("raiseReview").values()) {
            if (rootId < 0 ? review.get("articleId").getAsLong() == -rootId : review.get("rootId").getAsLong() == rootId) {
                list.add(review);
            }
        }
        return list;
    }

    /** A comment or reply as the app reads it (ArticleReviewBean / ArticleReviewReplyBean). */
    private static JsonObject reviewBean(Call call, JsonObject review) throws ServerError {
        JsonObject bean = new JsonObject();
        bean.add("reviewId", review.get("id"));
        bean.add("content", review.get("content"));
        bean.add("reviewTime", review.get("reviewTime"));
        bean.add("user", DynamicHandlers.user(call.state, call.session(), review.get("uid").getAsLong()));
        if (review.get("atUid").getAsLong() > 0) {
            bean.add("atUser", DynamicHandlers.user(call.state, call.session(), review.get("atUid").getAsLong()));
        }
        bean.add("toReviewId", new JsonPrimitive(review.get("rootId").getAsLong()));
        return bean;
    }
}
