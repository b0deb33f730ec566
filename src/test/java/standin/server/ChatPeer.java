package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * For the chat tests: the other user's phone on the stand-in's chat socket. It logs in with a new
 * session of its user, sends text messages and reads what the server delivers to it,
 * acknowledging each message as the app does; it calls store methods as its user.
 */
public final class ChatPeer implements AutoCloseable {

    private final Socket mSocket;
    private final InputStream mIn;
    private final StandInServer mServer;
    private final String mSession;

    public ChatPeer(StandInServer server, long uid) throws IOException {
        mServer = server;
        mSession = server.state.newSession(uid);
        String[] host = server.chatHost().split(":");
        mSocket = new Socket(host[0], Integer.parseInt(host[1]));
        mSocket.setSoTimeout(15000);
        mIn = mSocket.getInputStream();
        JsonObject login = new JsonObject();
        login.addProperty("key", mSession);
        write(81001, login);
        read(82001);
    }

    /** Sends a text message to uid; the server's answer (82002 {flag, msgid, code}). */
    public JsonObject send(long to, String text) throws IOException {
        return send(to, 1, text, null);
    }

    /** Sends a message of the type (3 voice, ...) with its attachment's address to uid; the answer. */
    public JsonObject send(long to, int type, String content, String attachment) throws IOException {
        JsonObject message = new JsonObject();
        message.addProperty("flag", System.nanoTime());
        message.addProperty("msgtype", 1);
        message.addProperty("targetid", to);
        message.addProperty("type", type);
        message.addProperty("content", content);
        if (attachment != null) {
            message.addProperty("attachment", attachment);
        }
        write(81002, message);
        return read(82002);
    }

    /** The next message delivered to this user (a ReceiveMessageRequestBody), acknowledged. */
    public JsonObject receive() throws IOException {
        JsonObject message = read(81003);
        JsonObject ack = new JsonObject();
        ack.addProperty("msgid", message.get("msgid").getAsLong());
        ack.addProperty("type", 1);
        write(81009, ack);
        return message;
    }

    /** The next user notices pushed to this user (a ReceiveUserNoticeRequestBody). */
    public JsonObject notices() throws IOException {
        return read(81013);
    }

    /** Calls a store method ("store/method") of the stand-in as this user; the answer. */
    public Object call(String method, JsonObject params) throws StandInServer.ServerError {
        return mServer.handler(method).handle(new StandInServer.Call(method, params, mSession, mServer));
    }

    private void write(int id, JsonObject body) throws IOException {
        mSocket.getOutputStream().write(Wire.socketFrame(id, body.toString()));
        mSocket.getOutputStream().flush();
    }

    /** Reads frames until one with this id comes; its body. */
    private JsonObject read(int id) throws IOException {
        try {
            while (true) {
                Object[] frame = Wire.readSocketFrame(mIn);
                if (frame == null) {
                    throw new IOException("the server closed the chat socket");
                }
                if ((Integer) frame[0] == id) {
                    String body = (String) frame[1];
                    return body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
                }
            }
        } catch (SocketTimeoutException e) {
            throw new AssertionError("no message " + id + " from the chat server");
        }
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }
}
