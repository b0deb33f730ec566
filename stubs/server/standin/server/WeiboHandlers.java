/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): Weibo's API host
 * (HttpProtocolFactory.Host.Weibo, pointed here by the petstar.server setting) and the avatar of
 * the platform accounts that the sign-in stand-in (stubs/java/standin/platform/PlatformSignIn)
 * names, /files/platform-avatar.png. Weibo's accounts are the records of the table "weiboUsers"
 * by Weibo id ({id, name, profile_image_url}), their mutual follows the records of
 * "weiboFriendships" ({a, b}: two Weibo ids); a test or a run seeds them. GET
 * /2/friendships/friends/bilateral.json?uid=&page=&count= answers a page of the mutual follows of
 * uid as Weibo does (GetSinaFriendsBean's JSON: users and total_number).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class WeiboHandlers {

    private WeiboHandlers() {
    }

    static void register(StandInServer server) {
        NewsHandlers.picture(server, "platform-avatar.png", 0x3A8FD9);
    }

    static void serve(StandInServer server, HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.form(exchange.getRequestURI().getRawQuery());
        if (!exchange.getRequestURI().getPath().equals("/2/friendships/friends/bilateral.json")) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        long uid = Long.parseLong(query.get("uid"));
        JsonArray friends = new JsonArray();
        for (JsonObject friendship : server.state.table("weiboFriendships").values()) {
            long a = friendship.get("a").getAsLong();
            long b = friendship.get("b").getAsLong();
            JsonObject friend = server.state.table("weiboUsers").get(a == uid ? b : a);
            if ((a == uid || b == uid) && friend != null) {
                friends.add(friend);
            }
        }
        int count = Integer.parseInt(query.get("count"));
        int from = (Integer.parseInt(query.get("page")) - 1) * count;
        JsonArray users = new JsonArray();
        for (int i = from; i >= 0 && i < friends.size() && i < from + count; i++) {
            users.add(friends.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        answer.addProperty("total_number", friends.size());
        StandInServer.reply(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
