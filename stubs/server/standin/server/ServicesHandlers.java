/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer), written for the
 * services screens: adoption and mate posts (the adoptmate store, /adoptmate/...) and
 * city shops (the city service store, /cityservice/...), from in-memory tables:
 *   adopt       {id, uid, type, breedId, gender, age, sterilization, immunity, inDisinfestation,
 *                source, introduce, content, imageUrls, attachment, cityId, lat, lng, address,
 *                status, createTime}; status 2 open, 4 adopted (the stand-in's moderators pass a
 *                post at once); answered as the app's AdoptDetailBean
 *   mate        {id, uid, petId, content, imageUrls, cityId, lat, lng, address, status, createTime}
 *   adoptReview / mateReview {id, postId, uid, content, atUid, toReviewId, reviewTime}
 *   shopCategory {id, name, icon, typeId} and shop {id, categoryId, cityId, name, icon, lat, lng,
 *                address, tel, openTime, introduce, categoryDesc, images, businessFlag}: operator
 *                content, seeded once (a few shops in one city); more may be put in State
 *   shopReview  {id, shopId, uid, content, imageUrls ([{image, size}]), reviewTime}
 *   shopCorrection {id, shopId, uid, type, corrLat, corrLng, createTime}: the users' reports
 * Favourites (isCollect) are read from the user store's table "collect" (PersonHandlers): type 2
 * adoption, 3 mate, 5 shop. Coordinates are degrees x 1e6, as the app sends them.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.Handler;
import standin.server.StandInServer.ServerError;

final class ServicesHandlers {

    /** Error codes of a post that is gone, as the detail screens expect them. */
    static final int ADOPT_GONE = 6431;
    static final int MATE_GONE = 6440;
    static final int COLLECT_ADOPT = 2;
    static final int COLLECT_MATE = 3;
    static final int COLLECT_SHOP = 5;

    private ServicesHandlers() {
    }

