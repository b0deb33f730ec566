/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): the chat socket,
 * in SocketMessageParser's framing (Wire.readSocketFrame). Messages:
 *   81001 login {key: session id}   -> 82001 {loginSessionTime}, or 83001 for an unknown session;
 *                                      then the undelivered messages as one 81010 {messages}
 *   81004 heartbeat                 -> 82004
 *   81002 send {flag, msgtype, targetid, type, content, attachment}
 *                                   -> 82002 {flag, msgid, code 0} to the sender, and 81003 (one
 *                                      ReceiveMessageRequestBody, with the sender as user, as the
 *                                      receiver sees them: relation, remark; a pet card's
 *                                      {petId} as the pet, see petCard) to the
 *                                      receiver when connected; not delivered, 82002 with code
 *                                      -300 (the receiver blocks the sender) or -400 (greetings
 *                                      to a stranger used up, see refusal)
 *   81009 ack {msgid, type}         -> type 1: that message delivered; type 2: all up to msgid
 *   81005 logout                    -> the connection is closed
 *   81013 {notices} (to the client)    user notices (UserNoticeBeans, see notice), sent when they
 *                                      come and again at each login until acknowledged;
 *   81018 ack {msgid, type}         -> the notices up to msgid are delivered
 * Other server messages go out through push (e.g. 81021, a pet reminder that is due).
 * A message stays in the receiver's inbox until acknowledged, and goes out again at each login.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChatServer {

    private final State mState;
    private final ServerSocket mServerSocket;
    /** Message type of a pet card (MessageModel type 7). */
    private static final int PET_CARD = 7;
    /** The notices not yet acknowledged: {id, to, notice}. */
    private static final String NOTICES = "userNotice";
    /** Messages a member may send to someone who neither follows nor answers them. */
    private static final int GREETINGS = 3;
    private static final long LAST_OFFICIAL_UID = 20000;
    /** Unanswered messages by "from:to". */
    private final Map<String, Integer> mGreetings = new java.util.HashMap<String, Integer>();
    /** The connection of each logged-in uid. */
    private final Map<Long, Connection> mConnections = new ConcurrentHashMap<Long, Connection>();

    ChatServer(State state, int port) throws IOException {
        mState = state;
        mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "stand-in chat");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return mServerSocket.getLocalPort();
    }

    void stop() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Connection connection : mConnections.values()) {
            connection.close();
        }
    }

    /**
     * Sends a user notice (a UserNoticeBean: type, content, user; its id and createTime are set
     * here) to uid now if connected, and at each login until the client acknowledges it.
     */
    public void notice(long uid, JsonObject notice) {
        long id = mState.nextId();
        notice.addProperty("id", id);
        notice.addProperty("createTime", System.currentTimeMillis());
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("to", uid);
        record.add("notice", notice);
        mState.table(NOTICES).put(id, record);
        Connection connection = mConnections.get(uid);
        if (connection != null) {
            try {
                connection.sendNotices();
            } catch (IOException e) {
                connection.close();
            }
        }
    }

    /**
     * Whether the user has a logged-in connection.
     */
    public boolean isOnline(long uid) {
        return mConnections.containsKey(uid);
    }

    /**
     * Sends a server message (e.g. 81021, a pet reminder that is due) to the user's connection;
     * false when the user is not connected.
     */
    public boolean push(long uid, int id, String body) {
        Connection connection = mConnections.get(uid);
        if (connection == null) {
            return false;
        }
        try {
            connection.send(id, body);
            return true;
        } catch (IOException e) {
            connection.close();
            return false;
        }
    }

    private void accept() {
        while (!mServerSocket.isClosed()) {
            try {
                Connection connection = new Connection(mServerSocket.accept());
                Thread thread = new Thread(connection, "stand-in chat connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Connection implements Runnable {
        private final Socket mSocket;
        private long mUid = -1;

        Connection(Socket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            try (InputStream in = mSocket.getInputStream()) {
                Object[] frame;
                while ((frame = Wire.readSocketFrame(in)) != null) {
                    handle((Integer) frame[0], (String) frame[1]);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        private void handle(int id, String body) throws IOException {
            JsonObject json = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
            if (id == 81001) {
                Long uid = mState.sessions.get(json.has("key") ? json.get("key").getAsString() : "");
                if (uid == null || uid == State.VISITOR) {
                    send(83001, "");
                    return;
                }
                mUid = uid;
                mConnections.put(uid, this);
                JsonObject answer = new JsonObject();
                answer.addProperty("loginSessionTime", System.currentTimeMillis());
                send(82001, answer.toString());
                JsonArray messages = new JsonArray();
                for (State.ChatMessage message : snapshot(mState.inbox(uid))) {
                    messages.add(toBody(message));
                }
                if (messages.size() > 0) {
                    JsonObject batch = new JsonObject();
                    batch.add("messages", messages);
                    send(81010, batch.toString());
                }
                sendNotices();
            } else if (id == 81004) {
                send(82004, "");
            } else if (mUid < 0) {
                send(81006, "");
            } else if (id == 81002) {
                State.ChatMessage message = new State.ChatMessage();
                message.msgid = mState.nextId();
                message.from = mUid;
                message.to = json.get("targetid").getAsLong();
                message.msgtype = json.get("msgtype").getAsInt();
                message.type = json.get("type").getAsInt();
                message.content = message.type == PET_CARD ? petCard(json.getAsJsonObject("content")) : json.get("content");
                message.attachment = json.has("attachment") ? json.get("attachment").getAsString() : null;
                message.datetime = System.currentTimeMillis();
                JsonObject answer = new JsonObject();
                answer.add("flag", json.get("flag"));
                answer.addProperty("msgid", message.msgid);
                answer.addProperty("code", 0);
                if (!mState.accounts.containsKey(message.to)) {
                    answer.addProperty("error", "no such user");
                    send(83002, answer.toString());
                    return;
                }
                int refused = refusal(message.from, message.to);
                if (refused != 0) {
                    answer.addProperty("code", refused);
                    send(82002, answer.toString());
                    return;
                }
                synchronized (mState) {
                    mState.inbox(message.to).add(message);
                }
                send(82002, answer.toString());
                Connection receiver = mConnections.get(message.to);
                if (receiver != null) {
                    try {
                        receiver.send(81003, toBody(message).toString());
                    } catch (IOException e) {
                        receiver.close();
                    }
                }
            } else if (id == 81009) {
                long msgid = json.get("msgid").getAsLong();
                boolean upTo = json.get("type").getAsInt() == 2;
                synchronized (mState) {
                    for (Iterator<State.ChatMessage> it = mState.inbox(mUid).iterator(); it.hasNext(); ) {
                        long next = it.next().msgid;
                        if (next == msgid || (upTo && next < msgid)) {
                            it.remove();
                        }
                    }
                }
            } else if (id == 81018) {
                long msgid = json.get("msgid").getAsLong();
                mState.table(NOTICES).values().removeIf(record -> record.get("to").getAsLong() == mUid && record.get("id").getAsLong() <= msgid);
            } else if (id == 81005) {
                close();
            }
        }

        /**
         * Why a message is not delivered: -300 when the receiver blocks the sender, -400 when the
         * sender has already said hello GREETINGS times to a member who neither follows them nor
         * has answered; 0 to deliver it. An answer from the receiver lifts the limit.
         */
        private int refusal(long from, long to) {
            synchronized (mGreetings) {
                mGreetings.remove(to + ":" + from);
                if (SocialHandlers.blocks(mState, to, from)) {
                    return -300;
                }
                if (to <= LAST_OFFICIAL_UID || SocialHandlers.follows(mState, to, from)) {
                    return 0;
                }
                int said = mGreetings.getOrDefault(from + ":" + to, 0);
                if (said >= GREETINGS) {
                    return -400;
                }
                mGreetings.put(from + ":" + to, said + 1);
                return 0;
            }
        }

        /**
         * The app sends a pet card as {petId}; the receiver gets the pet (a PetBean, as the pet
         * store keeps it) with its owner's name, or the card as sent for a pet the store lacks.
         */
        private JsonElement petCard(JsonObject card) {
            JsonObject pet = card.has("petId") ? mState.table("pet").get(card.get("petId").getAsLong()) : null;
            if (pet == null) {
                return card;
            }
            JsonObject full = pet.deepCopy();
            State.Account owner = mState.accounts.get(pet.get("uid").getAsLong());
            if (owner != null) {
                full.add("userName", owner.user.get("nickName"));
            }
            return full;
        }

        /** The user's notices not yet acknowledged, as one 81013. */
        void sendNotices() throws IOException {
            JsonArray notices = new JsonArray();
            for (JsonObject record : mState.table(NOTICES).values()) {
                if (record.get("to").getAsLong() == mUid) {
                    notices.add(record.get("notice"));
                }
            }
            if (notices.size() > 0) {
                JsonObject body = new JsonObject();
                body.add("notices", notices);
                send(81013, body.toString());
            }
        }

        private JsonObject toBody(State.ChatMessage message) {
            JsonObject body = new JsonObject();
            body.addProperty("msgid", message.msgid);
            body.addProperty("msgtype", message.msgtype);
            body.addProperty("type", message.type);
            body.add("content", message.content);
            body.addProperty("attachment", message.attachment);
            body.addProperty("datetime", message.datetime);
            body.add("user", SocialHandlers.user(mState, message.to, message.from));
            return body;
        }

        private List<State.ChatMessage> snapshot(List<State.ChatMessage> messages) {
            synchronized (mState) {
                return new ArrayList<State.ChatMessage>(messages);
            }
        }

        synchronized void send(int id, String body) throws IOException {
            OutputStream out = mSocket.getOutputStream();
            out.write(Wire.socketFrame(id, body));
            out.flush();
        }

        void close() {
            if (mUid >= 0) {
                mConnections.remove(mUid, this);
            }
            try {
                mSocket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
