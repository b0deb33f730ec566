/*
 * Stand-in for the app's server, for tests and the README's start (it is compiled as a test
 * source). It listens on 127.0.0.1 only and keeps its state in memory (State).
 *
 * Wire contract (as the app's HttpStoreManager, ProtoConverter and SocketMessageParser fix it):
 * - Every store method is a POST to /<store>/<method> of the host its @ProtocolHost names (all
 *   hosts are this server), e.g. /user/login, /news/getNewsCates; the protocol interfaces in
 *   library.http.protocol list them. The query parameter "tag" is the controller's tag.
 * - Body and answer are FYPB.FY_CLIENT frames (Wire): 6 header bytes, then the protobuf bytes
 *   AES/ECB/PKCS5-encrypted with the key "standin-wire-key" (the yourpetsign stand-in's key).
 * - The request holds COMMON_REQ (or LOGIN_REQ, REGISTR_REQ, GETSMSCODE_REQ, CHECKSMSCODE_REQ):
 *   CLIENT_INFO.session_id and "param", the JSON of the method's @ProtocolParam values by name.
 *   The answer holds the matching *_RESP: COMMON_RESULT (err_code 200 = ok, else the error code
 *   HttpExceptionFilter maps; new_session_id after a login) and "result", the JSON of the store
 *   method's return type (ignored for Boolean).
 * - Codes: 100 = session unknown (the app logs in again and retries), 101 = not for visitors,
 *   404 = no handler here, 41xx = account errors (4101 not registered, 4102 wrong password, 4104
 *   mobile registered, 4105 mobile not registered, 4119 wrong verification code).
 * - Chat: a TCP socket (ChatServer) at the "session" host the login answer names.
 * - Weibo's API host is this server too: GET /2/... answered in Weibo's JSON (WeiboHandlers).
 *
 * Extension point: a handler per method name, register("<store>/<method>", handler). A handler
 * reads call.params, checks the caller with call.uid() (members) or call.session() (visitors
 * too), keeps its data in state (or a State table) and returns the result object (a bean of the
 * app, a JsonObject, a Map, or Boolean.TRUE), or throws ServerError(code, message). Methods of
 * one shape share one handler (see Shapes). New handlers go in their own class with a static
 * register(StandInServer) method, called from start below.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import callara.client.android.library.http.gpb.FYPB;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

    public interface Handler {
        Object handle(Call call) throws ServerError;
    }

    /**
     * A failed call: its code and message go back in COMMON_RESULT.
     */
    public static final class ServerError extends Exception {
        public final int code;

        public ServerError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * One store method call as a handler sees it.
     */
    public static final class Call {
        public final String method;
        public final JsonObject params;
        public final State state;
        public final StandInServer server;
        /** The session the call came with, known to the server or not. */
        public final String sessionId;
        final Long mSessionUid;
        /** Set by a login handler: the session the answer hands out. */
        public String newSessionId;

        Call(String method, JsonObject params, String sessionId, StandInServer server) {
            this.method = method;
            this.params = params;
            this.sessionId = sessionId;
            this.server = server;
            this.state = server.state;
            this.mSessionUid = server.state.sessions.get(sessionId);
        }

        /** The caller's uid, or State.VISITOR for a visitor; code 100 without a known session. */
        public long session() throws ServerError {
            if (mSessionUid == null) {
                throw new ServerError(100, "");
            }
            return mSessionUid;
        }

        /** The caller's uid; code 101 for a visitor. */
        public long uid() throws ServerError {
            long uid = session();
            if (uid == State.VISITOR) {
                throw new ServerError(101, "");
            }
            return uid;
        }

        public String string(String name) {
            return params.has(name) && !params.get(name).isJsonNull() ? params.get(name).getAsString() : "";
        }

        public long number(String name) {
            return params.has(name) && !params.get(name).isJsonNull() ? params.get(name).getAsLong() : 0;
        }
    }

    static final Gson GSON = new Gson();

    public final State state = new State();
    private final Map<String, Handler> mHandlers = new ConcurrentHashMap<String, Handler>();
    private HttpServer mHttpServer;
    private ChatServer mChatServer;

    public void register(String method, Handler handler) {
        mHandlers.put(method, handler);
    }

    /** The handler registered for the method, or null: a later handler may wrap it. */
    public Handler handler(String method) {
        return mHandlers.get(method);
    }

    /**
     * Starts the server on 127.0.0.1: HTTP on httpPort and the chat socket on chatPort (0 picks
     * free ports).
     */
    public static StandInServer start(int httpPort, int chatPort) throws IOException {
        StandInServer server = new StandInServer();
        server.mChatServer = new ChatServer(server.state, chatPort);
        server.mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        server.mHttpServer.createContext("/", server::serve);
        server.mHttpServer.setExecutor(Executors.newCachedThreadPool());
        server.mHttpServer.start();
        AccountHandlers.register(server);
        UploadHandlers.register(server);
        DynamicHandlers.register(server);
        MomentsHandlers.register(server);
        PetHandlers.register(server);
        PersonHandlers.register(server);
        ShellHandlers.register(server);
        ServicesHandlers.register(server);
        HelpHandlers.register(server);
        MediaHandlers.register(server);
        // Last: it wraps user/getUserInfo and user/userBackgroundList registered above.
        SocialHandlers.register(server);
        // News and parties, pet walks, stickers, gifts, coins and the mall (CoinHandlers
        // wraps user/walletInfo of ShellHandlers).
        NewsHandlers.register(server);
        WalkHandlers.register(server);
        CoinHandlers.register(server);
        // The Raise tab (articles, lessons, topics, cards, its tools), the pet tools,
        // games and the tally book (ToolHandlers reads the breeds PetHandlers seeded).
        RaiseHandlers.register(server);
        ToolHandlers.register(server);
        WeiboHandlers.register(server);
        return server;
    }

    /** The base URL, the value of the app's host setting (system property petstar.server). */
    public String url() {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
    }

    /** The chat socket's "host:port", as the login answer names it. */
    public String chatHost() {
        return "127.0.0.1:" + mChatServer.port();
    }

    public ChatServer chat() {
        return mChatServer;
    }

    public void stop() {
        mHttpServer.stop(0);
        mChatServer.stop();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/statistics/")) {
                serveStatistics(exchange, path.substring("/statistics/".length()));
            } else if (path.startsWith("/2/")) {
                WeiboHandlers.serve(this, exchange);
            } else if (path.equals("/") || path.startsWith("/files/")) {
                UploadHandlers.serve(this, exchange);
            } else {
                serveCall(exchange, path.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveCall(HttpExchange exchange, String method) throws IOException {
        FYPB.FY_CLIENT request = FYPB.FY_CLIENT.parseFrom(Wire.readHttpFrame(Wire.readAll(exchange.getRequestBody())));
        FYPB.CLIENT_INFO info;
        JsonObject params;
        if (request.hasLoginReq()) {
            FYPB.LOGIN_REQ login = request.getLoginReq();
            info = login.getClientInfo();
            params = json(login.getParam());
            params.addProperty("type", login.getType());
            params.addProperty("name", login.getName());
            params.addProperty("password", login.getPassword());
            params.addProperty("token", login.getToken());
            params.addProperty("countryCode", login.getCountryCode());
        } else if (request.hasRegistrReq()) {
            FYPB.REGISTR_REQ register = request.getRegistrReq();
            info = register.getClientInfo();
            params = json(register.getParam());
            params.addProperty("type", register.getType());
            params.addProperty("name", register.getName());
            params.addProperty("password", register.getPassword());
            params.addProperty("token", register.getToken());
            params.addProperty("verifyCode", register.getVerifyCode());
            params.addProperty("countryCode", register.getCountryCode());
        } else if (request.hasGetSmsReq()) {
            FYPB.GETSMSCODE_REQ sms = request.getGetSmsReq();
            info = sms.getClientInfo();
            params = new JsonObject();
            params.addProperty("countryCode", sms.getCountryCode());
            params.addProperty("mobile", sms.getMobile());
            params.addProperty("type", sms.getType());
        } else if (request.hasCheckSmsReq()) {
            FYPB.CHECKSMSCODE_REQ sms = request.getCheckSmsReq();
            info = sms.getClientInfo();
            params = new JsonObject();
            params.addProperty("countryCode", sms.getCountryCode());
            params.addProperty("mobile", sms.getMobile());
            params.addProperty("type", sms.getType());
            params.addProperty("verifyCode", sms.getVerifyCode());
        } else {
            info = request.getCommonReq().getClientInfo();
            params = json(request.getCommonReq().getParam());
        }
        Call call = new Call(method, params, info.getSessionId(), this);
        FYPB.COMMON_RESULT.Builder result = FYPB.COMMON_RESULT.newBuilder().setErrCode(200);
        String body = "";
        try {
            Handler handler = mHandlers.get(method);
            if (handler == null) {
                throw new ServerError(404, "the stand-in server has no handler for " + method);
            }
            Object answer = handler.handle(call);
            body = answer == null ? "{}" : GSON.toJson(answer);
        } catch (ServerError e) {
            result.setErrCode(e.code).setErrMsg(e.getMessage() == null ? "" : e.getMessage());
        }
        if (call.newSessionId != null) {
            result.setNewSessionId(call.newSessionId);
        }
        ByteString bytes = ByteString.copyFromUtf8(body);
        FYPB.FY_CLIENT.Builder answer = FYPB.FY_CLIENT.newBuilder();
        if (request.hasLoginReq()) {
            answer.setLoginResp(FYPB.LOGIN_RESP.newBuilder().setCommonResult(result).setResult(bytes));
        } else if (request.hasRegistrReq()) {
            answer.setRegistrResp(FYPB.REGISTR_RESP.newBuilder().setCommonResult(result).setResult(bytes));
        } else if (request.hasGetSmsReq()) {
            answer.setGetSmsResp(FYPB.GETSMSCODE_RESP.newBuilder().setCommonResult(result).setResult(bytes));
        } else if (request.hasCheckSmsReq()) {
            answer.setCheckSmsResp(FYPB.CHECKSMSCODE_RESP.newBuilder().setCommonResult(result));
        } else {
            answer.setCommonResp(FYPB.COMMON_RESP.newBuilder().setCommonResult(result).setResult(bytes));
        }
        reply(exchange, 200, "application/x-protobuf", Wire.httpFrame(answer.build().toByteArray()));
    }

    /**
     * The statistics calls: a form of body, when and sign = the signature of body@when@. start
     * hands out a statistics id (ycid), post answers status 200.
     */
    private void serveStatistics(HttpExchange exchange, String call) throws IOException {
        Map<String, String> form = form(new String(Wire.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String body = form.get("body");
        if (body == null || !Wire.sign(body + "@" + form.get("when") + "@").equals(form.get("sign"))) {
            reply(exchange, 403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        if (call.equals("start")) {
            JsonObject event = new JsonParser().parse(body).getAsJsonObject();
            answer.addProperty("ycid", event.has("ycid") && event.get("ycid").getAsLong() > 0 ? event.get("ycid").getAsLong() : state.nextId());
            answer.add("disabled", new com.google.gson.JsonArray());
        } else {
            answer.addProperty("status", 200);
        }
        reply(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The fields of a URL-encoded form or query (null: none). */
    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject json(ByteString param) {
        String text = param.toStringUtf8();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /**
     * Starts the server: java ... standin.server.StandInServer [httpPort [chatPort]]; it prints the
     * value for the app's petstar.server setting and runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int chatPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        StandInServer server = start(port, chatPort);
        System.out.println("stand-in server at " + server.url() + ", chat at " + server.chatHost());
        Thread.currentThread().join();
    }
}
