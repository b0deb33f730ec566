/*
 * Maps CountryModel objects to and from rows of the SQLite "countries" table through greenDAO's
 * AbstractDao. It works like the city DAO: Properties, the CREATE statement, bindValues and
 * readEntity share one column order. Unlike the city DAO, two fields, _id and cityID, may be null,
 * and both are handled by skipping their bind and checking isNull when reading. The inserted row
 * id is written back through updateKeyAfterInsert and read by getKey.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "countries".
*/
public class CountryModelDao extends AbstractDao<CountryModel, Long> {

    /**
     * Must match the table name used literally in createTable and dropTable.
     */
    public static final String TABLENAME = "countries";

    /**
     * Properties of entity CountryModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property CountryID = new Property(1, long.class, "countryID", false, "countryID");
        /**
         * Typed Long.class, not long.class, to mirror the nullable cityID column.
         */
        public final static Property CityID = new Property(2, Long.class, "cityID", false, "cityID");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property NameTw = new Property(4, String.class, "nameTw", false, "nameTw");
        public final static Property NameUs = new Property(5, String.class, "nameUs", false, "nameUs");
        public final static Property CountryCode = new Property(6, String.class, "countryCode", false, "countryCode");
    };


    public CountryModelDao(DaoConfig config) {
        super(config);
    }
    
    public CountryModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // cityID is declared without NOT NULL, unlike every other non-key column, so a country may
        // have no city.
        db.execSQL("CREATE TABLE " + constraint + "\"countries\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"countryID\" INTEGER NOT NULL ," + // 1: countryID
                "\"cityID\" INTEGER," + // 2: cityID
                "\"name\" TEXT NOT NULL ," + // 3: name
                "\"nameTw\" TEXT NOT NULL ," + // 4: nameTw
                "\"nameUs\" TEXT NOT NULL ," + // 5: nameUs
                "\"countryCode\" TEXT NOT NULL );"); // 6: countryCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"countries\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CountryModel entity) {
        // Both _id and cityID may be left unbound. Clearing first ensures that a skipped parameter
        // is NULL rather than a value left over from the previously bound entity.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getCountryID());
 
        // A null cityID leaves parameter 3 NULL, which the nullable column accepts.
        Long cityID = entity.getCityID();
        if (cityID != null) {
            stmt.bindLong(3, cityID);
        }
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getNameTw());
        stmt.bindString(6, entity.getNameUs());
        // On Android, bindString throws IllegalArgumentException for null, so countryCode must be
        // set before inserting.
        stmt.bindString(7, entity.getCountryCode());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column sits at the start offset; NULL maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CountryModel readEntity(Cursor cursor, int offset) {
        // cityID at offset+2 is checked with isNull because getLong has no way to return NULL; the
        // NOT NULL columns are read directly.
        CountryModel entity = new CountryModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // countryID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // cityID
            cursor.getString(offset + 3), // name
            cursor.getString(offset + 4), // nameTw
            cursor.getString(offset + 5), // nameUs
            cursor.getString(offset + 6) // countryCode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CountryModel entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets and null handling as the
        // constructing reader above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountryID(cursor.getLong(offset + 1));
        entity.setCityID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setNameTw(cursor.getString(offset + 4));
        entity.setNameUs(cursor.getString(offset + 5));
        entity.setCountryCode(cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CountryModel entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the returned row id is the new _id.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CountryModel entity) {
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
        // Returning true allows updates and refreshes through AbstractDao.
        return true;
    }
    
}