    static void register(StandInServer server) {
        seed(server.state);
        server.register("adoptmate/publishAdopt", ServicesHandlers::publishAdopt);
        server.register("adoptmate/updateAdopt", ServicesHandlers::updateAdopt);
        server.register("adoptmate/getAdoptList", call -> postList(call, "adopt", "adopts"));
        server.register("adoptmate/getAdoptDetail", call -> {
            call.session();
            JsonObject answer = new JsonObject();
            JsonObject adopt = post(call, "adopt", call.number("adoptId"), ADOPT_GONE);
            answer.add("adoptInfo", adoptView(call, adopt));
            answer.addProperty("isCollect", collected(call, COLLECT_ADOPT, adopt) ? 1 : 0);
            return answer;
        });
        server.register("adoptmate/adoptUpdateStatus", ServicesHandlers::adoptUpdateStatus);
        server.register("adoptmate/adoptReview", call -> review(call, "adopt", "adoptId", ADOPT_GONE));
        server.register("adoptmate/getAdoptReviewList", call -> reviews(call, "adopt", "adoptId", ADOPT_GONE));
        server.register("adoptmate/adoptDelReview", call -> deleteReview(call, "adopt"));
        server.register("adoptmate/getAdoptPublishedList", call -> publishedPets(call, "adopt"));

        server.register("adoptmate/publishMate", ServicesHandlers::publishMate);
        server.register("adoptmate/getMateList", call -> postList(call, "mate", "mates"));
        server.register("adoptmate/getMateDetail", call -> {
            call.session();
            JsonObject answer = new JsonObject();
            JsonObject mate = post(call, "mate", call.number("mateId"), MATE_GONE);
            answer.add("mateInfo", mateView(call, mate));
            answer.addProperty("isCollect", collected(call, COLLECT_MATE, mate) ? 1 : 0);
            return answer;
        });
        server.register("adoptmate/mateReview", call -> review(call, "mate", "mateId", MATE_GONE));
        server.register("adoptmate/getMateReviewList", call -> reviews(call, "mate", "mateId", MATE_GONE));
        server.register("adoptmate/mateDelReview", call -> deleteReview(call, "mate"));
        server.register("adoptmate/deleteMate", call -> {
            JsonObject mate = ownPost(call, "mate", call.number("mateId"), MATE_GONE);
            call.state.table("mate").remove(mate.get("id").getAsLong());
            return Boolean.TRUE;
        });
        server.register("adoptmate/getMatePublishedList", call -> publishedPets(call, "mate"));

        server.register("cityservice/getCategoryList", call -> {
            call.session();
            JsonObject answer = new JsonObject();
            answer.add("categoryList", array(call.state.table("shopCategory").values()));
            return answer;
        });
        server.register("cityservice/getBusinessList", call -> shops(call, shop -> matches(call, shop, "categoryId") && matches(call, shop, "cityId"), true));
        server.register("cityservice/searchBusiness", call -> {
            String keyword = call.string("keyword").trim().toLowerCase();
            return shops(call, shop -> !keyword.isEmpty() && matches(call, shop, "cityId")
                    && (DynamicHandlers.string(shop, "name").toLowerCase().contains(keyword)
                    || DynamicHandlers.string(shop, "address").toLowerCase().contains(keyword)), true);
        });
        server.register("cityservice/getBusinessMapInfo", call -> shops(call, shop -> matches(call, shop, "categoryId")
                && between(shop.get("lat").getAsLong(), call.number("minLat"), call.number("maxLat"))
                && between(shop.get("lng").getAsLong(), call.number("minLng"), call.number("maxLng")), false));
        server.register("cityservice/getBusinessInfo", call -> {
            call.session();
            JsonObject shop = shop(call, call.number("businessId"));
            JsonObject info = shopView(call, shop);
            info.addProperty("isCollect", collected(call, COLLECT_SHOP, shop) ? 1 : 0);
            info.add("professionalList", HelpHandlers.professionals(call, p -> p.has("businessId") && p.get("businessId").getAsLong() == shop.get("id").getAsLong()));
            JsonObject answer = new JsonObject();
            answer.add("businessInfo", info);
            return answer;
        });
        server.register("cityservice/getBusinessReviewList", ServicesHandlers::shopReviews);
        server.register("cityservice/publishReview", call -> {
            long uid = call.uid();
            shop(call, call.number("shopId"));
            JsonObject review = new JsonObject();
            long id = call.state.nextId();
            review.addProperty("id", id);
            review.addProperty("shopId", call.number("shopId"));
            review.addProperty("uid", uid);
            review.addProperty("content", call.string("content"));
            review.add("imageUrls", call.params.has("imageUrls") ? call.params.get("imageUrls") : new JsonArray());
            review.addProperty("reviewTime", System.currentTimeMillis());
            call.state.table("shopReview").put(id, review);
            return idBean(id);
        });
        server.register("cityservice/getBusinessReviewInfo", call -> {
            call.session();
            return shopReviewView(call, shopReview(call));
        });
        server.register("cityservice/deleteReview", call -> {
            JsonObject review = shopReview(call);
            if (review.get("uid").getAsLong() != call.uid()) {
                throw new ServerError(403, "not yours");
            }
            call.state.table("shopReview").remove(review.get("id").getAsLong());
            return Boolean.TRUE;
        });
        server.register("cityservice/checkError", call -> {
            long uid = call.uid();
            shop(call, call.number("shopId"));
            JsonObject report = call.params.deepCopy();
            long id = call.state.nextId();
            report.addProperty("id", id);
            report.addProperty("uid", uid);
            report.addProperty("createTime", System.currentTimeMillis());
            call.state.table("shopCorrection").put(id, report);
            return Boolean.TRUE;
        });
    }

