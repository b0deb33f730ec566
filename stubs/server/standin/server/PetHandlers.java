/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): pets (the pet
 * store, /pet/...). It keeps the species, breeds, foods and record events the app picks from
 * (seeded once), each user's pets (also kept as the account's "pets", the list the login answer
 * and getUserInfo carry), their records (events and texts, and the shares of the dynamic store,
 * table "share", that name the pet) and their care reminders. Answers are
 * the JSON of the app's beans: AddPetBean, GetPetRacesBean, GetPetBreedsBean, GetPetDetailBean,
 * GetPetFoodListBean, PetFoodBean, GetUserRecordListBean, PetPhotoListBean, PetRecordBean,
 * PetEventGroupListBean, GetNoticeCalendarListBean, GetPetNoticeHistoryBean.
 * A reminder that comes due is sent to its owner over the chat socket (81021).
 * Dates come as "yyyy-M-d" strings (local midnight) or milliseconds, as the app sends them.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class PetHandlers {

    static final String PETS = "pet";
    static final String BREEDS = "petBreed";
    private static final String RACES = "petRace";
    private static final String FOODS = "petFood";
    private static final String EVENTS = "petEvent";
    private static final String RECORDS = "petRecord";
    private static final String NOTICES = "petNotice";
    /** The shares of the dynamic store (ShareBean JSON: id, type, content, imageUrls, pet, createTime). */
    private static final String SHARES = "share";

    private static final long DAY = 24L * 3600 * 1000;
    /** PetRecordBean types. */
    private static final int RECORD_TEXT = 1;
    private static final int RECORD_IMAGE = 2;
    private static final int RECORD_VIDEO = 3;
    private static final int RECORD_EVENT = 4;
    /** ShareBean type of a video share. */
    private static final int SHARE_VIDEO = 3;
    /** PosterBean type of a share. */
    private static final int POSTER_SHARE = 5;

    private PetHandlers() {
    }

    static void register(StandInServer server) {
        seed(server.state);
        server.register("pet/addPet", PetHandlers::addPet);
        server.register("pet/delPet", call -> {
            JsonObject pet = ownPet(call);
            call.state.table(PETS).remove(pet.get("id").getAsLong());
            syncPets(call.state, call.uid());
            return Boolean.TRUE;
        });
        server.register("pet/updatePetName", call -> update(call, "name", nonEmpty(call, "petName")));
        server.register("pet/updatePetGender", call -> update(call, "gender", call.params.get("petGender")));
        server.register("pet/updatePetSterilization", call -> update(call, "sterilization", call.params.get("petSterilizationStatus")));
        server.register("pet/updatePetIcon", call -> update(call, "icon", call.params.get("petIconUrl")));
        server.register("pet/updatePetWeight", call -> update(call, "weight", call.params.get("newWeight")));
        server.register("pet/updatePetBirthday", call -> update(call, "birthday", date(call.string("petBirthday"))));
        server.register("pet/updatePetGoHomeTime", call -> update(call, "goHomeTime", date(call.string("petGoHomeTime"))));
        server.register("pet/updatePetBreed", call -> update(call, "breed", breed(call.state, call.number("breedId"))));
        server.register("pet/updatePetFood", call -> {
            if (call.state.table(FOODS).get(call.number("petFoodId")) == null) {
                throw new ServerError(404, "no such food");
            }
            return update(call, "foodId", call.params.get("petFoodId"));
        });
        server.register("pet/getPetRaces", call -> {
            call.session();
            return answer("races", values(call.state.table(RACES), null, 0));
        });
        server.register("pet/getPetBreeds", call -> {
            call.session();
            return answer("breeds", values(call.state.table(BREEDS), "raceId", call.number("raceId")));
        });
        server.register("pet/getHotPetBreeds", call -> {
            call.session();
            JsonArray hot = new JsonArray();
            for (JsonElement breed : values(call.state.table(BREEDS), "raceId", call.number("raceId"))) {
                if (breed.getAsJsonObject().has("hot")) {
                    hot.add(breed);
                }
            }
            return answer("breeds", hot);
        });
        server.register("pet/getPetFoodList", call -> {
            call.session();
            return answer("foods", values(call.state.table(FOODS), "raceId", call.number("raceId")));
        });
        server.register("pet/getPetFoodDetail", call -> {
            call.session();
            JsonObject food = call.state.table(FOODS).get(call.number("id"));
            if (food == null) {
                throw new ServerError(404, "no such food");
            }
            return food;
        });
        server.register("pet/getPetDetail", PetHandlers::detail);
        server.register("pet/petRecordEventList", call -> {
            call.session();
            JsonArray groups = new JsonArray();
            for (JsonObject event : call.state.table(EVENTS).values()) {
                JsonObject group = null;
                for (JsonElement g : groups) {
                    if (g.getAsJsonObject().get("name").equals(event.get("group"))) {
                        group = g.getAsJsonObject();
                    }
                }
                if (group == null) {
                    group = new JsonObject();
                    group.add("name", event.get("group"));
                    group.add("events", new JsonArray());
                    groups.add(group);
                }
                group.getAsJsonArray("events").add(event);
            }
            return answer("groupList", groups);
        });
        server.register("pet/petRecordAddEvent", call -> {
            JsonObject pet = ownPet(call);
            JsonObject event = call.state.table(EVENTS).get(call.number("petEventId"));
            if (event == null) {
                throw new ServerError(404, "no such event");
            }
            if (call.number("date") < pet.get("birthday").getAsLong()) {
                throw new ServerError(400, "before the pet's birthday");
            }
            JsonObject record = newRecord(call, pet, RECORD_EVENT, event.get("content").getAsString());
            record.add("icon", event.get("icon"));
            record.add("targetId", event.get("id"));
            record.addProperty("createTime", call.number("date"));
            return record;
        });
        server.register("pet/petRecordAddText", call -> newRecord(call, ownPet(call), RECORD_TEXT, nonEmpty(call, "content").getAsString()));
        server.register("pet/petRecordDel", call -> {
            ownPet(call);
            JsonObject record = call.state.table(RECORDS).get(call.number("recordId"));
            if (record == null || record.get("petId").getAsLong() != call.number("petId")) {
                throw new ServerError(404, "no such record");
            }
            call.state.table(RECORDS).remove(call.number("recordId"));
            return Boolean.TRUE;
        });
        server.register("pet/petRecordList", call -> page(call, records(call, false), "records"));
        server.register("pet/recordPhotos", call -> {
            // The store names the pet "uid".
            call.params.add("petId", call.params.get("uid"));
            List<JsonElement> photos = new ArrayList<JsonElement>();
            for (JsonElement record : records(call, true)) {
                JsonObject photo = new JsonObject();
                photo.add("type", record.getAsJsonObject().get("type"));
                photo.add("record", record.getAsJsonObject().get("poster"));
                photo.add("createTime", record.getAsJsonObject().get("createTime"));
                photos.add(photo);
            }
            return page(call, photos, "photos");
        });
        server.register("pet/petNoticeOpen", PetHandlers::noticeOpen);
        server.register("pet/petNoticeClose", call -> {
            JsonObject notice = notice(call);
            notice.addProperty("isOpen", false);
            return Boolean.TRUE;
        });
        server.register("pet/petNoticeReOpen", call -> {
            JsonObject notice = notice(call);
            notice.addProperty("isOpen", true);
            return history(notice);
        });
        server.register("pet/delayNotice", call -> {
            JsonObject notice = openNotice(call);
            long day = call.number("day");
            if (day <= 0) {
                throw new ServerError(400, "no days");
            }
            notice.addProperty("nextTime", notice.get("nextTime").getAsLong() + day * DAY);
            return Boolean.TRUE;
        });
        server.register("pet/ignoreNotice", call -> {
            JsonObject notice = openNotice(call);
            notice.addProperty("nextTime", notice.get("nextTime").getAsLong() + interval(notice));
            return Boolean.TRUE;
        });
        server.register("pet/petNoticeFinish", call -> {
            JsonObject notice = openNotice(call);
            long done = call.number("lastTime");
            if (done < notice.get("lastTime").getAsLong()) {
                throw new ServerError(400, "before the last time it was done");
            }
            notice.getAsJsonArray("done").add(done);
            notice.addProperty("lastTime", done);
            notice.addProperty("nextTime", done + interval(notice));
            return history(notice);
        });
        server.register("pet/petNoticeInfo", call -> history(notice(call)));
        server.register("pet/petNoticeHistory", call -> {
            JsonObject notice = findNotice(call.state, ownPet(call).get("id").getAsLong(), (int) call.number("noticeType"));
            // A reminder never set up has no history: the app then offers to set it up.
            return notice == null ? new JsonObject() : history(notice);
        });
        server.register("pet/petNoticeCalendar", PetHandlers::calendar);
        ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "stand-in pet reminders");
            thread.setDaemon(true);
            return thread;
        });
        clock.scheduleWithFixedDelay(() -> remind(server), 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Sends each reminder that has come due to its owner over the chat socket (81021, a
     * ReceivePetNoticeRequestBody), once per due time, when the owner is connected.
     */
    private static void remind(StandInServer server) {
        long now = System.currentTimeMillis();
        for (JsonObject notice : server.state.table(NOTICES).values()) {
            long due = notice.get("nextTime").getAsLong();
            if (!notice.get("isOpen").getAsBoolean() || due > now || (notice.has("remindedFor") && notice.get("remindedFor").getAsLong() == due)) {
                continue;
            }
            JsonObject pet = server.state.table(PETS).get(notice.get("petId").getAsLong());
            if (pet == null) {
                continue;
            }
            JsonObject body = new JsonObject();
            body.addProperty("displayType", 1);
            body.add("petId", pet.get("id"));
            body.add("type", notice.get("type"));
            body.addProperty("content", pet.get("name").getAsString() + ": a care reminder is due today");
            if (server.chat().push(pet.get("uid").getAsLong(), 81021, body.toString())) {
                notice.addProperty("remindedFor", due);
            }
        }
    }

    /** The species, breeds, foods and record events the app offers (reference data). */
    private static void seed(State state) {
        String[][] races = {{"1", "Dog"}, {"2", "Cat"}, {"3", "Other"}};
        for (String[] race : races) {
            JsonObject r = new JsonObject();
            r.addProperty("id", Integer.parseInt(race[0]));
            r.addProperty("name", race[1]);
            r.addProperty("icon", "");
            state.table(RACES).put(Long.parseLong(race[0]), r);
        }
        String[][] breeds = {
                {"1", "Golden Retriever", "hot"}, {"1", "Husky", "hot"}, {"1", "Corgi", "hot"}, {"1", "Poodle", ""},
                {"1", "Labrador", ""}, {"1", "Shiba Inu", ""}, {"2", "British Shorthair", "hot"}, {"2", "Ragdoll", "hot"},
                {"2", "Persian", ""}, {"2", "Siamese", ""}, {"3", "Rabbit", "hot"}, {"3", "Hamster", ""}};
        for (String[] b : breeds) {
            JsonObject breed = new JsonObject();
            long id = state.nextId();
            breed.addProperty("id", id);
            breed.addProperty("raceId", Integer.parseInt(b[0]));
            breed.addProperty("name", b[1]);
            breed.addProperty("icon", "");
            breed.addProperty("letter", b[1].substring(0, 1));
            breed.addProperty("isNotice", b[0].equals("3") ? 0 : 1);
            breed.addProperty("isSterilization", 1);
            if (!b[2].isEmpty()) {
                breed.addProperty("hot", true);
            }
            state.table(BREEDS).put(id, breed);
        }
        String[][] foods = {{"1", "Adult Dog Formula", "Acme Pet", "Germany"}, {"1", "Puppy Starter", "Acme Pet", "France"},
                {"2", "Indoor Cat Formula", "Whisker Farm", "Canada"}, {"2", "Kitten Mousse", "Whisker Farm", "Italy"}};
        for (String[] f : foods) {
            JsonObject food = new JsonObject();
            long id = state.nextId();
            food.addProperty("id", id);
            food.addProperty("raceId", Integer.parseInt(f[0]));
            food.addProperty("name", f[1]);
            food.addProperty("brand", f[2]);
            food.addProperty("origin", f[3]);
            food.addProperty("content", "Complete food for every day.");
            food.addProperty("icon", "");
            food.addProperty("letter", f[1].substring(0, 1));
            state.table(FOODS).put(id, food);
        }
        String[][] events = {{"Health", "Vaccinated", "1"}, {"Health", "Dewormed", "2"}, {"Health", "Health check", "5"},
                {"Care", "Bath", "4"}, {"Care", "Nail trim", "7"}, {"Care", "Haircut", "8"}, {"Life", "First walk", "0"}};
        for (String[] e : events) {
            JsonObject event = new JsonObject();
            long id = state.nextId();
            event.addProperty("id", id);
            event.addProperty("group", e[0]);
            event.addProperty("name", e[1]);
            event.addProperty("content", e[1]);
            event.addProperty("icon", "");
            event.addProperty("noticeType", Integer.parseInt(e[2]));
            state.table(EVENTS).put(id, event);
        }
    }

    private static JsonObject addPet(Call call) throws ServerError {
        long uid = call.uid();
        String name = nonEmpty(call, "name").getAsString();
        if (name.length() > 32) {
            throw new ServerError(400, "name too long");
        }
        JsonObject pet = new JsonObject();
        long id = call.state.nextId();
        pet.addProperty("id", id);
        pet.addProperty("uid", uid);
        pet.addProperty("name", name);
        pet.addProperty("icon", call.string("iconUrl"));
        pet.addProperty("gender", call.number("gender"));
        pet.add("breed", breed(call.state, call.number("breed")));
        pet.addProperty("birthday", date(call.string("birthday")));
        pet.addProperty("goHomeTime", call.string("goHomeTime").isEmpty() ? 0 : date(call.string("goHomeTime")));
        pet.addProperty("sterilization", call.number("sterilization"));
        pet.addProperty("createTime", System.currentTimeMillis());
        pet.addProperty("weight", 0);
        pet.addProperty("dieTime", 0);
        State.Account account = call.state.accounts.get(uid);
        pet.add("userName", account.user.get("nickName"));
        call.state.table(PETS).put(id, pet);
        syncPets(call.state, uid);
        JsonObject answer = new JsonObject();
        answer.add("pets", account.user.get("pets"));
        return answer;
    }

    private static JsonObject detail(Call call) throws ServerError {
        call.session();
        JsonObject pet = call.state.table(PETS).get(call.number("petId"));
        if (pet == null) {
            throw new ServerError(404, "no such pet");
        }
        JsonObject detail = new JsonObject();
        detail.add("pet", pet);
        detail.add("weight", pet.get("weight"));
        if (pet.has("foodId")) {
            detail.add("food", call.state.table(FOODS).get(pet.get("foodId").getAsLong()));
        }
        JsonArray notices = new JsonArray();
        for (JsonObject notice : call.state.table(NOTICES).values()) {
            if (notice.get("petId").getAsLong() == pet.get("id").getAsLong() && notice.get("isOpen").getAsBoolean()) {
                notices.add(notice);
            }
        }
        detail.add("notices", notices);
        detail.addProperty("likeNum", 0);
        detail.addProperty("shareCount", 0);
        return detail;
    }

    /** Sets one field of the caller's pet (petId) and answers true. */
    private static Boolean update(Call call, String field, Object value) throws ServerError {
        JsonObject pet = ownPet(call);
        pet.add(field, value instanceof JsonElement ? (JsonElement) value : StandInServer.GSON.toJsonTree(value));
        syncPets(call.state, call.uid());
        return Boolean.TRUE;
    }

    private static JsonObject ownPet(Call call) throws ServerError {
        long uid = call.uid();
        JsonObject pet = call.state.table(PETS).get(call.number("petId"));
        if (pet == null) {
            throw new ServerError(404, "no such pet");
        }
        if (pet.get("uid").getAsLong() != uid) {
            throw new ServerError(403, "not yours");
        }
        return pet;
    }

    /** The account's "pets" follows the pet table. */
    static void syncPets(State state, long uid) {
        JsonArray pets = new JsonArray();
        for (JsonObject pet : state.table(PETS).values()) {
            if (pet.get("uid").getAsLong() == uid) {
                pets.add(pet);
            }
        }
        state.accounts.get(uid).user.add("pets", pets);
    }

    static JsonObject breed(State state, long id) throws ServerError {
        JsonObject breed = state.table(BREEDS).get(id);
        if (breed == null) {
            throw new ServerError(404, "no such breed");
        }
        return breed;
    }

    private static JsonObject newRecord(Call call, JsonObject pet, int type, String content) {
        JsonObject record = new JsonObject();
        long id = call.state.nextId();
        record.addProperty("recordId", id);
        record.addProperty("petId", pet.get("id").getAsLong());
        record.addProperty("type", type);
        record.addProperty("content", content);
        record.addProperty("createTime", System.currentTimeMillis());
        call.state.table(RECORDS).put(id, record);
        return record;
    }

    /**
     * The pet's records, newest first: its own (events, texts) and the shares that name it, the
     * latter as image/video records carrying the post; only those with images when photos.
     */
    private static List<JsonElement> records(Call call, boolean photos) throws ServerError {
        call.session();
        long petId = call.number("petId");
        List<JsonObject> all = new ArrayList<JsonObject>();
        if (!photos) {
            for (JsonObject record : call.state.table(RECORDS).values()) {
                if (record.get("petId").getAsLong() == petId) {
                    all.add(record);
                }
            }
        }
        for (JsonObject share : call.state.table(SHARES).values()) {
            if (!share.has("pet") || !share.get("pet").isJsonObject() || share.getAsJsonObject("pet").get("id").getAsLong() != petId) {
                continue;
            }
            JsonArray images = share.has("imageUrls") && share.get("imageUrls").isJsonArray() ? share.getAsJsonArray("imageUrls") : new JsonArray();
            if (photos && images.size() == 0) {
                continue;
            }
            JsonObject record = new JsonObject();
            boolean video = share.get("type").getAsInt() == SHARE_VIDEO;
            record.addProperty("recordId", share.get("id").getAsLong());
            record.addProperty("type", video ? RECORD_VIDEO : images.size() > 0 ? RECORD_IMAGE : RECORD_TEXT);
            record.add("targetId", share.get("id"));
            record.add("content", share.get("content"));
            record.add("createTime", share.get("createTime"));
            if (images.size() > 0) {
                JsonElement first = images.get(0);
                record.add("icon", first.isJsonObject() ? first.getAsJsonObject().get("image") : first);
            }
            JsonObject poster = new JsonObject();
            poster.addProperty("type", POSTER_SHARE);
            poster.add("post", share);
            record.add("poster", poster);
            all.add(record);
        }
        all.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        return new ArrayList<JsonElement>(all);
    }

    /**
     * A page of items newest first: at most "lastId" of them (the app sends its page size
     * there) older than the cursor "visit_time" (0 = from the newest); "count" is all of them and
     * "time" the cursor of the next page.
     */
    private static JsonObject page(Call call, List<JsonElement> items, String field) {
        long size = call.number("lastId") > 0 ? call.number("lastId") : 20;
        long cursor = call.number("visit_time");
        JsonArray page = new JsonArray();
        long time = cursor;
        for (JsonElement item : items) {
            long created = item.getAsJsonObject().get("createTime").getAsLong();
            if ((cursor <= 0 || created < cursor) && page.size() < size) {
                page.add(item);
                time = created;
            }
        }
        JsonObject answer = answer(field, page);
        answer.addProperty("count", items.size());
        answer.addProperty("time", time);
        return answer;
    }

    private static Boolean noticeOpen(Call call) throws ServerError {
        JsonObject pet = ownPet(call);
        long nextTime = call.number("nextTime");
        if (nextTime <= 0) {
            throw new ServerError(400, "no next time");
        }
        long lastTime = call.number("lastTime");
        if (lastTime > 0 && lastTime < pet.get("birthday").getAsLong()) {
            throw new ServerError(400, "before the pet's birthday");
        }
        JsonObject notice = findNotice(call.state, pet.get("id").getAsLong(), (int) call.number("noticeType"));
        if (notice == null) {
            notice = new JsonObject();
            long id = call.state.nextId();
            notice.addProperty("id", id);
            notice.add("petId", pet.get("id"));
            notice.addProperty("type", call.number("noticeType"));
            notice.add("done", new JsonArray());
            call.state.table(NOTICES).put(id, notice);
        }
        notice.addProperty("isOpen", true);
        notice.addProperty("lastTime", lastTime);
        notice.addProperty("nextTime", nextTime);
        notice.addProperty("noticeDay", call.number("noticeDay"));
        notice.addProperty("immuneStage", call.number("immuneStage"));
        notice.addProperty("immuneBrand", call.number("immuneBrand"));
        if (lastTime > 0) {
            notice.getAsJsonArray("done").add(lastTime);
        }
        return Boolean.TRUE;
    }

    private static JsonObject notice(Call call) throws ServerError {
        JsonObject pet = ownPet(call);
        JsonObject notice = findNotice(call.state, pet.get("id").getAsLong(), (int) call.number("noticeType"));
        if (notice == null) {
            throw new ServerError(404, "no such reminder");
        }
        return notice;
    }

    private static JsonObject openNotice(Call call) throws ServerError {
        JsonObject notice = notice(call);
        if (!notice.get("isOpen").getAsBoolean()) {
            throw new ServerError(400, "the reminder is off");
        }
        return notice;
    }

    private static JsonObject findNotice(State state, long petId, int type) {
        for (JsonObject notice : state.table(NOTICES).values()) {
            if (notice.get("petId").getAsLong() == petId && notice.get("type").getAsInt() == type) {
                return notice;
            }
        }
        return null;
    }

    /** Days between two reminders; a reminder without an interval comes round once a month. */
    private static long interval(JsonObject notice) {
        long days = notice.get("noticeDay").getAsLong();
        return (days > 0 ? days : 30) * DAY;
    }

    private static JsonObject history(JsonObject notice) {
        JsonObject history = new JsonObject();
        for (String field : new String[]{"type", "petId", "lastTime", "nextTime", "noticeDay"}) {
            history.add(field, notice.get(field));
        }
        JsonObject answer = new JsonObject();
        answer.add("notice", history);
        return answer;
    }

    /**
     * The days in [start, end] on which a reminder of the pet falls: the days it was done
     * (isFinished 1), then its next time and the ones after it, every noticeDay days.
     */
    private static JsonObject calendar(Call call) throws ServerError {
        call.session();
        long petId = call.number("petId");
        long start = call.number("start");
        long end = call.number("end");
        JsonArray calendars = new JsonArray();
        for (JsonObject notice : call.state.table(NOTICES).values()) {
            if (notice.get("petId").getAsLong() != petId || !notice.get("isOpen").getAsBoolean()) {
                continue;
            }
            for (JsonElement done : notice.getAsJsonArray("done")) {
                if (done.getAsLong() >= start && done.getAsLong() <= end) {
                    calendars.add(day(notice, done.getAsLong(), 1));
                }
            }
            for (long time = notice.get("nextTime").getAsLong(); time <= end; time += interval(notice)) {
                if (time >= start) {
                    calendars.add(day(notice, time, 0));
                }
            }
        }
        return answer("calendars", calendars);
    }

    private static JsonObject day(JsonObject notice, long time, int finished) {
        JsonObject day = new JsonObject();
        day.add("type", notice.get("type"));
        day.addProperty("noticeTime", time);
        day.addProperty("isFinished", finished);
        return day;
    }

    private static JsonElement nonEmpty(Call call, String name) throws ServerError {
        if (call.string(name).trim().isEmpty()) {
            throw new ServerError(400, name + " is empty");
        }
        return call.params.get(name);
    }

    /** Local midnight of a "yyyy-M-d" date. */
    static long date(String text) throws ServerError {
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(text).getTime();
        } catch (ParseException e) {
            throw new ServerError(400, "bad date " + text);
        }
    }

    private static JsonArray values(Map<Long, JsonObject> table, String field, long value) {
        JsonArray all = new JsonArray();
        for (JsonObject record : table.values()) {
            if (field == null || record.get(field).getAsLong() == value) {
                all.add(record);
            }
        }
        return all;
    }

    private static JsonObject answer(String field, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add(field, value);
        return answer;
    }
}
