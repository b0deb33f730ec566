/*
 * Keeps a per-account SQLite database, named by the uuid passed to getInstance, with tables for
 * messages, chats, notices, shares, tasks and users, and exposes greenDAO DAOs over it.
 * getInstance holds one helper at a time: asking for another uuid releases the current helper and
 * opens the other file. onCreate builds all six tables from scratch, and onUpgrade walks older
 * schemas forward one step at a time to version 5. Every DAO getter goes through initDaoSession,
 * so the database is opened lazily on the first DAO request.
 */
package callara.client.android.library.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.db.dao.ChatModelDao;
import callara.client.android.library.db.dao.DaoMaster;
import callara.client.android.library.db.dao.DaoSession;
import callara.client.android.library.db.dao.MessageModelDao;
import callara.client.android.library.db.dao.NoticeModelDao;
import callara.client.android.library.db.dao.TaskModelDao;
import callara.client.android.library.db.dao.UserModelDao;
import callara.client.android.utils.LogUtils;

public class LocalSqliteHelper extends SQLiteOpenHelper {
    /**
     * Target schema version. onUpgrade handles stored versions 1 to 4, so a new version needs a
     * new updateToVersionN step called from every branch.
     */
    private static int sDBVersion = 5;

    /**
     * Table names shared by onCreate and the upgrade steps; TABLE_NAME_CHATS matches
     * ChatModelDao.TABLENAME.
     */
    public static final String TABLE_NAME_MESSAGES = "messages";
    public static final String TABLE_NAME_CHATS = "chats";
    public static final String TABLE_NAME_PUBLIC_SHARES = "shares";
    public static final String TABLE_NAME_USER_NOTICES = "notices";
    public static final String TABLE_NAME_TASKS = "tasks";
    public static final String TABLE_NAME_USERS = "users";

    private static LocalSqliteHelper sLocalSqliteHelper;
    /**
     * The uuid the current helper was opened for, compared on each getInstance call.
     */
    private static String sLocalSqliteHelperUuid;

    /**
     * A null or empty uuid throws IllegalArgumentException, and the same uuid returns the cached
     * helper. For a different uuid, say switching from "a" to "b", the "a" helper is released (its
     * session cleared, its database closed) before the "b" one is built. Any DAOs obtained earlier
     * belong to the released helper.
     */
    public static synchronized LocalSqliteHelper getInstance(String uuid){
        if(TextUtils.isEmpty(uuid)){
            throw new IllegalArgumentException("uuid is null");
        }
        if(sLocalSqliteHelper == null){
            sLocalSqliteHelper = new LocalSqliteHelper(uuid);
            sLocalSqliteHelperUuid = uuid;
            return sLocalSqliteHelper;
        }
        if(uuid.equals(sLocalSqliteHelperUuid)) {
            return sLocalSqliteHelper;
        }
        sLocalSqliteHelper.release();
        sLocalSqliteHelper = new LocalSqliteHelper(uuid);
        sLocalSqliteHelperUuid = uuid;
        return sLocalSqliteHelper;
    }

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private LocalSqliteHelper(String name) {
        // The uuid is used as the database file name in the application's default database
        // directory.
        super(BaseApplication.app, name, null, sDBVersion);
    }

