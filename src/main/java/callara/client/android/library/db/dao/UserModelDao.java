/*
 * Maps UserModel to the SQLite table users for greenDAO's AbstractDao, keyed by the nullable Long
 * _id. createTable and dropTable manage the schema, bindValues writes an entity into a statement,
 * and readKey and the readEntity overloads rebuild entities from cursor columns. Both directions
 * depend on one fixed column order, also recorded by the Properties ordinals. After an insert the
 * new row id is stored back into the entity.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "users".
*/
public class UserModelDao extends AbstractDao<UserModel, Long> {

    /**
     * Must stay equal to the name written into createTable and dropTable.
     */
    public static final String TABLENAME = "users";

    /**
     * Properties of entity UserModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, used as the cursor offset and as the bind
         * index minus one.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uid = new Property(1, long.class, "uid", false, "uid");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "nickName");
        public final static Property Note = new Property(3, String.class, "note", false, "note");
        public final static Property Relation = new Property(4, int.class, "relation", false, "relation");
        public final static Property User = new Property(5, String.class, "user", false, "user");
        public final static Property Userinfo = new Property(6, String.class, "userinfo", false, "userinfo");
    };


    public UserModelDao(DaoConfig config) {
        super(config);
    }
    
    public UserModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, a second call leaves an existing table untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases the rowid, so inserting NULL there yields a new id;
        // user and userinfo hold JSON text.
        db.execSQL("CREATE TABLE " + constraint + "\"users\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"uid\" INTEGER NOT NULL ," + // 1: uid
                "\"nickName\" TEXT," + // 2: nickName
                "\"note\" TEXT," + // 3: note
                "\"relation\" INTEGER NOT NULL ," + // 4: relation
                "\"user\" TEXT," + // 5: user
                "\"userinfo\" TEXT);"); // 6: userinfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"users\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserModel entity) {
        // Reset first because the statement is reused; an unbound null field must read as NULL,
        // not as the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // Left unbound when null, so SQLite picks the row id on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Bind indexes are 1-based: uid has ordinal 1 and binds at 2.
        stmt.bindLong(2, entity.getUid());
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(4, note);
        }
        stmt.bindLong(5, entity.getRelation());
 
        // getUser serializes a cached UserBean when there is one, so edits made to the bean reach
        // the database here.
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(6, user);
        }
 
        // Likewise getUserinfo prefers the cached UserInfoBean over the stored string.
        String userinfo = entity.getUserinfo();
        if (userinfo != null) {
            stmt.bindString(7, userinfo);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key gives null, not 0; offset is where this entity's columns start in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserModel readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first; NOT NULL columns are read directly.
        UserModel entity = new UserModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // note
            cursor.getInt(offset + 4), // relation
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // user
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // userinfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserModel entity, int offset) {
        // Refills an existing instance in place with the same per-column reads.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNote(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRelation(cursor.getInt(offset + 4));
        // setUser and setUserinfo also drop the cached beans, so a refreshed entity parses its new
        // JSON instead of keeping old beans.
        entity.setUser(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserinfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserModel entity, long rowId) {
        // Stores the id SQLite gave the inserted row into the entity.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserModel entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao set keys on entities after insert.
        return true;
    }
    
}
