/*
 * Gives process-wide access to a bundled country, province, city and district database through
 * greenDAO. getCountriesInstance lazily builds one helper whose GreenDaoContext sends the database
 * path to the app cache directory. On first open it copies the same-named file from the assets
 * there, so SQLiteOpenHelper opens that prebuilt file rather than creating an empty one. Each DAO
 * getter goes through initDaoSession, which opens the writable database once, keeps one DaoMaster
 * on it and hands out DAOs from a newly made session.
 */
package callara.client.android.library.db;

import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.db.dao.CityModelDao;
import callara.client.android.library.db.dao.CountryModelDao;
import callara.client.android.library.db.dao.DaoMaster;
import callara.client.android.library.db.dao.DaoSession;
import callara.client.android.library.db.dao.DistrictModelDao;
import callara.client.android.library.db.dao.ProvinceModelDao;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalCountrySqliteHelper extends SQLiteOpenHelper {
    /**
     * Version handed to SQLiteOpenHelper; onUpgrade is empty, so raising it changes no schema.
     */
    private static int sDBVersion = 1;
    private static LocalCountrySqliteHelper sLocalCountriesSqliteHelper;

    /**
     * Synchronized so that concurrent first callers share one helper. The file name given here is
     * both the asset name and the cache file name used by GreenDaoContext.
     */
    public static synchronized LocalCountrySqliteHelper getCountriesInstance(){
        if(sLocalCountriesSqliteHelper == null){
            sLocalCountriesSqliteHelper = new LocalCountrySqliteHelper("countries370.db");
        }
        return sLocalCountriesSqliteHelper;
    }

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private LocalCountrySqliteHelper(String name) {
        // The custom context is what makes SQLiteOpenHelper open the copied asset file; the null
        // factory means default cursors.
        super(new GreenDaoContext(), name, null, sDBVersion);
    }

    private void release() {
        if(mDaoSession != null) {
            mDaoSession.clear();
            mDaoSession = null;
        }
        try {
            this.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The DaoMaster is built once, from the first writable database. Every later call clears the
     * previous session's cached entities and replaces the session, so each DAO getter returns a
     * DAO tied to a fresh session.
     */
    private synchronized void initDaoSession() {
        if(mDaoMaster == null) {
            SQLiteDatabase db = getWritableDatabase();
            mDaoMaster = new DaoMaster(db);
        }
        if(mDaoSession != null) {
            mDaoSession.clear();
            mDaoSession = null;
        }
        mDaoSession = mDaoMaster.newSession();
    }

    public synchronized CountryModelDao getCountryDao() {
        initDaoSession();
        return mDaoSession.getCountryModelDao();
    }

    public synchronized ProvinceModelDao getProvinceModelDao() {
        initDaoSession();
        return mDaoSession.getProvinceModelDao();
    }

    public synchronized CityModelDao getCityModelDao() {
        initDaoSession();
        return mDaoSession.getCityModelDao();
    }

    public synchronized DistrictModelDao getDistrictModelDao() {
        initDaoSession();
        return mDaoSession.getDistrictModelDao();
    }

    /**
     * No tables are created here; the schema is whatever the copied asset file holds.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Wraps the application context so that database path lookups and opens go to the cache copy
     * of the asset.
     */
    private static class GreenDaoContext extends ContextWrapper {
        public GreenDaoContext() {
            super(BaseApplication.app.getApplicationContext());
        }

        // Copies the bundled database from the assets into the cache directory on first use.
        @Override
        public File getDatabasePath(String name) {
            File result;
            synchronized(this) {
                try {
                    result = new File(BaseApplication.app.getCacheDir(), name);
                    // The asset is copied only when FileUtils.checkFile rejects the cache file, so
                    // an existing copy is reused on later launches.
                    if(!FileUtils.checkFile(result)) {
                        InputStream is = BaseApplication.app.getAssets().open(name);
                        FileOutputStream fos = new FileOutputStream(result);
                        IoUtils.copyAllBytes(is, fos);
                        IoUtils.safeClose(is);
                        IoUtils.safeClose(fos);
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                    // If the asset cannot be opened or copied, falls back to the wrapped context's
                    // default database location.
                    result = super.getDatabasePath(name);
                }
            }
            return result;
        }

        /*
         * (non-Javadoc)
         * @see android.content.ContextWrapper#openOrCreateDatabase(java.lang.String, int, android.database.
         * sqlite.SQLiteDatabase.CursorFactory)
         */
        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            // Ignores mode and passes no CREATE_IF_NECESSARY flag, so the file must already exist;
            // getDatabasePath tries to ensure that. The database is opened without the localized
            // collator.
            return SQLiteDatabase.openDatabase(getDatabasePath(name).getAbsolutePath(), factory, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        /*
         * (non-Javadoc)
         * @see android.content.ContextWrapper#openOrCreateDatabase(java.lang.String, int, android.database.
         * sqlite.SQLiteDatabase.CursorFactory, android.database.DatabaseErrorHandler)
         */
        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            // Same as the three-argument overload; errorHandler is ignored, so the default
            // corruption handling applies.
            return SQLiteDatabase.openDatabase(getDatabasePath(name).getAbsolutePath(), factory, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }
}
