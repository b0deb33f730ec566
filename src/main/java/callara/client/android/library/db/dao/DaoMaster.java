/*
 * Defines schema version 4 and ties together the nine entity DAOs. Static helpers create or drop
 * every table, and OpenHelper builds the tables when Android's SQLiteOpenHelper first creates the
 * database file. The constructor registers each DAO class, so newSession can hand the resulting
 * config map to a DaoSession. Typical order: open a database through a helper, wrap it in
 * DaoMaster, then call newSession.
 */
package callara.client.android.library.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes existing databases go through onUpgrade on
     * their next open.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each call forwards ifNotExists, so with true, tables that already exist are skipped
        // instead of causing an error.
        MessageModelDao.createTable(db, ifNotExists);
        ChatModelDao.createTable(db, ifNotExists);
        NoticeModelDao.createTable(db, ifNotExists);
        TaskModelDao.createTable(db, ifNotExists);
        UserModelDao.createTable(db, ifNotExists);
        CountryModelDao.createTable(db, ifNotExists);
        ProvinceModelDao.createTable(db, ifNotExists);
        CityModelDao.createTable(db, ifNotExists);
        DistrictModelDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageModelDao.dropTable(db, ifExists);
        ChatModelDao.dropTable(db, ifExists);
        NoticeModelDao.dropTable(db, ifExists);
        TaskModelDao.dropTable(db, ifExists);
        UserModelDao.dropTable(db, ifExists);
        CountryModelDao.dropTable(db, ifExists);
        ProvinceModelDao.dropTable(db, ifExists);
        CityModelDao.dropTable(db, ifExists);
        DistrictModelDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies no onUpgrade; a subclass must decide how to migrate.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a new database file, where no table can
            // exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change, for example from 3 to 4, discards every row in all nine tables
            // before recreating them empty.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table missing in the old schema does not abort the
            // upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registerDaoClass call adds a DaoConfig entry to daoConfigMap, which both newSession
     * overloads pass on.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MessageModelDao.class);
        registerDaoClass(ChatModelDao.class);
        registerDaoClass(NoticeModelDao.class);
        registerDaoClass(TaskModelDao.class);
        registerDaoClass(UserModelDao.class);
        registerDaoClass(CountryModelDao.class);
        registerDaoClass(ProvinceModelDao.class);
        registerDaoClass(CityModelDao.class);
        registerDaoClass(DistrictModelDao.class);
    }
    
    /**
     * Uses a session-wide identity scope, so loading the same key twice within one session returns
     * the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * The caller picks the caching mode, for example IdentityScopeType.None for no caching.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
