/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): handlers shared by
 * the many store methods of one shape, over a State table whose records are the JSON objects the
 * app's beans read. For example:
 *   server.register("news/reviewNews", Shapes.add("newsReview"));
 *   server.register("news/getNewsReviewList", Shapes.list("newsReview", "reviews", "newsId"));
 *   server.register("news/likeReview", Shapes.like("newsReview", "reviewId", true));
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import standin.server.StandInServer.Handler;
import standin.server.StandInServer.ServerError;

public final class Shapes {

    private Shapes() {
    }

    /**
     * Stores the call's params as a new record with "id", the caller as "uid" and "createTime";
     * answers {"id"} (an IdBean).
     */
    public static Handler add(final String table) {
        return call -> {
            JsonObject record = call.params.deepCopy();
            long id = call.state.nextId();
            record.addProperty("id", id);
            record.addProperty("uid", call.uid());
            record.addProperty("createTime", System.currentTimeMillis());
            call.state.table(table).put(id, record);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            return answer;
        };
    }

    /**
     * Removes the caller's record whose id is the param idParam: 404 when there is none, 403 when
     * it is someone else's.
     */
    public static Handler delete(final String table, final String idParam) {
        return call -> {
            JsonObject record = find(call, table, idParam);
            if (record.get("uid").getAsLong() != call.uid()) {
                throw new ServerError(403, "not yours");
            }
            call.state.table(table).remove(call.number(idParam));
            return Boolean.TRUE;
        };
    }

    /**
     * The records, newest first, whose fields equal the params named in filters, as
     * {listField: [...], "count": all matching}; a page of them with the params pageNum (or
     * pageNo, from 1) and pageSize.
     */
    public static Handler list(final String table, final String listField, final String... filters) {
        return call -> {
            call.session();
            JsonArray all = new JsonArray();
            for (JsonObject record : call.state.table(table).descendingMap().values()) {
                boolean match = true;
                for (String filter : filters) {
                    match &= call.params.has(filter) && call.params.get(filter).equals(record.get(filter));
                }
                if (match) {
                    all.add(record);
                }
            }
            long pageSize = call.number("pageSize");
            long page = Math.max(1, Math.max(call.number("pageNum"), call.number("pageNo")));
            JsonArray items = new JsonArray();
            for (int i = 0; i < all.size(); i++) {
                if (pageSize <= 0 || (i >= (page - 1) * pageSize && i < page * pageSize)) {
                    items.add(all.get(i));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add(listField, items);
            answer.addProperty("count", all.size());
            return answer;
        };
    }

    /**
     * Adds (like) or removes the caller in the record's "likeUids" and keeps "likeCount" in step.
     */
    public static Handler like(final String table, final String idParam, final boolean like) {
        return call -> {
            long uid = call.uid();
            JsonObject record = find(call, table, idParam);
            synchronized (record) {
                JsonArray uids = record.has("likeUids") ? record.getAsJsonArray("likeUids") : new JsonArray();
                JsonElement me = new JsonPrimitive(uid);
                uids.remove(me);
                if (like) {
                    uids.add(me);
                }
                record.add("likeUids", uids);
                record.addProperty("likeCount", uids.size());
            }
            return Boolean.TRUE;
        };
    }

    private static JsonObject find(StandInServer.Call call, String table, String idParam) throws ServerError {
        Map<Long, JsonObject> records = call.state.table(table);
        JsonObject record = records.get(call.number(idParam));
        if (record == null) {
            throw new ServerError(404, "no such record");
        }
        return record;
    }
}
