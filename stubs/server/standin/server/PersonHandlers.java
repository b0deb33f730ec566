/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer), written for the
 * person screens: a user's own profile and its edits, space covers, delivery addresses,
 * favourites, communities and the verification application (the user store, /user/...).
 * The profile's UserBean fields (nickName, icon, gender, birthday, cityId, signText) live in the
 * account's "user"; the rest of a UserInfoBean (horoscope, affective, occupation, interest,
 * haunts, cover, openAge, petLifes, wantBreeds) in the table "profile", one record per uid.
 * getUserInfo answers both, with the profile's completeness (filled items out of 10) and the
 * coins still to earn by completing it. Other tables:
 *   address    {id, uid, name, mobile, address, cityId, area, zipcode, isDefault}
 *   collect    {id, uid, type, targetId, createTime}: the favourites; a type 7 favourite is a
 *              circle post (table "post" of MomentsHandlers), listed as that post's view
 *   background {id, name, icon, bigImage}: the preset covers (seeded, their pictures served at
 *              /files/)
 *   occupation {id, groupName, occupations: [{id, name}]}: the occupation groups (seeded)
 *   auth       {id (= uid), realName, phone, identityCard, company, occupation, authExplain, images}
 *   resource   {id (= the app's resource type), updateTime}: the resources the app downloads
 *              again when business/updateResource names them newer than its copy; the
 *              occupation list (type 3) from its seeding, other stores may put theirs
 * Communities are the circles and topics whose memberUids hold the user (MomentsHandlers); a
 * user's posts and photos in the space are their shares and circle posts (DynamicHandlers,
 * MomentsHandlers).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class PersonHandlers {

    private static final String PROFILE = "profile";
    private static final String ADDRESS = "address";
    private static final String COLLECT = "collect";
    private static final String BACKGROUND = "background";
    private static final String OCCUPATION = "occupation";
    private static final String AUTH = "auth";
    private static final String RESOURCE = "resource";
    /** The app's resource type of the occupation list (business/updateResource). */
    private static final int RESOURCE_OCCUPATIONS = 3;

    /** Favourite types whose targets this server lists, with the table that holds them. */
    private static final int COLLECT_POST = 7;
    /** CommunityBean types. */
    private static final int COMMUNITY_TOPIC = 1;
    private static final int COMMUNITY_CHANNEL = 2;
    /** The preset covers' picture: a 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /** Coins for each profile item still to fill. */
    private static final int COINS_PER_ITEM = 5;
    /** Length limits of the free texts, in units (an ASCII character 1, any other 2). */
    private static final int MAX_SIGN = 100;
    private static final int MAX_INTEREST = 100;
    private static final int MAX_HAUNTS = 60;

    private PersonHandlers() {
    }

    static void register(StandInServer server) {
        seed(server);
        // The whole profile; the account handler's answer holds the user only.
        server.register("user/getUserInfo", call -> {
            call.session();
            return userInfo(call.state, account(call.state, call.number("uid")));
        });
        server.register("user/updateNickName", call -> {
            user(call).add("nickName", name(call, "nickName"));
            return Boolean.TRUE;
        });
        server.register("user/updateGender", call -> {
            user(call).addProperty("gender", call.number("gender"));
            return Boolean.TRUE;
        });
        server.register("user/updateAccountInfo", call -> {
            JsonObject user = user(call);
            user.add("nickName", name(call, "nickName"));
            user.addProperty("icon", call.string("icon"));
            user.addProperty("gender", call.number("gender"));
            return Boolean.TRUE;
        });
        server.register("user/updateAvatar", call -> {
            user(call).addProperty("icon", call.string("iconUrl"));
            return myInfo(call);
        });
        server.register("user/updateAge", call -> {
            user(call).addProperty("birthday", PetHandlers.date(call.string("age")));
            profile(call).addProperty("openAge", call.number("openAge"));
            return myInfo(call);
        });
        server.register("user/updateCity", call -> {
            user(call).addProperty("cityId", call.number("cityId"));
            return myInfo(call);
        });
        server.register("user/updateSignText", call -> {
            user(call).addProperty("signText", text(call, "signText", MAX_SIGN));
            return myInfo(call);
        });
        server.register("user/updateAffective", call -> setProfile(call, "affective", call.params.get("affective")));
        server.register("user/updateHoroscope", call -> {
            if (call.number("horoscope") < 1 || call.number("horoscope") > 12) {
                throw new ServerError(400, "no such star sign");
            }
            return setProfile(call, "horoscope", call.params.get("horoscope"));
        });
        server.register("user/updateOccupation", call -> {
            if (occupation(call.state, call.number("occupation")) == null) {
                throw new ServerError(404, "no such occupation");
            }
            return setProfile(call, "occupation", call.params.get("occupation"));
        });
        server.register("user/updateInterest", call -> setProfile(call, "interest", new JsonPrimitive(text(call, "interest", MAX_INTEREST))));
        server.register("user/updateHaunts", call -> setProfile(call, "haunts", new JsonPrimitive(text(call, "haunts", MAX_HAUNTS))));
        server.register("user/updateWantBreedIds", call -> {
            JsonArray breeds = new JsonArray();
            for (JsonElement id : call.params.getAsJsonArray("breedIds")) {
                JsonObject breed = PetHandlers.breed(call.state, id.getAsLong());
                if (!breeds.contains(breed)) {
                    breeds.add(breed);
                }
            }
            return setProfile(call, "wantBreeds", breeds);
        });
        server.register("user/updatePetLife", call -> {
            JsonArray lifes = profile(call).getAsJsonArray("petLifes");
            JsonObject life = null;
            for (JsonElement l : lifes) {
                if (l.getAsJsonObject().get("raceId").getAsLong() == call.number("raceId")) {
                    life = l.getAsJsonObject();
                }
            }
            if (life == null) {
                life = new JsonObject();
                life.add("raceId", call.params.get("raceId"));
                lifes.add(life);
            }
            life.add("petLife", call.params.get("petLife"));
            JsonObject info = myInfo(call);
            JsonObject answer = new JsonObject();
            answer.add("completeness", info.get("completeness"));
            answer.add("completenessCoin", info.get("completenessCoin"));
            return answer;
        });
        server.register("user/getOccupationList", call -> {
            call.session();
            JsonArray groups = new JsonArray();
            for (JsonObject group : call.state.table(OCCUPATION).values()) {
                groups.add(group);
            }
            JsonObject answer = new JsonObject();
            answer.add("occupationList", groups);
            return answer;
        });
        server.register("user/userBackgroundList", call -> {
            call.session();
            JsonArray backgrounds = new JsonArray();
            for (JsonObject background : call.state.table(BACKGROUND).values()) {
                backgrounds.add(background);
            }
            JsonObject answer = new JsonObject();
            answer.add("backgrounds", backgrounds);
            answer.addProperty("count", backgrounds.size());
            return answer;
        });
        server.register("user/userBackgroundUpdate", call -> {
            String image = call.string("image");
            if (call.number("id") > 0) {
                JsonObject background = call.state.table(BACKGROUND).get(call.number("id"));
                if (background == null) {
                    throw new ServerError(404, "no such cover");
                }
                image = background.get("bigImage").getAsString();
            } else if (image.isEmpty()) {
                throw new ServerError(400, "no image");
            }
            profile(call).addProperty("cover", image);
            return Boolean.TRUE;
        });
        server.register("business/updateResource", call -> {
            call.session();
            JsonArray latest = new JsonArray();
            for (JsonElement asked : call.params.getAsJsonArray("list")) {
                JsonObject resource = call.state.table(RESOURCE).get(asked.getAsJsonObject().get("type").getAsLong());
                if (resource != null && resource.get("updateTime").getAsLong() > asked.getAsJsonObject().get("updateTime").getAsLong()) {
                    JsonObject newer = new JsonObject();
                    newer.add("type", resource.get("id"));
                    newer.addProperty("status", 1);
                    newer.add("updateTime", resource.get("updateTime"));
                    latest.add(newer);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("latest", latest);
            return answer;
        });
        registerAddresses(server);
        registerCollects(server);
        server.register("user/getUserCommunity", PersonHandlers::communities);
        server.register("user/getMyPosts", call -> posters(call, false));
        server.register("user/getMyPhotos", call -> posters(call, true));
        server.register("user/postArticles", call -> {
            call.session();
            List<JsonObject> articles = new ArrayList<JsonObject>();
            for (JsonObject post : call.state.table("post").descendingMap().values()) {
                if (post.get("uid").getAsLong() == call.number("uid") && post.has("article") && post.get("article").isJsonObject()) {
                    articles.add(timed(MomentsHandlers.postView(call, post), post));
                }
            }
            return page(call, articles, "posts");
        });
        server.register("user/getCondition", call -> {
            long uid = call.uid();
            JsonObject info = userInfo(call.state, call.state.accounts.get(uid));
            JsonArray conditions = new JsonArray();
            conditions.add(condition(1, "A real photo as avatar", !info.getAsJsonObject("user").get("icon").getAsString().isEmpty()));
            conditions.add(condition(2, "At least one pet", info.getAsJsonObject("user").getAsJsonArray("pets").size() > 0));
            conditions.add(condition(3, "A profile at least 6/10 complete", info.get("completeness").getAsInt() >= 6));
            JsonObject answer = new JsonObject();
            answer.add("authConditions", conditions);
            return answer;
        });
        server.register("user/getAuthInfo", call -> {
            JsonObject auth = call.state.table(AUTH).get(call.uid());
            return auth == null ? new JsonObject() : auth;
        });
        server.register("user/updateAuthInfo", call -> {
            long uid = call.uid();
            String[][] fields = {{"name", "realName"}, {"phone", "phone"}, {"cert", "identityCard"}, {"company", "company"},
                    {"title", "occupation"}, {"intro", "authExplain"}};
            JsonObject auth = new JsonObject();
            auth.addProperty("id", uid);
            for (String[] field : fields) {
                if (call.string(field[0]).trim().isEmpty()) {
                    throw new ServerError(400, field[0] + " is empty");
                }
                auth.add(field[1], call.params.get(field[0]));
            }
            int cert = call.string("cert").length();
            if (cert != 15 && cert != 18) {
                throw new ServerError(400, "an ID number has 15 or 18 characters");
            }
            auth.add("images", call.params.get("images"));
            call.state.table(AUTH).put(uid, auth);
            JsonObject answer = new JsonObject();
            answer.addProperty("content", "Your application was received and is being reviewed.");
            return answer;
        });
    }

    private static void seed(StandInServer server) {
        State state = server.state;
        JsonObject occupationList = new JsonObject();
        occupationList.addProperty("id", RESOURCE_OCCUPATIONS);
        occupationList.addProperty("updateTime", System.currentTimeMillis());
        state.table(RESOURCE).put((long) RESOURCE_OCCUPATIONS, occupationList);
        String[][] covers = {{"Meadow", "cover-meadow"}, {"Beach", "cover-beach"}, {"Snow", "cover-snow"}};
        for (String[] cover : covers) {
            long id = state.nextId();
            JsonObject background = new JsonObject();
            background.addProperty("id", id);
            background.addProperty("name", cover[0]);
            background.addProperty("icon", server.url() + "/files/" + cover[1]);
            background.addProperty("bigImage", server.url() + "/files/" + cover[1]);
            state.table(BACKGROUND).put(id, background);
            state.files.put(cover[1], Base64.getDecoder().decode(PNG));
        }
        String[][] groups = {{"Animals", "Vet", "Groomer", "Trainer"}, {"Office", "Engineer", "Designer", "Teacher"},
                {"Other", "Student", "Freelancer"}};
        for (String[] g : groups) {
            long id = state.nextId();
            JsonObject group = new JsonObject();
            group.addProperty("id", id);
            group.addProperty("groupName", g[0]);
            JsonArray occupations = new JsonArray();
            for (int i = 1; i < g.length; i++) {
                JsonObject occupation = new JsonObject();
                occupation.addProperty("id", state.nextId());
                occupation.addProperty("name", g[i]);
                occupations.add(occupation);
            }
            group.add("occupations", occupations);
            state.table(OCCUPATION).put(id, group);
        }
    }

    private static State.Account account(State state, long uid) throws ServerError {
        State.Account account = state.accounts.get(uid);
        if (account == null) {
            throw new ServerError(6300, "");
        }
        return account;
    }

    /** The caller's UserBean JSON. */
    private static JsonObject user(Call call) throws ServerError {
        return account(call.state, call.uid()).user;
    }

    private static JsonObject profile(Call call) throws ServerError {
        return profile(call.state, call.uid());
    }

    private static JsonObject profile(State state, long uid) {
        JsonObject profile = state.table(PROFILE).get(uid);
        if (profile == null) {
            profile = new JsonObject();
            profile.addProperty("id", uid);
            profile.add("petLifes", new JsonArray());
            profile.add("wantBreeds", new JsonArray());
            state.table(PROFILE).putIfAbsent(uid, profile);
            profile = state.table(PROFILE).get(uid);
        }
        return profile;
    }

    private static JsonObject setProfile(Call call, String field, JsonElement value) throws ServerError {
        profile(call).add(field, value);
        return myInfo(call);
    }

    private static JsonObject myInfo(Call call) throws ServerError {
        return userInfo(call.state, account(call.state, call.uid()));
    }

    /** A UserInfoBean: the user, the profile, its completeness and the coins. */
    static JsonObject userInfo(State state, State.Account account) {
        JsonObject user = account.user;
        JsonObject profile = profile(state, account.uid());
        JsonObject info = profile.deepCopy();
        info.remove("id");
        info.add("user", user);
        info.add("pets", user.get("pets"));
        info.addProperty("coin", account.coin);
        int filled = 0;
        for (String field : new String[]{"icon", "signText"}) {
            filled += user.has(field) && !user.get(field).getAsString().isEmpty() ? 1 : 0;
        }
        for (String field : new String[]{"gender", "birthday", "cityId"}) {
            filled += user.has(field) && user.get(field).getAsLong() > 0 ? 1 : 0;
        }
        for (String field : new String[]{"affective", "horoscope", "occupation"}) {
            filled += profile.has(field) && profile.get(field).getAsLong() > 0 ? 1 : 0;
        }
        for (String field : new String[]{"interest", "haunts"}) {
            filled += profile.has(field) && !profile.get(field).getAsString().isEmpty() ? 1 : 0;
        }
        info.addProperty("completeness", filled);
        info.addProperty("completenessCoin", (10 - filled) * COINS_PER_ITEM);
        return info;
    }

    private static JsonElement name(Call call, String param) throws ServerError {
        String name = call.string(param).trim();
        if (name.isEmpty()) {
            throw new ServerError(400, "empty name");
        }
        if (name.length() > 32) {
            throw new ServerError(400, "name too long");
        }
        return new JsonPrimitive(name);
    }

    private static String text(Call call, String param, int max) throws ServerError {
        String text = call.string(param).trim();
        int units = 0;
        for (char c : text.toCharArray()) {
            units += c < 128 ? 1 : 2;
        }
        if (units > max) {
            throw new ServerError(400, param + " too long");
        }
        return text;
    }

    private static JsonObject occupation(State state, long id) {
        for (JsonObject group : state.table(OCCUPATION).values()) {
            for (JsonElement occupation : group.getAsJsonArray("occupations")) {
                if (occupation.getAsJsonObject().get("id").getAsLong() == id) {
                    return occupation.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void registerAddresses(StandInServer server) {
        server.register("user/getDeliveryAddressList", call -> {
            JsonObject answer = new JsonObject();
            answer.add("list", addresses(call));
            return answer;
        });
        server.register("user/getDeliveryAddress", call -> {
            JsonObject answer = new JsonObject();
            for (JsonElement address : addresses(call)) {
                if (address.getAsJsonObject().get("isDefault").getAsInt() == 1) {
                    answer.add("address", address);
                }
            }
            return answer;
        });
        server.register("user/updateDeliveryAddress", call -> {
            long uid = call.uid();
            for (String field : new String[]{"contact", "phone", "address"}) {
                if (call.string(field).trim().isEmpty()) {
                    throw new ServerError(400, field + " is empty");
                }
            }
            if (!call.string("phone").matches("[0-9+ -]{5,20}")) {
                throw new ServerError(400, "bad phone number");
            }
            JsonObject address = call.number("id") > 0 ? ownAddress(call) : new JsonObject();
            if (call.number("id") <= 0) {
                long id = call.state.nextId();
                address.addProperty("id", id);
                address.addProperty("uid", uid);
                // A user's first address is the default one.
                address.addProperty("isDefault", addresses(call).size() == 0 ? 1 : 0);
                call.state.table(ADDRESS).put(id, address);
            }
            address.add("name", call.params.get("contact"));
            address.add("mobile", call.params.get("phone"));
            address.add("address", call.params.get("address"));
            address.add("cityId", call.params.get("cityId"));
            address.addProperty("area", call.string("pcd"));
            address.addProperty("zipcode", call.string("zipcode"));
            JsonObject answer = new JsonObject();
            answer.add("id", address.get("id"));
            return answer;
        });
        server.register("user/setDefaultDeliveryAddress", call -> {
            JsonObject chosen = ownAddress(call);
            for (JsonElement address : addresses(call)) {
                address.getAsJsonObject().addProperty("isDefault", 0);
            }
            chosen.addProperty("isDefault", 1);
            return Boolean.TRUE;
        });
        server.register("user/deleteDeliveryAddress", call -> {
            JsonObject address = ownAddress(call);
            call.state.table(ADDRESS).remove(address.get("id").getAsLong());
            return Boolean.TRUE;
        });
    }

    private static JsonArray addresses(Call call) throws ServerError {
        long uid = call.uid();
        JsonArray all = new JsonArray();
        for (JsonObject address : call.state.table(ADDRESS).values()) {
            if (address.get("uid").getAsLong() == uid) {
                all.add(address);
            }
        }
        return all;
    }

    private static JsonObject ownAddress(Call call) throws ServerError {
        JsonObject address = call.state.table(ADDRESS).get(call.number("id"));
        if (address == null || address.get("uid").getAsLong() != call.uid()) {
            throw new ServerError(404, "no such address");
        }
        return address;
    }

    private static void registerCollects(StandInServer server) {
        server.register("user/collect", call -> {
            long uid = call.uid();
            if (findCollect(call, uid) == null) {
                JsonObject collect = new JsonObject();
                long id = call.state.nextId();
                collect.addProperty("id", id);
                collect.addProperty("uid", uid);
                collect.add("type", call.params.get("type"));
                collect.add("targetId", call.params.get("targetId"));
                collect.addProperty("createTime", System.currentTimeMillis());
                call.state.table(COLLECT).put(id, collect);
            }
            return Boolean.TRUE;
        });
        server.register("user/cancelCollect", call -> {
            JsonObject collect = findCollect(call, call.uid());
            if (collect != null) {
                call.state.table(COLLECT).remove(collect.get("id").getAsLong());
            }
            return Boolean.TRUE;
        });
        server.register("user/cancelCollects", call -> {
            long uid = call.uid();
            for (JsonElement id : call.params.getAsJsonArray("ids")) {
                JsonObject collect = call.state.table(COLLECT).get(id.getAsLong());
                if (collect != null && collect.get("uid").getAsLong() == uid) {
                    call.state.table(COLLECT).remove(collect.get("id").getAsLong());
                }
            }
            return Boolean.TRUE;
        });
        server.register("user/getMyCollectList", call -> {
            long uid = call.uid();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject collect : call.state.table(COLLECT).descendingMap().values()) {
                if (collect.get("uid").getAsLong() == uid) {
                    JsonObject target = target(call, collect);
                    if (target != null) {
                        JsonObject item = collect.deepCopy();
                        item.add("targetObject", target);
                        mine.add(item);
                    }
                }
            }
            return page(call, mine, "collectList");
        });
    }

    private static JsonObject findCollect(Call call, long uid) {
        for (JsonObject collect : call.state.table(COLLECT).values()) {
            if (collect.get("uid").getAsLong() == uid && collect.get("type").getAsLong() == call.number("type")
                    && collect.get("targetId").getAsLong() == call.number("targetId")) {
                return collect;
            }
        }
        return null;
    }

    /** The favourite's target as the app reads it, or null when it is gone or of a type not kept here. */
    private static JsonObject target(Call call, JsonObject collect) throws ServerError {
        if (collect.get("type").getAsInt() == COLLECT_POST) {
            JsonObject post = call.state.table("post").get(collect.get("targetId").getAsLong());
            return post == null ? null : MomentsHandlers.postView(call, post);
        }
        return null;
    }

    /**
     * A user's (uid) shares and circle posts as PosterBeans, newest first; only those with images
     * when photos.
     */
    private static JsonObject posters(Call call, boolean photos) throws ServerError {
        call.session();
        long uid = call.number("uid");
        List<JsonObject> posters = new ArrayList<JsonObject>();
        String[][] kinds = {{"share", "5"}, {"post", "4"}};
        for (String[] kind : kinds) {
            for (JsonObject record : call.state.table(kind[0]).values()) {
                boolean images = record.has("imageUrls") && record.getAsJsonArray("imageUrls").size() > 0;
                if (record.get("uid").getAsLong() == uid && (!photos || images)) {
                    JsonObject poster = new JsonObject();
                    poster.addProperty("type", Integer.parseInt(kind[1]));
                    poster.add("post", kind[0].equals("share") ? DynamicHandlers.shareView(call, record) : MomentsHandlers.postView(call, record));
                    posters.add(timed(poster, record));
                }
            }
        }
        posters.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        return page(call, posters, "postList");
    }

    /** The item with the record's createTime, for paging. */
    private static JsonObject timed(JsonObject item, JsonObject record) {
        item.add("createTime", record.get("createTime"));
        return item;
    }

    /** A page of items newest first: pageSize of them older than the cursor "time" (0 = newest). */
    private static JsonObject page(Call call, List<JsonObject> items, String field) {
        long cursor = call.number("time");
        long size = call.number("pageSize") > 0 ? call.number("pageSize") : 20;
        JsonArray page = new JsonArray();
        long time = cursor;
        for (JsonObject item : items) {
            long created = item.get("createTime").getAsLong();
            if ((cursor <= 0 || created < cursor) && page.size() < size) {
                page.add(item);
                time = created;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add(field, page);
        answer.addProperty("count", items.size());
        answer.addProperty("time", time);
        return answer;
    }

    /** The circles and topics the caller joined, a page of them (pageNum from 1, pageSize). */
    private static JsonObject communities(Call call) throws ServerError {
        JsonPrimitive uid = new JsonPrimitive(call.uid());
        JsonArray all = new JsonArray();
        for (JsonObject circle : call.state.table("circle").values()) {
            if (circle.getAsJsonArray("memberUids").contains(uid)) {
                all.add(community(circle.get("id"), COMMUNITY_CHANNEL, circle.get("icon"), circle.get("circleName"),
                        countPosts(call.state, "circleId", circle.get("id").getAsLong())));
            }
        }
        for (JsonObject topic : call.state.table("topic").values()) {
            if (topic.getAsJsonArray("memberUids").contains(uid)) {
                all.add(community(topic.get("id"), COMMUNITY_TOPIC, topic.get("icon"), topic.get("title"),
                        countPosts(call.state, "topicIds", topic.get("id").getAsLong())));
            }
        }
        long size = call.number("pageSize") > 0 ? call.number("pageSize") : 20;
        long from = (Math.max(1, call.number("pageNum")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = (int) from; i < all.size() && page.size() < size; i++) {
            page.add(all.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("communityList", page);
        answer.addProperty("count", all.size());
        return answer;
    }

    private static int countPosts(State state, String field, long id) {
        int count = 0;
        for (JsonObject post : state.table("post").values()) {
            JsonElement value = post.get(field);
            if (value != null && (value.isJsonArray() ? value.getAsJsonArray().contains(new JsonPrimitive(id)) : value.getAsLong() == id)) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject community(JsonElement id, int type, JsonElement icon, JsonElement title, int postCount) {
        JsonObject community = new JsonObject();
        community.add("id", id);
        community.addProperty("type", type);
        community.add("icon", icon);
        community.add("title", title);
        community.addProperty("postCount", postCount);
        return community;
    }

    private static JsonObject condition(long id, String text, boolean met) {
        JsonObject condition = new JsonObject();
        condition.addProperty("id", id);
        condition.addProperty("condition", text);
        condition.addProperty("content", text);
        condition.addProperty("status", met ? 1 : 0);
        condition.addProperty("icon", "");
        return condition;
    }
}
