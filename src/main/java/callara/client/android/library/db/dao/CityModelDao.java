/*
 * Maps CityModel objects to and from rows of the SQLite "cities" table for greenDAO's AbstractDao.
 * The base class calls bindValues to fill insert and update statements and calls readKey and
 * readEntity to turn cursor rows back into objects. One column order is shared by Properties
 * (0-based ordinals), createTable, bindValues (1-based parameters) and readEntity (cursor
 * offsets), so a column change must be made in all four. After an insert, updateKeyAfterInsert
 * writes the new row id into the entity, and getKey later reads it back for updates and deletes.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "cities".
*/
public class CityModelDao extends AbstractDao<CityModel, Long> {

    /**
     * Must match the table name written literally in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "cities";

    /**
     * Properties of entity CityModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal, which matches the cursor offset
         * used in readEntity; the boolean true marks _id as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property CountryID = new Property(1, long.class, "countryID", false, "countryID");
        public final static Property ProvinceID = new Property(2, long.class, "provinceID", false, "provinceID");
        public final static Property CityID = new Property(3, long.class, "cityID", false, "cityID");
        public final static Property Name = new Property(4, String.class, "name", false, "name");
        public final static Property NameTw = new Property(5, String.class, "nameTw", false, "nameTw");
        public final static Property NameUs = new Property(6, String.class, "nameUs", false, "nameUs");
    };


    public CityModelDao(DaoConfig config) {
        super(config);
    }
    
    public CityModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating on an existing database leaves the table as it is; with
        // false, execSQL throws if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY, SQLite fills it with the row id when it is bound as
        // NULL; every other column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"cities\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"countryID\" INTEGER NOT NULL ," + // 1: countryID
                "\"provinceID\" INTEGER NOT NULL ," + // 2: provinceID
                "\"cityID\" INTEGER NOT NULL ," + // 3: cityID
                "\"name\" TEXT NOT NULL ," + // 4: name
                "\"nameTw\" TEXT NOT NULL ," + // 5: nameTw
                "\"nameUs\" TEXT NOT NULL );"); // 6: nameUs
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"cities\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CityModel entity) {
        // The statement is reused across entities, and _id is bound only when set. Without
        // clearing, a null _id would silently reuse the previous entity's id instead of NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves parameter 1 NULL, so SQLite assigns the next row id; for example, the
        // first insert into an empty table gets 1.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Parameter index is the column ordinal plus one, so countryID (ordinal 1) binds at 2.
        stmt.bindLong(2, entity.getCountryID());
        stmt.bindLong(3, entity.getProvinceID());
        stmt.bindLong(4, entity.getCityID());
        // On Android, bindString throws IllegalArgumentException for null, so each name field must
        // be set before an insert.
        stmt.bindString(5, entity.getName());
        stmt.bindString(6, entity.getNameTw());
        stmt.bindString(7, entity.getNameUs());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same reader works when
        // other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CityModel readEntity(Cursor cursor, int offset) {
        // The primitive and string columns are read without null checks because the table declares
        // them NOT NULL.
        CityModel entity = new CityModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // countryID
            cursor.getLong(offset + 2), // provinceID
            cursor.getLong(offset + 3), // cityID
            cursor.getString(offset + 4), // name
            cursor.getString(offset + 5), // nameTw
            cursor.getString(offset + 6) // nameUs
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CityModel entity, int offset) {
        // Overwrites an existing instance in place rather than allocating a new one, for example
        // when the identity scope already holds that object.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountryID(cursor.getLong(offset + 1));
        entity.setProvinceID(cursor.getLong(offset + 2));
        entity.setCityID(cursor.getLong(offset + 3));
        entity.setName(cursor.getString(offset + 4));
        entity.setNameTw(cursor.getString(offset + 5));
        entity.setNameUs(cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CityModel entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the row id returned by the insert equals the _id
        // column value.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CityModel entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update and refresh for this entity.
        return true;
    }
    
}