    /** The operator's shop categories and a few shops (in city 1 of province 1, around 39.9N 116.4E). */
    static void seed(State state) {
        String[] categories = {"Pet shop", "Pet hospital", "Grooming"};
        long[] categoryIds = new long[categories.length];
        for (int i = 0; i < categories.length; i++) {
            JsonObject category = new JsonObject();
            categoryIds[i] = state.nextId();
            category.addProperty("id", categoryIds[i]);
            category.addProperty("name", categories[i]);
            category.addProperty("icon", "");
            category.addProperty("typeId", i + 1);
            state.table("shopCategory").put(categoryIds[i], category);
        }
        Object[][] shops = {
                {0, "Happy Paws Pet Shop", "12 Garden Road", "010-5550101,010-5550102", 39900000L, 116400000L},
                {1, "City Animal Hospital", "88 Park Street", "010-5550200", 39905000L, 116410000L},
                {1, "Riverside Vet Clinic", "3 River Lane", "010-5550300", 39880000L, 116390000L},
                {2, "Fluffy Grooming", "45 Market Street", "010-5550400", 39910000L, 116420000L}};
        for (Object[] s : shops) {
            JsonObject shop = new JsonObject();
            long id = state.nextId();
            shop.addProperty("id", id);
            shop.addProperty("categoryId", categoryIds[(Integer) s[0]]);
            shop.addProperty("categoryDesc", categories[(Integer) s[0]]);
            shop.addProperty("provinceId", 1);
            shop.addProperty("cityId", 1);
            shop.addProperty("name", (String) s[1]);
            shop.addProperty("icon", "");
            shop.addProperty("address", (String) s[2]);
            shop.addProperty("tel", (String) s[3]);
            shop.addProperty("lat", (Long) s[4]);
            shop.addProperty("lng", (Long) s[5]);
            shop.addProperty("openTime", "9:00-21:00");
            shop.addProperty("introduce", "Open every day.");
            shop.add("images", new JsonArray());
            shop.addProperty("businessFlag", 0);
            state.table("shop").put(id, shop);
        }
    }

    // ---- adoption and mate posts ----

    private static JsonObject publishAdopt(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject adopt = new JsonObject();
        long id = call.state.nextId();
        adopt.addProperty("id", id);
        adopt.addProperty("uid", uid);
        adopt.addProperty("breedId", call.number("petId"));
        adopt.addProperty("gender", call.number("sex"));
        adopt.addProperty("age", call.number("age"));
        adopt.addProperty("source", call.number("source"));
        adoptFields(call, adopt);
        adopt.addProperty("status", 2);
        adopt.addProperty("createTime", System.currentTimeMillis());
        call.state.table("adopt").put(id, adopt);
        return idBean(id);
    }

    private static Boolean updateAdopt(Call call) throws ServerError {
        JsonObject adopt = ownPost(call, "adopt", call.number("adoptId"), ADOPT_GONE);
        synchronized (adopt) {
            adopt.addProperty("breedId", call.number("breeds"));
            adopt.addProperty("gender", call.number("sex"));
            adopt.addProperty("age", call.number("age"));
            adopt.addProperty("source", call.number("source"));
            adoptFields(call, adopt);
        }
        return Boolean.TRUE;
    }

    /** The fields publishAdopt and updateAdopt send alike; realName is the pet's description. */
    private static void adoptFields(Call call, JsonObject adopt) {
        adopt.addProperty("type", call.number("type"));
        adopt.addProperty("sterilization", call.number("isSterilization"));
        adopt.addProperty("immunity", call.number("isImmunity"));
        adopt.addProperty("inDisinfestation", call.number("isInDisinfestation"));
        adopt.addProperty("introduce", call.string("realName"));
        adopt.addProperty("content", call.string("content"));
        adopt.add("imageUrls", call.params.has("imageUrls") ? call.params.get("imageUrls") : new JsonArray());
        adopt.addProperty("attachment", call.string("videoUrl"));
        place(call, adopt);
    }

    private static void place(Call call, JsonObject post) {
        post.addProperty("cityId", call.number("cityId"));
        post.addProperty("lat", call.number("latitude"));
        post.addProperty("lng", call.number("longitude"));
        post.addProperty("address", call.string("address"));
    }

