/*
 * Maps TaskModel to the SQLite table tasks for greenDAO's AbstractDao, keyed by the nullable Long
 * _id. createTable and dropTable manage the schema, bindValues writes an entity into an insert or
 * update statement, and readKey and the two readEntity overloads turn cursor columns back into
 * entities. All of them depend on one fixed column order, which Properties also records by
 * ordinal, so adding or moving a column means changing each of them together. After an insert the
 * new row id is written back into the entity.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tasks".
*/
public class TaskModelDao extends AbstractDao<TaskModel, Long> {

    /**
     * Must match the table name hard-coded in createTable and dropTable; changing only one breaks
     * every query.
     */
    public static final String TABLENAME = "tasks";

    /**
     * Properties of entity TaskModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: it is the cursor offset in readEntity and the
         * bind index minus one in bindValues; true marks _id as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property TaskId = new Property(1, long.class, "taskId", false, "taskId");
        public final static Property Icon = new Property(2, String.class, "icon", false, "icon");
        public final static Property TaskType = new Property(3, int.class, "taskType", false, "taskType");
        public final static Property TaskName = new Property(4, String.class, "taskName", false, "taskName");
        public final static Property CoinCount = new Property(5, int.class, "coinCount", false, "coinCount");
        public final static Property LimitCount = new Property(6, int.class, "limitCount", false, "limitCount");
        public final static Property FinishCount = new Property(7, int.class, "finishCount", false, "finishCount");
        public final static Property HelpUrl = new Property(8, String.class, "helpUrl", false, "helpUrl");
    };


    public TaskModelDao(DaoConfig config) {
        super(config);
    }
    
    public TaskModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, a second call leaves an existing table alone instead of failing with an
        // SQLiteException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so a NULL inserted there gets the
        // next id; primitive fields are NOT NULL, String fields may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"tasks\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"taskId\" INTEGER NOT NULL ," + // 1: taskId
                "\"icon\" TEXT," + // 2: icon
                "\"taskType\" INTEGER NOT NULL ," + // 3: taskType
                "\"taskName\" TEXT," + // 4: taskName
                "\"coinCount\" INTEGER NOT NULL ," + // 5: coinCount
                "\"limitCount\" INTEGER NOT NULL ," + // 6: limitCount
                "\"finishCount\" INTEGER NOT NULL ," + // 7: finishCount
                "\"helpUrl\" TEXT);"); // 8: helpUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tasks\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TaskModel entity) {
        // The statement is reused across entities, so clearing first resets every parameter to
        // NULL; without it a null field would keep the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id stays unbound, that is NULL, so SQLite assigns a fresh row id on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // SQLite parameters are 1-based, so each index is the Property ordinal plus one: taskId
        // has ordinal 1 and binds at 2.
        stmt.bindLong(2, entity.getTaskId());
 
        String icon = entity.getIcon();
        // Null strings are skipped and stay NULL from clearBindings, matching the nullable TEXT
        // columns.
        if (icon != null) {
            stmt.bindString(3, icon);
        }
        stmt.bindLong(4, entity.getTaskType());
 
        String taskName = entity.getTaskName();
        if (taskName != null) {
            stmt.bindString(5, taskName);
        }
        stmt.bindLong(6, entity.getCoinCount());
        stmt.bindLong(7, entity.getLimitCount());
        stmt.bindLong(8, entity.getFinishCount());
 
        String helpUrl = entity.getHelpUrl();
        if (helpUrl != null) {
            stmt.bindString(9, helpUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, 0 unless other columns come
        // first; a NULL key gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TaskModel readEntity(Cursor cursor, int offset) {
        // Only nullable columns are tested with isNull; NOT NULL columns are read directly with
        // getLong or getInt. Values go in constructor order, which is the column order.
        TaskModel entity = new TaskModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // taskId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
            cursor.getInt(offset + 3), // taskType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // taskName
            cursor.getInt(offset + 5), // coinCount
            cursor.getInt(offset + 6), // limitCount
            cursor.getInt(offset + 7), // finishCount
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // helpUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskModel entity, int offset) {
        // Refills an existing instance in place, column by column, with the same reads as the
        // constructing overload.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.getLong(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTaskType(cursor.getInt(offset + 3));
        entity.setTaskName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoinCount(cursor.getInt(offset + 5));
        entity.setLimitCount(cursor.getInt(offset + 6));
        entity.setFinishCount(cursor.getInt(offset + 7));
        entity.setHelpUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TaskModel entity, long rowId) {
        // Receives the row id SQLite gave the inserted row, so the entity passed to insert now
        // carries its key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TaskModel entity) {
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
        // Returning true lets AbstractDao write keys back into entities after insert through
        // updateKeyAfterInsert.
        return true;
    }
    
}
