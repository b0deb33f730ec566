/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer), written for the
 * expert help screens: questions, answers and replies (the expert help store,
 * /experthelp/...) and the experts (the professional store, /professional/...), from in-memory
 * tables:
 *   helpCategory {type, name, content, icon, smallIcon, costCoin}: operator content, seeded once
 *   professional {uid, name, title, icon, introduction, specialty, raceType, companyName,
 *                companyIntroduction (the texts in HTML), professionalType, businessId, isAnswer}:
 *                the experts; one is
 *                seeded (working at the seeded pet hospital of ServicesHandlers), and a user becomes
 *                one by a record of their uid
 *   help        {id, uid, type, title, content, imageUrls, petId, expertUid, costCoin, createTime,
 *                newReplyTime, acceptedReviewId}
 *   helpReview  {id, helpId, uid, content, cell, usefulUids, reviewTime}
 *   helpReply   {id, helpId, reviewId, uid, atUid, content, replyTime}
 *   helpSearch  {id, uid, keyword, createTime}: the searches made, which give the hot keywords
 * Asking costs the category's costCoin, taken from the asker's coins (State.Account.coin); with
 * too few coins the question is refused (8001). A question is "essence" once it has an accepted
 * answer, "hot" from 10 answers on, "new" for a day.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class HelpHandlers {

    static final int HELP_NOT_EXISTS = 6400;
    static final int HELP_REVIEW_NOT_EXISTS = 6401;
    static final int HELP_REPLY_NOT_EXISTS = 6406;
    static final int COIN_NOT_ENOUGH = 8001;
    static final int COLLECT_HELP = 1;
    /** Answers marked useful by this many users make an answer "hot". */
    private static final int HOT_USEFUL = 3;
    private static final long DAY = 24L * 3600 * 1000;

    private HelpHandlers() {
    }

    static void register(StandInServer server) {
        seed(server.state);
        server.register("experthelp/getCategoryList", call -> {
            call.session();
            JsonObject answer = new JsonObject();
            answer.add("categorys", ServicesHandlers.array(call.state.table("helpCategory").values()));
            return answer;
        });
        server.register("experthelp/publishHelp", HelpHandlers::publishHelp);
        server.register("experthelp/getAllHelpList", call -> helpList(call, h -> matches(call, h, "type") && matches(call, h, "categoryId", "type")));
        server.register("experthelp/getNewHelpList", call -> helpList(call, h -> matches(call, h, "type")));
        server.register("experthelp/getEssenceHelpList", call -> helpList(call, h -> matches(call, h, "type") && h.get("acceptedReviewId").getAsLong() > 0));
        server.register("experthelp/getUserHelpList", call -> {
            long uid = call.uid();
            return helps(call, DynamicHandlers.pageByNumber(call, DynamicHandlers.filter(call.state.table("help").descendingMap().values(),
                    h -> h.get("uid").getAsLong() == uid), "pageNum"), count(call, h -> h.get("uid").getAsLong() == uid));
        });
        server.register("experthelp/getHelpSearch", HelpHandlers::search);
        server.register("experthelp/getHotKeyword", HelpHandlers::hotKeywords);
        server.register("experthelp/getSearchRecom", call -> {
            call.session();
            String keyword = call.string("keyword").trim().toLowerCase();
            JsonArray keywords = new JsonArray();
            for (JsonObject help : call.state.table("help").descendingMap().values()) {
                if (!keyword.isEmpty() && keywords.size() < 10 && DynamicHandlers.string(help, "title").toLowerCase().contains(keyword)) {
                    keywords.add(keyword(help.get("title").getAsString()));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("keywords", keywords);
            return answer;
        });
        server.register("experthelp/getHelpDetail", call -> helpView(call, help(call, call.number("helpId"))));
        server.register("experthelp/getRelativeList", call -> {
            JsonObject help = help(call, call.number("helpId"));
            List<JsonObject> relative = DynamicHandlers.filter(call.state.table("help").descendingMap().values(),
                    h -> h.get("type").equals(help.get("type")) && !h.get("id").equals(help.get("id")));
            return helps(call, relative.subList(0, Math.min(4, relative.size())), relative.size());
        });
        server.register("experthelp/deleteHelp", call -> {
            JsonObject help = help(call, call.number("helpId"));
            if (help.get("uid").getAsLong() != call.uid()) {
                throw new ServerError(6402, "");
            }
            call.state.table("help").remove(help.get("id").getAsLong());
            return Boolean.TRUE;
        });
        server.register("experthelp/reviewHelp", HelpHandlers::reviewHelp);
        server.register("experthelp/getReviewList_3_5", HelpHandlers::reviews);
        server.register("experthelp/reviewInfo", call -> {
            JsonObject review = review(call, call.number("reviewId"));
            JsonObject answer = new JsonObject();
            answer.add("help", helpView(call, help(call, review.get("helpId").getAsLong())));
            answer.add("review", reviewView(call, review));
            return answer;
        });
        server.register("experthelp/deleteHelpReview", call -> {
            long uid = call.uid();
            JsonObject review = review(call, call.number("reviewId"));
            JsonObject help = call.state.table("help").get(review.get("helpId").getAsLong());
            if (review.get("uid").getAsLong() != uid && (help == null || help.get("uid").getAsLong() != uid)) {
                throw new ServerError(6403, "");
            }
            call.state.table("helpReview").remove(review.get("id").getAsLong());
            return Boolean.TRUE;
        });
        server.register("experthelp/usefulReview", call -> useful(call, true));
        server.register("experthelp/cancelUsefulReview", call -> useful(call, false));
        server.register("experthelp/acceptReview", call -> {
            JsonObject review = review(call, call.number("reviewId"));
            JsonObject help = help(call, review.get("helpId").getAsLong());
            if (help.get("uid").getAsLong() != call.uid() || review.get("uid").getAsLong() == call.uid()) {
                throw new ServerError(403, "only the asker accepts another's answer");
            }
            if (help.get("acceptedReviewId").getAsLong() > 0) {
                throw new ServerError(400, "an answer is accepted already");
            }
            help.addProperty("acceptedReviewId", review.get("id").getAsLong());
            return Boolean.TRUE;
        });
        server.register("experthelp/replyHelp", HelpHandlers::replyHelp);
        server.register("experthelp/getHelpReviewReplyList", call -> {
            long reviewId = review(call, call.number("reviewId")).get("id").getAsLong();
            long cursor = call.number("time");
            List<JsonObject> replies = new ArrayList<JsonObject>();
            for (JsonObject reply : replies(call, reviewId)) {
                if (reply.get("replyTime").getAsLong() > cursor) {
                    replies.add(replyView(call, reply));
                }
            }
            return DynamicHandlers.pageByCursor(call, replies, "replyTime", "replyList");
        });
        server.register("experthelp/deleteHelpReply", call -> {
            long uid = call.uid();
            JsonObject reply = call.state.table("helpReply").get(call.number("replyId"));
            if (reply == null) {
                throw new ServerError(HELP_REPLY_NOT_EXISTS, "");
            }
            if (reply.get("uid").getAsLong() != uid) {
                throw new ServerError(6405, "");
            }
            call.state.table("helpReply").remove(reply.get("id").getAsLong());
            return Boolean.TRUE;
        });
        server.register("experthelp/getExpertList", call -> {
            call.session();
            List<JsonObject> experts = new ArrayList<JsonObject>(call.state.table("professional").values());
            JsonArray list = new JsonArray();
            for (JsonObject expert : DynamicHandlers.pageByNumber(call, experts, "pageNum")) {
                list.add(expertBean(expert));
            }
            JsonObject answer = new JsonObject();
            answer.add("expertList", list);
            answer.addProperty("count", experts.size());
            return answer;
        });
        server.register("experthelp/getExpertDetail", call -> {
            call.session();
            return expertBean(professional(call, call.number("uid")));
        });

        server.register("professional/getProfessionalDetail", call -> {
            call.session();
            return professionalView(call, professional(call, call.number("uid")));
        });
        server.register("professional/getAnswerHistoryList", HelpHandlers::answerHistory);
        server.register("professional/giveUp", call -> {
            JsonObject help = help(call, call.number("helpId"));
            if (help.get("expertUid").getAsLong() != call.uid()) {
                throw new ServerError(403, "not invited");
            }
            help.addProperty("expertUid", 0);
            return Boolean.TRUE;
        });
    }

    /** The operator's question categories and one expert. */
    static void seed(State state) {
        Object[][] categories = {{1, "Health", "Illness, injuries and medicine", 10}, {2, "Feeding", "Food and nutrition", 0},
                {3, "Behaviour", "Training and habits", 0}};
        for (Object[] c : categories) {
            JsonObject category = new JsonObject();
            category.addProperty("type", (Integer) c[0]);
            category.addProperty("name", (String) c[1]);
            category.addProperty("content", (String) c[2]);
            category.addProperty("icon", "");
            category.addProperty("smallIcon", "");
            category.addProperty("costCoin", (Integer) c[3]);
            state.table("helpCategory").put(((Integer) c[0]).longValue(), category);
        }
        long uid = state.nextId();
        JsonObject expert = new JsonObject();
        expert.addProperty("uid", uid);
        expert.addProperty("name", "Dr. Lin");
        expert.addProperty("title", "Veterinarian");
        expert.addProperty("icon", "");
        expert.addProperty("introduction", "<p>Twenty years of small animal practice.</p>");
        expert.addProperty("specialty", "<p>Dogs and cats, skin and stomach trouble</p>");
        expert.addProperty("raceType", "1,2");
        expert.addProperty("companyName", "City Animal Hospital");
        expert.addProperty("companyIntroduction", "<p>A hospital for pets, open every day.</p>");
        expert.addProperty("professionalType", 2);
        expert.addProperty("isAnswer", 1);
        for (JsonObject shop : state.table("shop").values()) {
            if (DynamicHandlers.string(shop, "name").equals("City Animal Hospital")) {
                expert.addProperty("businessId", shop.get("id").getAsLong());
            }
        }
        state.table("professional").put(uid, expert);
    }

    // ---- questions ----

    private static JsonObject publishHelp(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject category = call.state.table("helpCategory").get(call.number("type"));
        String title = call.string("title").trim();
        String content = call.string("content").trim();
        if (category == null || title.isEmpty() || title.length() > 40 || content.isEmpty() || content.length() > 1600) {
            throw new ServerError(400, "a question needs a category, a title of at most 40 and a text of at most 1600 characters");
        }
        long expertUid = call.number("uid");
        if (expertUid > 0 && (expertUid == uid || call.state.table("professional").get(expertUid) == null)) {
            throw new ServerError(400, "no such expert to ask");
        }
        int cost = category.get("costCoin").getAsInt();
        State.Account account = call.state.accounts.get(uid);
        synchronized (account) {
            if (account.coin < cost) {
                throw new ServerError(COIN_NOT_ENOUGH, "Not enough coins");
            }
            account.coin -= cost;
        }
        JsonObject help = new JsonObject();
        long id = call.state.nextId();
        long now = System.currentTimeMillis();
        help.addProperty("id", id);
        help.addProperty("uid", uid);
        help.addProperty("type", call.number("type"));
        help.addProperty("title", title);
        help.addProperty("content", content);
        help.add("imageUrls", call.params.has("imageUrls") ? call.params.get("imageUrls") : new JsonArray());
        help.addProperty("petId", call.number("petId"));
        help.addProperty("expertUid", expertUid);
        help.addProperty("costCoin", cost);
        help.addProperty("createTime", now);
        help.addProperty("newReplyTime", now);
        help.addProperty("acceptedReviewId", 0);
        call.state.table("help").put(id, help);
        return ServicesHandlers.idBean(id);
    }

    private static JsonObject help(Call call, long id) throws ServerError {
        call.session();
        JsonObject help = call.state.table("help").get(id);
        if (help == null) {
            throw new ServerError(HELP_NOT_EXISTS, "");
        }
        return help;
    }

    /** The question as the caller sees it (an ExpertHelpBean; the asker's pets hold the pet asked about). */
    private static JsonObject helpView(Call call, JsonObject help) throws ServerError {
        long uid = help.get("uid").getAsLong();
        JsonObject view = new JsonObject();
        for (String field : new String[]{"id", "type", "title", "content", "imageUrls", "createTime", "newReplyTime"}) {
            view.add(field, help.get(field));
        }
        JsonObject user = userView(call, uid);
        JsonArray pets = new JsonArray();
        JsonObject pet = call.state.table(PetHandlers.PETS).get(help.get("petId").getAsLong());
        if (pet != null) {
            pets.add(pet);
            view.add("sterilization", pet.get("sterilization"));
        }
        user.add("pets", pets);
        view.add("user", user);
        List<JsonObject> reviews = reviewsOf(call, help.get("id").getAsLong());
        view.addProperty("reviewCount", reviews.size());
        view.addProperty("hasImage", help.getAsJsonArray("imageUrls").size() > 0 ? 1 : 0);
        boolean accepted = help.get("acceptedReviewId").getAsLong() > 0;
        view.addProperty("isAccepted", accepted ? 1 : 0);
        view.addProperty("isEssence", accepted ? 1 : 0);
        view.addProperty("isHot", reviews.size() >= 10 ? 1 : 0);
        view.addProperty("isNew", System.currentTimeMillis() - help.get("createTime").getAsLong() < DAY ? 1 : 0);
        view.addProperty("expertReview", reviews.stream().anyMatch(r -> isProfessional(call, r.get("uid").getAsLong())) ? 1 : 0);
        view.addProperty("isCollect", ServicesHandlers.collected(call, COLLECT_HELP, help) ? 1 : 0);
        return view;
    }

    private static JsonObject helps(Call call, List<JsonObject> helps, int count) throws ServerError {
        JsonArray list = new JsonArray();
        long time = 0;
        for (JsonObject help : helps) {
            list.add(helpView(call, help));
            time = help.get("createTime").getAsLong();
        }
        JsonObject answer = new JsonObject();
        answer.add("helps", list);
        answer.addProperty("count", count);
        answer.addProperty("time", time);
        return answer;
    }

    private static int count(Call call, Predicate<JsonObject> filter) {
        return DynamicHandlers.filter(call.state.table("help").values(), filter).size();
    }

    /** The questions the filter keeps, newest first, size of them from the cursor createTime. */
    private static JsonObject helpList(Call call, Predicate<JsonObject> filter) throws ServerError {
        call.session();
        long cursor = call.number("createTime");
        long size = call.number("size") > 0 ? call.number("size") : 20;
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (JsonObject help : call.state.table("help").descendingMap().values()) {
            if (page.size() < size && filter.test(help) && (cursor <= 0 || help.get("createTime").getAsLong() < cursor)) {
                page.add(help);
            }
        }
        return helps(call, page, count(call, filter));
    }

    /** The questions whose title or text holds the keyword, a page (pageNum) of them; the search is kept for the hot keywords. */
    private static JsonObject search(Call call) throws ServerError {
        long uid = call.session();
        String keyword = call.string("keyword").trim();
        if (!keyword.isEmpty() && call.number("pageNum") <= 1) {
            JsonObject search = new JsonObject();
            long id = call.state.nextId();
            search.addProperty("id", id);
            search.addProperty("uid", uid);
            search.addProperty("keyword", keyword);
            search.addProperty("createTime", System.currentTimeMillis());
            call.state.table("helpSearch").put(id, search);
        }
        String lower = keyword.toLowerCase();
        Predicate<JsonObject> filter = h -> !lower.isEmpty() && (h.get("title").getAsString().toLowerCase().contains(lower)
                || h.get("content").getAsString().toLowerCase().contains(lower));
        return helps(call, DynamicHandlers.pageByNumber(call, DynamicHandlers.filter(call.state.table("help").descendingMap().values(), filter), "pageNum"),
                count(call, filter));
    }

    /** The ten keywords searched most often. */
    private static JsonObject hotKeywords(Call call) throws ServerError {
        call.session();
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (JsonObject search : call.state.table("helpSearch").values()) {
            counts.merge(search.get("keyword").getAsString(), 1, Integer::sum);
        }
        List<String> keywords = new ArrayList<String>(counts.keySet());
        keywords.sort(Comparator.comparing((String k) -> counts.get(k)).reversed());
        JsonArray list = new JsonArray();
        for (String keyword : keywords.subList(0, Math.min(10, keywords.size()))) {
            list.add(keyword(keyword));
        }
        JsonObject answer = new JsonObject();
        answer.add("keywords", list);
        return answer;
    }

    private static JsonObject keyword(String text) {
        JsonObject keyword = new JsonObject();
        keyword.addProperty("keyword", text);
        return keyword;
    }

    // ---- answers and replies ----

    private static JsonObject reviewHelp(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject help = help(call, call.number("helpId"));
        String content = call.string("review").trim();
        if (content.isEmpty() || content.length() > 500) {
            throw new ServerError(400, "an answer has 1 to 500 characters");
        }
        long now = System.currentTimeMillis();
        JsonObject review = new JsonObject();
        long id = call.state.nextId();
        review.addProperty("id", id);
        review.addProperty("helpId", help.get("id").getAsLong());
        review.addProperty("uid", uid);
        review.addProperty("content", content);
        review.addProperty("cell", reviewsOf(call, help.get("id").getAsLong()).size() + 1);
        review.add("usefulUids", new JsonArray());
        review.addProperty("reviewTime", now);
        call.state.table("helpReview").put(id, review);
        help.addProperty("newReplyTime", now);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.add("cell", review.get("cell"));
        return answer;
    }

    private static JsonObject review(Call call, long id) throws ServerError {
        call.session();
        JsonObject review = call.state.table("helpReview").get(id);
        if (review == null) {
            throw new ServerError(HELP_REVIEW_NOT_EXISTS, "");
        }
        return review;
    }

    private static List<JsonObject> reviewsOf(Call call, long helpId) {
        return DynamicHandlers.filter(call.state.table("helpReview").values(), r -> r.get("helpId").getAsLong() == helpId);
    }

    private static List<JsonObject> replies(Call call, long reviewId) {
        return DynamicHandlers.filter(call.state.table("helpReply").values(), r -> r.get("reviewId").getAsLong() == reviewId);
    }

    private static JsonObject reviewView(Call call, JsonObject review) throws ServerError {
        long me = call.session();
        JsonObject view = new JsonObject();
        for (String field : new String[]{"id", "content", "cell", "reviewTime"}) {
            view.add(field, review.get(field));
        }
        long uid = review.get("uid").getAsLong();
        view.add("user", userView(call, uid));
        JsonArray useful = review.getAsJsonArray("usefulUids");
        view.addProperty("usefulCount", useful.size());
        view.addProperty("isUseful", useful.contains(new JsonPrimitive(me)) ? 1 : 0);
        view.addProperty("isExpert", isProfessional(call, uid) ? 1 : 0);
        view.addProperty("type", 1);
        List<JsonObject> replies = replies(call, review.get("id").getAsLong());
        JsonArray first = new JsonArray();
        for (JsonObject reply : replies.subList(0, Math.min(2, replies.size()))) {
            first.add(replyView(call, reply));
        }
        view.add("replyList", first);
        view.addProperty("replyCount", replies.size());
        return view;
    }

    /**
     * A question's answers as GetExpertHelpReviewListBean: on the first page (createTime 0) the
     * accepted answer and the hot ones apart; reviewList the others, oldest first, size of them
     * after the cursor createTime.
     */
    private static JsonObject reviews(Call call) throws ServerError {
        JsonObject help = help(call, call.number("helpId"));
        long accepted = help.get("acceptedReviewId").getAsLong();
        long cursor = call.number("createTime");
        long size = call.number("size") > 0 ? call.number("size") : 20;
        JsonArray acceptedReviews = new JsonArray();
        JsonArray hotReviews = new JsonArray();
        List<JsonObject> others = new ArrayList<JsonObject>();
        for (JsonObject review : reviewsOf(call, help.get("id").getAsLong())) {
            boolean hot = review.getAsJsonArray("usefulUids").size() >= HOT_USEFUL;
            if (review.get("id").getAsLong() == accepted) {
                if (cursor <= 0) {
                    acceptedReviews.add(reviewView(call, review));
                }
            } else if (hot) {
                if (cursor <= 0) {
                    hotReviews.add(reviewView(call, review));
                }
            } else if (review.get("reviewTime").getAsLong() > cursor) {
                others.add(review);
            }
        }
        JsonArray reviewList = new JsonArray();
        long time = cursor;
        for (JsonObject review : others.subList(0, (int) Math.min(size, others.size()))) {
            reviewList.add(reviewView(call, review));
            time = review.get("reviewTime").getAsLong();
        }
        JsonObject answer = new JsonObject();
        answer.add("acceptedReviews", acceptedReviews);
        answer.add("hotReviews", hotReviews);
        answer.add("reviewList", reviewList);
        answer.addProperty("count", reviewsOf(call, help.get("id").getAsLong()).size());
        answer.addProperty("time", time);
        return answer;
    }

    private static Boolean useful(Call call, boolean useful) throws ServerError {
        long uid = call.uid();
        JsonObject review = review(call, call.number("reviewId"));
        synchronized (review) {
            JsonArray uids = review.getAsJsonArray("usefulUids");
            uids.remove(new JsonPrimitive(uid));
            if (useful) {
                uids.add(uid);
            }
        }
        return Boolean.TRUE;
    }

    /** A reply to an answer (replyId 0) or to another reply (replyId, atUid its author). */
    private static JsonObject replyHelp(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject review = review(call, call.number("reviewId"));
        String content = call.string("reply").trim();
        if (content.isEmpty() || content.length() > 500) {
            throw new ServerError(400, "a reply has 1 to 500 characters");
        }
        if (call.number("replyId") > 0 && call.state.table("helpReply").get(call.number("replyId")) == null) {
            throw new ServerError(HELP_REPLY_NOT_EXISTS, "");
        }
        JsonObject reply = new JsonObject();
        long id = call.state.nextId();
        reply.addProperty("id", id);
        reply.add("helpId", review.get("helpId"));
        reply.addProperty("reviewId", review.get("id").getAsLong());
        reply.addProperty("uid", uid);
        reply.addProperty("atUid", call.number("atUid"));
        reply.addProperty("content", content);
        reply.addProperty("replyTime", System.currentTimeMillis());
        call.state.table("helpReply").put(id, reply);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.add("cell", review.get("cell"));
        return answer;
    }

    private static JsonObject replyView(Call call, JsonObject reply) throws ServerError {
        JsonObject view = new JsonObject();
        view.add("id", reply.get("id"));
        view.add("content", reply.get("content"));
        view.add("replyTime", reply.get("replyTime"));
        view.add("user", userView(call, reply.get("uid").getAsLong()));
        if (reply.get("atUid").getAsLong() > 0) {
            view.add("atUser", userView(call, reply.get("atUid").getAsLong()));
        }
        return view;
    }

    // ---- experts ----

    private static boolean isProfessional(Call call, long uid) {
        return call.state.table("professional").get(uid) != null;
    }

    private static JsonObject professional(Call call, long uid) throws ServerError {
        JsonObject professional = call.state.table("professional").get(uid);
        if (professional == null) {
            throw new ServerError(404, "no such expert");
        }
        return professional;
    }

    /** A user as the caller sees them; an expert with their name, picture and kind when their account says none. */
    private static JsonObject userView(Call call, long uid) throws ServerError {
        JsonObject user = DynamicHandlers.user(call.state, call.session(), uid);
        JsonObject professional = call.state.table("professional").get(uid);
        if (professional != null) {
            user.add("professionalType", professional.get("professionalType"));
            if (!user.has("nickName")) {
                user.add("nickName", professional.get("name"));
                user.add("icon", professional.get("icon"));
            }
        }
        return user;
    }

    /** The expert with their answer and accepted-answer counts (a ProfessionalBean). */
    private static JsonObject professionalView(Call call, JsonObject professional) {
        JsonObject view = professional.deepCopy();
        long uid = professional.get("uid").getAsLong();
        List<JsonObject> answers = DynamicHandlers.filter(call.state.table("helpReview").values(), r -> r.get("uid").getAsLong() == uid);
        view.addProperty("answerCount", answers.size());
        view.addProperty("acceptedCount", answers.stream().filter(r -> {
            JsonObject help = call.state.table("help").get(r.get("helpId").getAsLong());
            return help != null && help.get("acceptedReviewId").getAsLong() == r.get("id").getAsLong();
        }).count());
        return view;
    }

    static JsonArray professionals(Call call, Predicate<JsonObject> filter) {
        JsonArray list = new JsonArray();
        for (JsonObject professional : DynamicHandlers.filter(call.state.table("professional").values(), filter)) {
            list.add(professionalView(call, professional));
        }
        return list;
    }

    private static JsonObject expertBean(JsonObject professional) {
        JsonObject expert = new JsonObject();
        for (String field : new String[]{"uid", "name", "icon", "title", "specialty", "introduction", "companyName", "companyIntroduction"}) {
            expert.add(field, professional.get(field));
        }
        return expert;
    }

    /** The questions an expert answered, newest first, each with the expert's answers to it. */
    private static JsonObject answerHistory(Call call) throws ServerError {
        call.session();
        long uid = call.number("uid");
        List<JsonObject> answered = new ArrayList<JsonObject>();
        for (JsonObject help : call.state.table("help").descendingMap().values()) {
            if (reviewsOf(call, help.get("id").getAsLong()).stream().anyMatch(r -> r.get("uid").getAsLong() == uid)) {
                answered.add(help);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject help : DynamicHandlers.pageByNumber(call, answered, "pageNum")) {
            JsonObject item = helpView(call, help);
            JsonArray reviews = new JsonArray();
            for (JsonObject review : reviewsOf(call, help.get("id").getAsLong())) {
                if (review.get("uid").getAsLong() == uid) {
                    reviews.add(reviewView(call, review));
                }
            }
            item.add("reviews", reviews);
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("historyList", list);
        answer.addProperty("count", answered.size());
        return answer;
    }

    // ---- helpers ----

    /** A filter param of 0 (or none) matches every question; else the question's field must equal it. */
    private static boolean matches(Call call, JsonObject help, String param) {
        return matches(call, help, param, param);
    }

    private static boolean matches(Call call, JsonObject help, String param, String field) {
        long value = call.number(param);
        return value <= 0 || help.get(field).getAsLong() == value;
    }
}