    /**
     * Called only by getInstance when the uuid changes. Close errors are printed rather than
     * thrown, so the switch goes ahead.
     */
    private void release(){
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
     * The DaoMaster is created once from the writable database. Each call clears and replaces the
     * session, so every getter returns a DAO bound to a new session on the same DaoMaster.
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

    public synchronized MessageModelDao getMessageModelDao(){
        initDaoSession();
        return mDaoSession.getMessageModelDao();
    }

    public synchronized NoticeModelDao getNoticeModelDao(){
        initDaoSession();
        return mDaoSession.getNoticeModelDao();
    }

    public synchronized TaskModelDao getTaskModelDao(){
        initDaoSession();
        return mDaoSession.getTaskModelDao();
    }

    public synchronized ChatModelDao getChatModelDao(){
        initDaoSession();
        return mDaoSession.getChatModelDao();
    }

    public synchronized UserModelDao getUserModelDao(){
        initDaoSession();
        return mDaoSession.getUserModelDao();
    }

    /**
     * Runs when the uuid's database file has no schema yet. Each table is dropped first, so
     * creation cannot fail on a leftover table. The chats columns take their names from
     * ChatModelDao.Properties, so they line up with what the DAO binds and reads; the other tables
     * use literal names. Fresh databases already include partyId and isTop, so no upgrade step is
     * applied to them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME_MESSAGES);
        db.execSQL("CREATE TABLE "+ TABLE_NAME_MESSAGES +" ("
                + "_id INTEGER PRIMARY KEY, "
                + "messageId INTEGER default 0, "
                + "flag INTEGER default 0, "
                + "isSend INTEGER default 0, "
                + "type INTEGER default 0, "
                + "msg TEXT, "
                + "time INTEGER default 0, "
                + "status INTEGER default 0, "
                + "targetId INTEGER default 0, "
                + "targetType INTEGER default 0, "
                + "user TEXT, "
                + "attachment TEXT, "
                + "attachmentBackUp TEXT, "
                + "tag1 INTEGER default 0)");

        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME_CHATS);
        db.execSQL("CREATE TABLE "+ TABLE_NAME_CHATS +" ("
                + ChatModelDao.Properties._id.columnName+" INTEGER PRIMARY KEY, "
                + ChatModelDao.Properties.ChaterType.columnName+" TEXT, "
                + ChatModelDao.Properties.ChaterId.columnName+" INTEGER default 0, "
                + ChatModelDao.Properties.ChaterIcon.columnName+" TEXT, "
                + ChatModelDao.Properties.ChaterName.columnName+" TEXT, "
                + ChatModelDao.Properties.ChaterBody.columnName+" TEXT, "
                + ChatModelDao.Properties.LastMsg.columnName+" TEXT, "
                + ChatModelDao.Properties.Time.columnName+" INTEGER default 0, "
                + ChatModelDao.Properties.IsTop.columnName+" INTEGER default 0)");

        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME_USER_NOTICES);
        db.execSQL("CREATE TABLE "+ TABLE_NAME_USER_NOTICES +" ("
                + "_id INTEGER PRIMARY KEY, "
                + "noticeId INTEGER default 0, "
                + "type INTEGER default 0, "
                + "content TEXT, "
                + "time INTEGER default 0, "
                + "status INTEGER default 0, "
                + "user TEXT, "
                + "address TEXT, "
                + "common TEXT)");

        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME_PUBLIC_SHARES);
        db.execSQL("CREATE TABLE "+ TABLE_NAME_PUBLIC_SHARES +" ("
                + "_id INTEGER PRIMARY KEY, "
                + "petId INTEGER default 0, "
                + "url TEXT, "
                + "attachment TEXT, "
                + "content TEXT, "
                + "type INTEGER default 0, "
                + "status INTEGER default 0, "
                + "partyId INTEGER default 0)");

        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME_TASKS);
        db.execSQL("CREATE TABLE "+ TABLE_NAME_TASKS +" ("
                + "_id INTEGER PRIMARY KEY, "
                + "taskId INTEGER default 0, "
                + "icon TEXT, "
                + "taskType INTEGER default 0, "
                + "taskName TEXT, "
                + "coinCount INTEGER default 0, "
                + "limitCount INTEGER default 0, "
                + "finishCount INTEGER default 0, "
                + "helpUrl TEXT)");

        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME_USERS);
        db.execSQL("CREATE TABLE "+ TABLE_NAME_USERS +" ("
                + "_id INTEGER PRIMARY KEY, "
                + "uid INTEGER default 0, "
                + "nickName TEXT, "
                + "note TEXT, "
                + "vip INTEGER default 0, "
                + "level INTEGER default 0, "
                + "birthday INTEGER default 0, "
                + "cityId INTEGER default 0, "
                + "relation INTEGER default 0, "
                + "expert INTEGER default 0, "
                + "authFlag INTEGER default 0, "
                + "user TEXT, "
                + "userinfo TEXT)");
    }

    /**
     * Each branch runs every step from oldVersion+1 up to 5 in order; a stored version 3, for
     * example, runs updateToVersion4 and then updateToVersion5. Any other oldVersion changes
     * nothing and only reaches the log line.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(1 == oldVersion){
            updateToVersion2(db);
            updateToVersion3(db);
            updateToVersion4(db);
            updateToVersion5(db);
        }else if(2 == oldVersion){
            updateToVersion3(db);
            updateToVersion4(db);
            updateToVersion5(db);
        }else if(3 == oldVersion){
            updateToVersion4(db);
            updateToVersion5(db);
        }else if(4 == oldVersion){
            updateToVersion5(db);
        }
        LogUtils.e("onUpgrade oldVersion : "+oldVersion+" newVersion : "+newVersion);
    }

    /**
     * Version 2 step: adds the partyId column to shares, with 0 for existing rows.
     */
    private void updateToVersion2(SQLiteDatabase db){
        db.execSQL("ALTER TABLE "+ TABLE_NAME_PUBLIC_SHARES +" ADD partyId INTEGER default 0");
    }

    /**
     * Version 3 step: adds isTop to chats with 0 for existing rows, which ChatModel reads as not
     * pinned.
     */
    private void updateToVersion3(SQLiteDatabase db){
        db.execSQL("ALTER TABLE "+ TABLE_NAME_CHATS +" ADD "+ChatModelDao.Properties.IsTop.columnName+" INTEGER default 0");
    }

    /**
     * Version 4 step: drops and recreates users with the same columns as onCreate, discarding any
     * stored rows.
     */
    private void updateToVersion4(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME_USERS);
        db.execSQL("CREATE TABLE "+ TABLE_NAME_USERS +" ("
                + "_id INTEGER PRIMARY KEY, "
                + "uid INTEGER default 0, "
                + "nickName TEXT, "
                + "note TEXT, "
                + "vip INTEGER default 0, "
                + "level INTEGER default 0, "
                + "birthday INTEGER default 0, "
                + "cityId INTEGER default 0, "
                + "relation INTEGER default 0, "
                + "expert INTEGER default 0, "
                + "authFlag INTEGER default 0, "
                + "user TEXT, "
                + "userinfo TEXT)");
    }

    /**
     * Version 5 step: empties users but keeps its columns. For older databases it runs after step
     * 4, when the table is already empty.
     */
    private void updateToVersion5(SQLiteDatabase db){
        db.execSQL("DELETE FROM "+ TABLE_NAME_USERS);
    }
}
