/*
 * Maps ChatModel objects to rows of the chats table for greenDAO's AbstractDao, which calls these
 * hooks on inserts, updates and queries. Properties fixes each field's ordinal, which is also its
 * column position in createTable and its cursor offset when reading. bindValues uses ordinal plus
 * one because SQLiteStatement parameters are 1-based. The _id column is the SQLite row key: an
 * entity inserted with a null _id gets its rowid written back through updateKeyAfterInsert.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ChatModelDao extends AbstractDao<ChatModel, Long> {

    public static final String TABLENAME = "chats";

    public static class Properties {
        /**
         * Property arguments are the ordinal, Java type, field name, primary-key flag and column
         * name; only _id is marked as the key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ChaterType = new Property(1, int.class, "chaterType", false, "chaterType");
        public final static Property ChaterId = new Property(2, long.class, "chaterId", false, "chaterId");
        public final static Property ChaterIcon = new Property(3, String.class, "chaterIcon", false, "chaterIcon");
        public final static Property ChaterName = new Property(4, String.class, "chaterName", false, "chaterName");
        public final static Property ChaterBody = new Property(5, String.class, "chaterBody", false, "chaterBody");
        public final static Property LastMsg = new Property(6, String.class, "lastMsg", false, "lastMsg");
        public final static Property Time = new Property(7, long.class, "time", false, "time");
        public final static Property IsTop = new Property(8, long.class, "isTop", false, "isTop");
    };


    public ChatModelDao(DaoConfig config) {
        super(config);
    }
    
    public ChatModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns for primitive fields are NOT NULL because the entity always has a value for
        // them; the String columns and _id accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"chats\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"chaterType\" INTEGER NOT NULL ," + // 1: chaterType
                "\"chaterId\" INTEGER NOT NULL ," + // 2: chaterId
                "\"chaterIcon\" TEXT," + // 3: chaterIcon
                "\"chaterName\" TEXT," + // 4: chaterName
                "\"chaterBody\" TEXT," + // 5: chaterBody
                "\"lastMsg\" TEXT," + // 6: lastMsg
                "\"time\" INTEGER NOT NULL ," + // 7: time
                "\"isTop\" INTEGER NOT NULL );"); // 8: isTop
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chats\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChatModel entity) {
        // The statement can be reused, and a null field skips its bind. Without this clear, the
        // previous entity's value would stay bound in place of NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id stays unbound, that is NULL, so on insert SQLite assigns the next rowid to
        // the INTEGER PRIMARY KEY.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getChaterType());
        stmt.bindLong(3, entity.getChaterId());
 
        String chaterIcon = entity.getChaterIcon();
        if (chaterIcon != null) {
            stmt.bindString(4, chaterIcon);
        }
 
        String chaterName = entity.getChaterName();
        if (chaterName != null) {
            stmt.bindString(5, chaterName);
        }
 
        String chaterBody = entity.getChaterBody();
        if (chaterBody != null) {
            stmt.bindString(6, chaterBody);
        }
 
        String lastMsg = entity.getLastMsg();
        if (lastMsg != null) {
            stmt.bindString(7, lastMsg);
        }
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getIsTop());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so several entities can
        // be read from one joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChatModel readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so they come back as null, while NOT NULL
        // columns are read directly. With offset 0, for example, column 8 gives isTop.
        ChatModel entity = new ChatModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // chaterType
            cursor.getLong(offset + 2), // chaterId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chaterIcon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chaterName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // chaterBody
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lastMsg
            cursor.getLong(offset + 7), // time
            cursor.getLong(offset + 8) // isTop
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatModel entity, int offset) {
        // Refills an existing entity in place, reading the same positions as the overload that
        // builds a new entity.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChaterType(cursor.getInt(offset + 1));
        entity.setChaterId(cursor.getLong(offset + 2));
        entity.setChaterIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChaterName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChaterBody(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastMsg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setIsTop(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChatModel entity, long rowId) {
        // Stores SQLite's rowid as the key so that later updates and deletes can find the row.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this entity.
        return true;
    }
    
}
