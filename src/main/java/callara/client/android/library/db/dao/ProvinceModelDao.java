/*
 * Maps ProvinceModel to the SQLite table "provinces" of six columns through greenDAO's
 * AbstractDao. Unlike the notice and message DAOs, all three name columns are NOT NULL. bindValues
 * therefore binds them unconditionally, and readEntity reads them without null checks. Property
 * ordinals, column order, 1-based bind indices and 0-based cursor offsets must stay in step.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "provinces".
*/
public class ProvinceModelDao extends AbstractDao<ProvinceModel, Long> {

    public static final String TABLENAME = "provinces";

    /**
     * Properties of entity ProvinceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 equal the column positions. _id alone is the key and may be null before
         * insert.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property CountryID = new Property(1, long.class, "countryID", false, "countryID");
        public final static Property ProvinceID = new Property(2, long.class, "provinceID", false, "provinceID");
        public final static Property ProvinceName = new Property(3, String.class, "provinceName", false, "provinceName");
        public final static Property ProvinceNameTw = new Property(4, String.class, "provinceNameTw", false, "provinceNameTw");
        public final static Property ProvinceNameUs = new Property(5, String.class, "provinceNameUs", false, "provinceNameUs");
    };


    public ProvinceModelDao(DaoConfig config) {
        super(config);
    }
    
    public ProvinceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true an existing "provinces" table is left untouched. With false, execSQL fails if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All three name columns are TEXT NOT NULL, so SQLite rejects a row that lacks any of
        // them.
        db.execSQL("CREATE TABLE " + constraint + "\"provinces\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"countryID\" INTEGER NOT NULL ," + // 1: countryID
                "\"provinceID\" INTEGER NOT NULL ," + // 2: provinceID
                "\"provinceName\" TEXT NOT NULL ," + // 3: provinceName
                "\"provinceNameTw\" TEXT NOT NULL ," + // 4: provinceNameTw
                "\"provinceNameUs\" TEXT NOT NULL );"); // 5: provinceNameUs
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"provinces\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ProvinceModel entity) {
        // Clearing first keeps a value from an earlier use of the statement out of the _id slot
        // when this entity's _id is null.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id is left unbound, so SQLite assigns the rowid on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getCountryID());
        stmt.bindLong(3, entity.getProvinceID());
        // The three names must be non-null here, because bindString rejects null and the columns
        // are NOT NULL.
        stmt.bindString(4, entity.getProvinceName());
        stmt.bindString(5, entity.getProvinceNameTw());
        stmt.bindString(6, entity.getProvinceNameUs());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProvinceModel readEntity(Cursor cursor, int offset) {
        // The name columns are read with plain getString because NOT NULL guarantees a value. Only
        // _id is tested for null.
        ProvinceModel entity = new ProvinceModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // countryID
            cursor.getLong(offset + 2), // provinceID
            cursor.getString(offset + 3), // provinceName
            cursor.getString(offset + 4), // provinceNameTw
            cursor.getString(offset + 5) // provinceNameUs
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProvinceModel entity, int offset) {
        // Uses the same offsets as the constructor-based readEntity above, so any column change
        // must be made in both.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountryID(cursor.getLong(offset + 1));
        entity.setProvinceID(cursor.getLong(offset + 2));
        entity.setProvinceName(cursor.getString(offset + 3));
        entity.setProvinceNameTw(cursor.getString(offset + 4));
        entity.setProvinceNameUs(cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProvinceModel entity, long rowId) {
        // rowId is the key SQLite assigned. Copying it into the entity lets later updates find the
        // row.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ProvinceModel entity) {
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