    /** type 1 opens the post again (status 2), 2 marks it adopted (status 4), 3 deletes it. */
    private static Boolean adoptUpdateStatus(Call call) throws ServerError {
        JsonObject adopt = ownPost(call, "adopt", call.number("adoptId"), ADOPT_GONE);
        int type = (int) call.number("type");
        if (type == 3) {
            call.state.table("adopt").remove(adopt.get("id").getAsLong());
        } else if (type == 1 || type == 2) {
            adopt.addProperty("status", type == 1 ? 2 : 4);
        } else {
            throw new ServerError(400, "unknown status change");
        }
        return Boolean.TRUE;
    }

    private static JsonObject publishMate(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject pet = call.state.table(PetHandlers.PETS).get(call.number("petId"));
        if (pet == null || pet.get("uid").getAsLong() != uid) {
            throw new ServerError(404, "no such pet");
        }
        JsonObject mate = new JsonObject();
        long id = call.state.nextId();
        mate.addProperty("id", id);
        mate.addProperty("uid", uid);
        mate.addProperty("petId", call.number("petId"));
        mate.addProperty("content", call.string("content"));
        mate.add("imageUrls", call.params.has("imageUrls") ? call.params.get("imageUrls") : new JsonArray());
        place(call, mate);
        mate.addProperty("status", 2);
        mate.addProperty("createTime", System.currentTimeMillis());
        call.state.table("mate").put(id, mate);
        return idBean(id);
    }

    private static JsonObject post(Call call, String table, long id, int goneCode) throws ServerError {
        JsonObject post = call.state.table(table).get(id);
        if (post == null) {
            throw new ServerError(goneCode, "");
        }
        return post;
    }

    private static JsonObject ownPost(Call call, String table, long id, int goneCode) throws ServerError {
        JsonObject post = post(call, table, id, goneCode);
        if (post.get("uid").getAsLong() != call.uid()) {
            throw new ServerError(403, "not yours");
        }
        return post;
    }

    private static JsonObject adoptView(Call call, JsonObject adopt) throws ServerError {
        JsonObject view = adopt.deepCopy();
        view.add("user", DynamicHandlers.user(call.state, call.session(), adopt.get("uid").getAsLong()));
        JsonObject breed = call.state.table(PetHandlers.BREEDS).get(adopt.get("breedId").getAsLong());
        if (breed != null) {
            view.add("breed", breed);
            view.add("breedName", breed.get("name"));
        }
        return view;
    }

    private static JsonObject mateView(Call call, JsonObject mate) throws ServerError {
        JsonObject view = mate.deepCopy();
        view.add("user", DynamicHandlers.user(call.state, call.session(), mate.get("uid").getAsLong()));
        JsonObject pet = call.state.table(PetHandlers.PETS).get(mate.get("petId").getAsLong());
        if (pet != null) {
            view.add("pet", pet);
        }
        return view;
    }

