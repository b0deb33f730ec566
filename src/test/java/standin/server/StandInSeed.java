package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * For tests: users of the server stand-in and its store methods called as one of them, the way
 * another phone would put content there.
 */
public final class StandInSeed {

    private StandInSeed() {
    }

    /** A new account (a mobile number without password); its uid. */
    public static long user(State state, String nickName) {
        State.Account account = new State.Account();
        account.loginType = 1;
        account.name = String.valueOf(13800000000L + state.nextId());
        account.password = "";
        account.countryCode = "86";
        account.user.addProperty("uid", state.nextId());
        account.user.addProperty("nickName", nickName);
        account.user.addProperty("icon", "http://127.0.0.1/icon.png");
        account.user.addProperty("gender", 1);
        account.user.add("pets", new JsonArray());
        state.accounts.put(account.uid(), account);
        return account.uid();
    }

    /** The answer of the store method (e.g. "dynamic/addImagesShare") called as uid. */
    @SuppressWarnings("unchecked")
    public static JsonObject call(StandInServer server, long uid, String method, JsonObject params) {
        try {
            Field handlers = StandInServer.class.getDeclaredField("mHandlers");
            handlers.setAccessible(true);
            StandInServer.Handler handler = ((Map<String, StandInServer.Handler>) handlers.get(server)).get(method);
            Object answer = handler.handle(new StandInServer.Call(method, params, server.state.newSession(uid), server));
            return answer instanceof JsonObject ? (JsonObject) answer : new JsonObject();
        } catch (StandInServer.ServerError e) {
            throw new AssertionError(method + ": " + e.code + " " + e.getMessage(), e);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
