/*
 * Maps DistrictModel objects to rows of the "districts" SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, bindValues copies an entity into a
 * prepared insert or update statement, and readKey and the two readEntity methods rebuild keys and
 * entities from cursor columns. The column order in createTable, the Property ordinals, the
 * statement bind indices (ordinal + 1) and the cursor offsets must all agree, so changing one
 * column means changing all four places. The _id key is assigned by SQLite on insert and copied
 * back through updateKeyAfterInsert.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DistrictModelDao extends AbstractDao<DistrictModel, Long> {

    /**
     * The SQL in createTable and dropTable hard-codes "districts" instead of using this constant,
     * so a rename has to touch all three.
     */
    public static final String TABLENAME = "districts";

    /**
     * Properties of entity DistrictModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key; it is a boxed Long so it can stay
         * null until the row is inserted.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property CountryID = new Property(1, long.class, "countryID", false, "countryID");
        public final static Property ProvinceID = new Property(2, long.class, "provinceID", false, "provinceID");
        public final static Property CityID = new Property(3, long.class, "cityID", false, "cityID");
        public final static Property DistrictID = new Property(4, long.class, "districtID", false, "districtID");
        /**
         * The three name columns are declared NOT NULL in the table, like the id columns before
         * them.
         */
        public final static Property Name = new Property(5, String.class, "name", false, "name");
        public final static Property NameTw = new Property(6, String.class, "nameTw", false, "nameTw");
        public final static Property NameUs = new Property(7, String.class, "nameUs", false, "nameUs");
    };


    public DistrictModelDao(DaoConfig config) {
        super(config);
    }
    
    public DistrictModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes creation a no-op when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"districts\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"countryID\" INTEGER NOT NULL ," + // 1: countryID
                "\"provinceID\" INTEGER NOT NULL ," + // 2: provinceID
                "\"cityID\" INTEGER NOT NULL ," + // 3: cityID
                "\"districtID\" INTEGER NOT NULL ," + // 4: districtID
                "\"name\" TEXT NOT NULL ," + // 5: name
                "\"nameTw\" TEXT NOT NULL ," + // 6: nameTw
                "\"nameUs\" TEXT NOT NULL );"); // 7: nameUs
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Passing true avoids an SQLite error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"districts\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DistrictModel entity) {
        // The statement is reused across entities, so clearing is needed; otherwise a previous
        // entity's _id would stay bound at index 1 when this entity's _id is null.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // When _id is null, index 1 stays NULL and SQLite assigns a new rowid to the INTEGER
        // PRIMARY KEY column.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getCountryID());
        stmt.bindLong(3, entity.getProvinceID());
        stmt.bindLong(4, entity.getCityID());
        stmt.bindLong(5, entity.getDistrictID());
        // Android's bindString throws IllegalArgumentException on null, so all three names must be
        // set before insert, matching the NOT NULL columns.
        stmt.bindString(6, entity.getName());
        stmt.bindString(7, entity.getNameTw());
        stmt.bindString(8, entity.getNameUs());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns; offset lets the entity's columns start
        // later in a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DistrictModel readEntity(Cursor cursor, int offset) {
        // Column i of the entity is read at offset + i; for example, with offset 3 the countryID
        // comes from cursor column 4.
        DistrictModel entity = new DistrictModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // countryID
            cursor.getLong(offset + 2), // provinceID
            cursor.getLong(offset + 3), // cityID
            cursor.getLong(offset + 4), // districtID
            cursor.getString(offset + 5), // name
            cursor.getString(offset + 6), // nameTw
            cursor.getString(offset + 7) // nameUs
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DistrictModel entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the constructor
        // form above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountryID(cursor.getLong(offset + 1));
        entity.setProvinceID(cursor.getLong(offset + 2));
        entity.setCityID(cursor.getLong(offset + 3));
        entity.setDistrictID(cursor.getLong(offset + 4));
        entity.setName(cursor.getString(offset + 5));
        entity.setNameTw(cursor.getString(offset + 6));
        entity.setNameUs(cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DistrictModel entity, long rowId) {
        // rowId is the SQLite rowid from the insert, which equals _id for an INTEGER PRIMARY KEY
        // table.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DistrictModel entity) {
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
        // Returning true lets greenDAO issue updates for existing DistrictModel rows.
        return true;
    }
    
}