    /**
     * The open and adopted posts (adopts) or the mate posts (mates) matching the filters (cityId,
     * breedId, sex; 0 = any), newest first (orderType 1) or nearest first (2), a page of
     * pageSize from the cursor refreshTime, each {adoptInfo|mateInfo, distance}.
     */
    private static JsonObject postList(Call call, String table, String listField) throws ServerError {
        call.session();
        boolean adopt = table.equals("adopt");
        long cursor = call.number("refreshTime");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject post : call.state.table(table).descendingMap().values()) {
            int status = post.get("status").getAsInt();
            if (status != 2 && status != 4 || (cursor > 0 && post.get("createTime").getAsLong() >= cursor)) {
                continue;
            }
            JsonObject view = adopt ? adoptView(call, post) : mateView(call, post);
            JsonObject pet = !adopt && view.has("pet") ? view.getAsJsonObject("pet") : null;
            long breedId = adopt ? post.get("breedId").getAsLong()
                    : pet != null && pet.has("breed") && pet.get("breed").isJsonObject() ? pet.getAsJsonObject("breed").get("id").getAsLong() : 0;
            long sex = adopt ? post.get("gender").getAsLong() : pet != null ? pet.get("gender").getAsLong() : 0;
            if (!matches(call, post, "cityId") || call.number("breedId") > 0 && call.number("breedId") != breedId
                    || call.number("sex") > 0 && call.number("sex") != sex) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add(adopt ? "adoptInfo" : "mateInfo", view);
            item.addProperty("distance", distance(call, post));
            item.add("createTime", post.get("createTime"));
            items.add(item);
        }
        if (call.number("orderType") == 2) {
            items.sort(Comparator.comparingInt(item -> item.get("distance").getAsInt()));
        }
        JsonObject answer = DynamicHandlers.pageByCursor(call, items, "createTime", listField);
        for (JsonElement item : answer.getAsJsonArray(listField)) {
            item.getAsJsonObject().remove("createTime");
        }
        return answer;
    }

    /** My pets that have a post of that kind (an adoption post names no pet, so none there). */
    private static JsonObject publishedPets(Call call, String table) throws ServerError {
        long uid = call.uid();
        JsonArray pets = new JsonArray();
        for (JsonObject post : call.state.table(table).values()) {
            JsonObject pet = post.has("petId") ? call.state.table(PetHandlers.PETS).get(post.get("petId").getAsLong()) : null;
            if (post.get("uid").getAsLong() == uid && pet != null && !pets.contains(pet)) {
                pets.add(pet);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("pets", pets);
        return answer;
    }

    /** A comment on a post (type 1) or a reply to one (type 2, atUid and toReviewId). */
    private static JsonObject review(Call call, String table, String idParam, int goneCode) throws ServerError {
        long uid = call.uid();
        long postId = post(call, table, call.number(idParam), goneCode).get("id").getAsLong();
        String content = call.string("content").trim();
        if (content.isEmpty() || content.length() > 500) {
            throw new ServerError(400, "a comment has 1 to 500 characters");
        }
        JsonObject review = new JsonObject();
        long id = call.state.nextId();
        review.addProperty("id", id);
        review.addProperty("postId", postId);
        review.addProperty("uid", uid);
        review.addProperty("content", content);
        review.addProperty("atUid", call.number("atUid"));
        review.addProperty("toReviewId", call.number("toReviewId"));
        review.addProperty("reviewTime", System.currentTimeMillis());
        call.state.table(table + "Review").put(id, review);
        JsonObject answer = new JsonObject();
        answer.addProperty("reviewId", id);
        answer.addProperty("toReviewId", call.number("toReviewId"));
        return answer;
    }

    private static JsonObject reviews(Call call, String table, String idParam, int goneCode) throws ServerError {
        long me = call.session();
        long postId = post(call, table, call.number(idParam), goneCode).get("id").getAsLong();
        long cursor = call.number("refreshTime");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject review : call.state.table(table + "Review").descendingMap().values()) {
            if (review.get("postId").getAsLong() == postId && (cursor <= 0 || review.get("reviewTime").getAsLong() < cursor)) {
                JsonObject view = new JsonObject();
                view.add("reviewId", review.get("id"));
                view.add("toReviewId", review.get("toReviewId"));
                view.add("user", DynamicHandlers.user(call.state, me, review.get("uid").getAsLong()));
                if (review.get("atUid").getAsLong() > 0) {
                    view.add("atUser", DynamicHandlers.user(call.state, me, review.get("atUid").getAsLong()));
                }
                view.add("content", review.get("content"));
                view.add("reviewTime", review.get("reviewTime"));
                items.add(view);
            }
        }
        return DynamicHandlers.pageByCursor(call, items, "reviewTime", "reviews");
    }

    /** The comment's author or the post's owner may delete it. */
    private static Boolean deleteReview(Call call, String table) throws ServerError {
        long uid = call.uid();
        JsonObject review = call.state.table(table + "Review").get(call.number("reviewId"));
        if (review == null) {
            throw new ServerError(404, "no such comment");
        }
        JsonObject post = call.state.table(table).get(review.get("postId").getAsLong());
        if (review.get("uid").getAsLong() != uid && (post == null || post.get("uid").getAsLong() != uid)) {
            throw new ServerError(403, "not yours");
        }
        call.state.table(table + "Review").remove(review.get("id").getAsLong());
        return Boolean.TRUE;
    }

    // ---- city shops ----

    private static JsonObject shop(Call call, long id) throws ServerError {
        JsonObject shop = call.state.table("shop").get(id);
        if (shop == null) {
            throw new ServerError(404, "no such shop");
        }
        return shop;
    }

    private static JsonObject shopView(Call call, JsonObject shop) {
        JsonObject view = shop.deepCopy();
        view.addProperty("distance", distance(call, shop));
        return view;
    }

    /**
     * The shops the filter keeps as a BusinessListBean; nearest first when the caller sends where
     * they are (lat, lng), a page (pageNum, pageSize) of them when paged.
     */
    private static JsonObject shops(Call call, java.util.function.Predicate<JsonObject> filter, boolean paged) throws ServerError {
        call.session();
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject shop : DynamicHandlers.filter(call.state.table("shop").values(), filter)) {
            items.add(shopView(call, shop));
        }
        if (call.number("lat") != 0 || call.number("lng") != 0) {
            items.sort(Comparator.comparingInt(shop -> shop.get("distance").getAsInt()));
        }
        JsonObject answer = new JsonObject();
        answer.add("businessList", array(paged ? DynamicHandlers.pageByNumber(call, items, "pageNum") : items));
        answer.addProperty("count", items.size());
        return answer;
    }

    private static JsonObject shopReview(Call call) throws ServerError {
        JsonObject review = call.state.table("shopReview").get(call.number("reviewId"));
        if (review == null) {
            throw new ServerError(404, "no such review");
        }
        return review;
    }

    private static JsonObject shopReviewView(Call call, JsonObject review) throws ServerError {
        JsonObject view = review.deepCopy();
        view.add("user", DynamicHandlers.user(call.state, call.session(), review.get("uid").getAsLong()));
        return view;
    }

    /** A shop's reviews, newest first, from the cursor reviewTime. */
    private static JsonObject shopReviews(Call call) throws ServerError {
        long shopId = shop(call, call.number("businessId")).get("id").getAsLong();
        long cursor = call.number("reviewTime");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject review : call.state.table("shopReview").descendingMap().values()) {
            if (review.get("shopId").getAsLong() == shopId && (cursor <= 0 || review.get("reviewTime").getAsLong() < cursor)) {
                items.add(shopReviewView(call, review));
            }
        }
        return DynamicHandlers.pageByCursor(call, items, "reviewTime", "reviewList");
    }

    // ---- helpers ----

    static JsonObject idBean(long id) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }

    static JsonArray array(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    /** Whether the caller saved the record as a favourite of that type. */
    static boolean collected(Call call, int type, JsonObject record) throws ServerError {
        long me = call.session();
        for (JsonObject collect : call.state.table("collect").values()) {
            if (collect.get("uid").getAsLong() == me && collect.get("type").getAsInt() == type
                    && collect.get("targetId").getAsLong() == record.get("id").getAsLong()) {
                return true;
            }
        }
        return false;
    }

    /** A filter param of 0 (or none) matches every record. */
    private static boolean matches(Call call, JsonObject record, String field) {
        long value = call.number(field);
        return value <= 0 || record.has(field) && record.get(field).getAsLong() == value;
    }

    private static boolean between(long value, long min, long max) {
        return value >= Math.min(min, max) && value <= Math.max(min, max);
    }

    /** Metres from the caller (the params latitude/longitude or lat/lng) to the record, 0 when unknown. */
    private static int distance(Call call, JsonObject record) {
        long lat = call.number("latitude") != 0 ? call.number("latitude") : call.number("lat");
        long lng = call.number("longitude") != 0 ? call.number("longitude") : call.number("lng");
        if (lat == 0 && lng == 0 || !record.has("lat") || record.get("lat").getAsLong() == 0 && record.get("lng").getAsLong() == 0) {
            return 0;
        }
        double lat1 = Math.toRadians(lat / 1e6);
        double lat2 = Math.toRadians(record.get("lat").getAsLong() / 1e6);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians((record.get("lng").getAsLong() - lng) / 1e6);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) (6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
