/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): pet walks and the
 * walk weather. A walk is opened with 1 to 3 of the caller's pets (State table "walkOpen", by
 * uid) and closed with its track, which makes a record in "walk" {walkId, uid, startTime,
 * walkTime, walkDistance, address, lat, lng, imageUrl, imageUrls, locations, petIds,
 * createTime}; lists answer WalkBeans with the walker and the pets. Coordinates are degrees
 * times 1e6, as the app sends them. The weather is the same mild day everywhere.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class WalkHandlers {

    /** Seconds between the app's location reports while walking. */
    private static final int TIME_INTERVAL = 5;

    private WalkHandlers() {
    }

    static void register(StandInServer server) {
        server.register("business/getWeather", call -> {
            call.session();
            JsonObject weather = new JsonObject();
            weather.addProperty("walkIndex", 4);
            weather.addProperty("temperature", "18°C");
            JsonObject answer = new JsonObject();
            answer.add("weather", weather);
            return answer;
        });
        server.register("walkpet/walkOpen", call -> {
            long uid = call.uid();
            JsonArray petIds = call.params.has("petIds") ? call.params.getAsJsonArray("petIds") : new JsonArray();
            if (petIds.size() < 1 || petIds.size() > 3) {
                throw new ServerError(300, "choose 1 to 3 pets");
            }
            for (JsonElement petId : petIds) {
                JsonObject pet = call.state.table("pet").get(petId.getAsLong());
                if (pet == null || pet.get("uid").getAsLong() != uid) {
                    throw new ServerError(6200, "");
                }
            }
            JsonObject open = new JsonObject();
            open.add("petIds", petIds);
            open.addProperty("startTime", System.currentTimeMillis());
            call.state.table("walkOpen").put(uid, open);
            JsonObject answer = new JsonObject();
            answer.addProperty("timeInterval", TIME_INTERVAL);
            return answer;
        });
        server.register("walkpet/walkClose", call -> {
            long uid = call.uid();
            JsonObject open = call.state.table("walkOpen").remove(uid);
            long id = call.state.nextId();
            JsonObject walk = new JsonObject();
            walk.addProperty("walkId", id);
            walk.addProperty("uid", uid);
            long now = System.currentTimeMillis();
            walk.addProperty("startTime", open != null ? open.get("startTime").getAsLong() : now - call.number("walkTime"));
            walk.addProperty("walkTime", call.number("walkTime"));
            walk.addProperty("walkDistance", call.number("walkDistance"));
            walk.addProperty("address", call.string("address"));
            walk.addProperty("lat", call.number("lat"));
            walk.addProperty("lng", call.number("lng"));
            walk.addProperty("imageUrl", call.string("imageUrl"));
            walk.add("imageUrls", call.params.has("imageUrls") ? call.params.get("imageUrls") : new JsonArray());
            walk.addProperty("locations", call.string("locations"));
            walk.add("petIds", call.params.has("petIds") ? call.params.get("petIds") : new JsonArray());
            walk.addProperty("createTime", now);
            call.state.table("walk").put(id, walk);
            JsonObject answer = new JsonObject();
            answer.addProperty("walkId", id);
            return answer;
        });
        server.register("walkpet/walkDelete", call -> {
            long uid = call.uid();
            JsonObject walk = walk(call, call.number("walkId"));
            if (walk.get("uid").getAsLong() != uid) {
                throw new ServerError(403, "not yours");
            }
            call.state.table("walk").remove(walk.get("walkId").getAsLong());
            return Boolean.TRUE;
        });
        server.register("walkpet/getWalkInfo", call -> {
            call.session();
            return walkBean(call, walk(call, call.number("walkId")), 0, 0);
        });
        server.register("walkpet/getRecordList", call -> {
            long uid = call.uid();
            List<JsonObject> walks = new ArrayList<JsonObject>();
            for (JsonObject walk : call.state.table("walk").descendingMap().values()) {
                if (walk.get("uid").getAsLong() == uid) {
                    walks.add(walkBean(call, walk, 0, 0));
                }
            }
            return NewsHandlers.byPage(call, walks, "walkList");
        });
        server.register("walkpet/getWalkNearList", call -> {
            call.session();
            List<JsonObject> walks = new ArrayList<JsonObject>();
            for (JsonObject walk : call.state.table("walk").descendingMap().values()) {
                walks.add(walkBean(call, walk, call.number("lastLat"), call.number("lastLng")));
            }
            return NewsHandlers.byPage(call, walks, "walkList");
        });
        server.register("walkpet/getWalkMaps", call -> {
            call.session();
            long top = Math.max(call.number("lu_lat"), call.number("rd_lat"));
            long bottom = Math.min(call.number("lu_lat"), call.number("rd_lat"));
            long left = Math.min(call.number("lu_lng"), call.number("rd_lng"));
            long right = Math.max(call.number("lu_lng"), call.number("rd_lng"));
            List<JsonObject> walks = new ArrayList<JsonObject>();
            for (JsonObject walk : call.state.table("walk").descendingMap().values()) {
                long lat = walk.get("lat").getAsLong();
                long lng = walk.get("lng").getAsLong();
                if (lat <= top && lat >= bottom && lng >= left && lng <= right) {
                    walks.add(walkBean(call, walk, call.number("lat"), call.number("lng")));
                }
            }
            return NewsHandlers.byPage(call, walks, "walkList");
        });
    }

    private static JsonObject walk(Call call, long walkId) throws ServerError {
        JsonObject walk = call.state.table("walk").get(walkId);
        if (walk == null) {
            throw new ServerError(404, "no such walk");
        }
        return walk;
    }

    /** The record as a WalkBean: the walker, the pets, and the distance in metres from (lat, lng) if given. */
    private static JsonObject walkBean(Call call, JsonObject walk, long lat, long lng) throws ServerError {
        JsonObject bean = walk.deepCopy();
        bean.add("user", NewsHandlers.user(call, walk.get("uid").getAsLong()));
        JsonArray pets = new JsonArray();
        for (JsonElement petId : walk.getAsJsonArray("petIds")) {
            JsonObject pet = call.state.table("pet").get(petId.getAsLong());
            if (pet != null) {
                pets.add(pet);
            }
        }
        bean.add("pets", pets);
        bean.remove("petIds");
        if (lat != 0 || lng != 0) {
            double dLat = (walk.get("lat").getAsLong() - lat) / 1e6 * 111000;
            double dLng = (walk.get("lng").getAsLong() - lng) / 1e6 * 111000 * Math.cos(Math.toRadians(lat / 1e6));
            bean.addProperty("distance", (int) Math.sqrt(dLat * dLat + dLng * dLng));
        }
        return bean;
    }
}
