/*
 * Maps MessageModel objects to the SQLite table "messages" for greenDAO's AbstractDao, which calls
 * these overrides. createTable and dropTable manage the schema. bindValues copies an entity's
 * fourteen fields into an insert or update statement, and readKey and the two readEntity methods
 * rebuild the key or the entity from a cursor row. Four orderings must stay in step: each Property
 * ordinal, the column's position in CREATE TABLE, the 1-based bind index and the 0-based cursor
 * offset all name the same column. Adding or moving a column means changing all four.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "messages".
*/
public class MessageModelDao extends AbstractDao<MessageModel, Long> {

    /**
     * createTable and dropTable spell the name as a literal, so a rename has to change it there
     * too.
     */
    public static final String TABLENAME = "messages";

    /**
     * Properties of entity MessageModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, property name, key flag and column name. _id
         * is the only key and the only boxed type, so it alone may be null.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property MessageId = new Property(1, long.class, "messageId", false, "messageId");
        public final static Property Flag = new Property(2, long.class, "flag", false, "flag");
        public final static Property IsSend = new Property(3, int.class, "isSend", false, "isSend");
        public final static Property Type = new Property(4, int.class, "type", false, "type");
        public final static Property Msg = new Property(5, String.class, "msg", false, "msg");
        public final static Property Time = new Property(6, long.class, "time", false, "time");
        public final static Property Status = new Property(7, int.class, "status", false, "status");
        public final static Property TargetId = new Property(8, long.class, "targetId", false, "targetId");
        public final static Property TargetType = new Property(9, int.class, "targetType", false, "targetType");
        public final static Property User = new Property(10, String.class, "user", false, "user");
        public final static Property Attachment = new Property(11, String.class, "attachment", false, "attachment");
        public final static Property AttachmentBackUp = new Property(12, String.class, "attachmentBackUp", false, "attachmentBackUp");
        public final static Property Tag1 = new Property(13, int.class, "tag1", false, "tag1");
    };


    public MessageModelDao(DaoConfig config) {
        super(config);
    }
    
    public MessageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement reads CREATE TABLE IF NOT EXISTS "messages", and an existing
        // table is left as it is. With false, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert with it NULL
        // gets a fresh id. Apart from _id, only msg, user, attachment and attachmentBackUp allow
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"messages\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"messageId\" INTEGER NOT NULL ," + // 1: messageId
                "\"flag\" INTEGER NOT NULL ," + // 2: flag
                "\"isSend\" INTEGER NOT NULL ," + // 3: isSend
                "\"type\" INTEGER NOT NULL ," + // 4: type
                "\"msg\" TEXT," + // 5: msg
                "\"time\" INTEGER NOT NULL ," + // 6: time
                "\"status\" INTEGER NOT NULL ," + // 7: status
                "\"targetId\" INTEGER NOT NULL ," + // 8: targetId
                "\"targetType\" INTEGER NOT NULL ," + // 9: targetType
                "\"user\" TEXT," + // 10: user
                "\"attachment\" TEXT," + // 11: attachment
                "\"attachmentBackUp\" TEXT," + // 12: attachmentBackUp
                "\"tag1\" INTEGER NOT NULL );"); // 13: tag1
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"messages\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MessageModel entity) {
        // Clearing first keeps a value from an earlier use of the statement out of any slot this
        // call skips, so every skipped slot binds as NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id stays unbound, so SQLite assigns the key on insert and updateKeyAfterInsert
        // writes it back.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Bind indices are one more than the Property ordinal: messageId has ordinal 1 and binds
        // at 2, and tag1 has ordinal 13 and binds at 14.
        stmt.bindLong(2, entity.getMessageId());
        stmt.bindLong(3, entity.getFlag());
        stmt.bindLong(4, entity.getIsSend());
        stmt.bindLong(5, entity.getType());
 
        String msg = entity.getMsg();
        // A null string is skipped rather than bound, which leaves NULL in the column. user,
        // attachment and attachmentBackUp follow the same rule.
        if (msg != null) {
            stmt.bindString(6, msg);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getTargetId());
        stmt.bindLong(10, entity.getTargetType());
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(11, user);
        }
 
        String attachment = entity.getAttachment();
        if (attachment != null) {
            stmt.bindString(12, attachment);
        }
 
        String attachmentBackUp = entity.getAttachmentBackUp();
        if (attachmentBackUp != null) {
            stmt.bindString(13, attachmentBackUp);
        }
        stmt.bindLong(14, entity.getTag1());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageModel readEntity(Cursor cursor, int offset) {
        // Primitive columns are read without a null check because the table declares them NOT
        // NULL. Only _id and the four nullable TEXT columns are tested, and they come back as
        // null.
        MessageModel entity = new MessageModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // messageId
            cursor.getLong(offset + 2), // flag
            cursor.getInt(offset + 3), // isSend
            cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msg
            cursor.getLong(offset + 6), // time
            cursor.getInt(offset + 7), // status
            cursor.getLong(offset + 8), // targetId
            cursor.getInt(offset + 9), // targetType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // user
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // attachment
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // attachmentBackUp
            cursor.getInt(offset + 13) // tag1
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageModel entity, int offset) {
        // Fills an existing object using the same offsets as the constructor-based readEntity
        // above, so the two must change together.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.getLong(offset + 1));
        entity.setFlag(cursor.getLong(offset + 2));
        entity.setIsSend(cursor.getInt(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setMsg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setTargetId(cursor.getLong(offset + 8));
        entity.setTargetType(cursor.getInt(offset + 9));
        entity.setUser(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAttachment(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAttachmentBackUp(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTag1(cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MessageModel entity, long rowId) {
        // rowId is the id SQLite gave the INTEGER PRIMARY KEY. Storing it lets later updates and
        // deletes find the row by key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageModel entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets greenDAO refresh an existing object in place through the setter-based
        // readEntity.
        return true;
    }
    
}
