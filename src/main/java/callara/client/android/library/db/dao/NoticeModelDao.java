/*
 * Maps NoticeModel to the SQLite table "notices" of eight columns through greenDAO's AbstractDao,
 * in the same pattern as MessageModelDao. bindValues writes the fields into a statement at 1-based
 * indices, and readKey and readEntity read them back at 0-based cursor offsets. The Property
 * ordinals and the CREATE TABLE order match both, so a column change has to be made in all four
 * places. content, user and common are the only nullable data columns, and they alone are bound
 * and read conditionally.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "notices".
*/
public class NoticeModelDao extends AbstractDao<NoticeModel, Long> {

    /**
     * createTable and dropTable repeat this name as a literal, so both must change with it.
     */
    public static final String TABLENAME = "notices";

    /**
     * Properties of entity NoticeModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property NoticeId = new Property(1, long.class, "noticeId", false, "noticeId");
        public final static Property Type = new Property(2, int.class, "type", false, "type");
        public final static Property Content = new Property(3, String.class, "content", false, "content");
        public final static Property Time = new Property(4, long.class, "time", false, "time");
        public final static Property Status = new Property(5, int.class, "status", false, "status");
        public final static Property User = new Property(6, String.class, "user", false, "user");
        public final static Property Common = new Property(7, String.class, "common", false, "common");
    };


    public NoticeModelDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, calling this on a database that already has "notices" makes execSQL fail.
        // With true, the call leaves the existing table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is SQLite's rowid alias, so an insert with it NULL gets a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "\"notices\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"noticeId\" INTEGER NOT NULL ," + // 1: noticeId
                "\"type\" INTEGER NOT NULL ," + // 2: type
                "\"content\" TEXT," + // 3: content
                "\"time\" INTEGER NOT NULL ," + // 4: time
                "\"status\" INTEGER NOT NULL ," + // 5: status
                "\"user\" TEXT," + // 6: user
                "\"common\" TEXT);"); // 7: common
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"notices\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NoticeModel entity) {
        // Clearing first means a value from an earlier use of the statement cannot stay in a slot
        // this call skips, so skipped slots bind as NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id stays unbound, so SQLite assigns the key and updateKeyAfterInsert copies it
        // back.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getNoticeId());
        stmt.bindLong(3, entity.getType());
 
        String content = entity.getContent();
        // A null content is not bound and ends up NULL. noticeId, type, time and status are
        // primitives and are always bound.
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getStatus());
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(7, user);
        }
 
        String common = entity.getCommon();
        if (common != null) {
            stmt.bindString(8, common);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the row, and the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NoticeModel readEntity(Cursor cursor, int offset) {
        // noticeId, type, time and status are read without a null check because their columns are
        // NOT NULL. The three TEXT columns are tested and may come back as null.
        NoticeModel entity = new NoticeModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // noticeId
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.getLong(offset + 4), // time
            cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // common
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NoticeModel entity, int offset) {
        // Refills an existing object with the same offsets as the readEntity above, so the two
        // must change together.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoticeId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setUser(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCommon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NoticeModel entity, long rowId) {
        // Storing the SQLite-assigned rowId makes the entity addressable by key for later updates
        // and deletes.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NoticeModel entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
