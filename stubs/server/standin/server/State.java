/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): the state it
 * keeps, in memory only, for as long as the server runs.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

public final class State {

    /**
     * An account: its login (type and name, e.g. 1 and a mobile number) and its public profile,
     * the JSON of the app's UserBean (uid, nickName, icon, gender, cityId, pets, ...).
     */
    public static final class Account {
        public int loginType;
        public String name;
        public String password;
        public String countryCode;
        public int coin;
        public final JsonObject user = new JsonObject();

        public long uid() {
            return user.get("uid").getAsLong();
        }
    }

    /** A chat message on its way from one user to another, kept until the receiver acknowledges it. */
    public static final class ChatMessage {
        public long msgid;
        public long from;
        public long to;
        public int msgtype;
        public int type;
        public JsonElement content;
        public String attachment;
        public long datetime;
    }

    /** Above 20000: the app takes uids 1..20000 for its official accounts. */
    private final AtomicLong mIds = new AtomicLong(100000);

    public final Map<Long, Account> accounts = new ConcurrentHashMap<Long, Account>();
    /** Session id to uid; VISITOR for a visitor's session. */
    public final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();
    /** Verification codes sent, by country code and mobile ("86:13800000000"). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** Uploaded files by key, and the upload tokens handed out. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public final Map<String, String> uploadTokens = new ConcurrentHashMap<String, String>();
    /** Undelivered chat messages by receiver. */
    public final Map<Long, List<ChatMessage>> inbox = new ConcurrentHashMap<Long, List<ChatMessage>>();

    /** Records of the Shapes handlers: table name to records (JSON objects) by id. */
    private final Map<String, ConcurrentSkipListMap<Long, JsonObject>> mTables = new ConcurrentHashMap<String, ConcurrentSkipListMap<Long, JsonObject>>();

    public static final long VISITOR = 0;

    public ConcurrentSkipListMap<Long, JsonObject> table(String name) {
        ConcurrentSkipListMap<Long, JsonObject> table = mTables.get(name);
        if (table == null) {
            mTables.putIfAbsent(name, new ConcurrentSkipListMap<Long, JsonObject>());
            table = mTables.get(name);
        }
        return table;
    }

    public long nextId() {
        return mIds.incrementAndGet();
    }

    public String newSession(long uid) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, uid);
        return session;
    }

    public Account findAccount(int loginType, String name) {
        for (Account account : accounts.values()) {
            if (account.loginType == loginType && account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    public synchronized List<ChatMessage> inbox(long uid) {
        List<ChatMessage> messages = inbox.get(uid);
        if (messages == null) {
            messages = new ArrayList<ChatMessage>();
            inbox.put(uid, messages);
        }
        return messages;
    }
}
