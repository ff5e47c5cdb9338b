/*
 * greenDAO data-access class for Msg rows in tb_msg: it creates and drops the table and converts
 * between Msg objects and SQLite rows. AbstractDao calls bindValues to fill insert and update
 * statements, readKey and readEntity to build objects from a cursor, and updateKeyAfterInsert
 * after an insert. The key is a caller-chosen string with no index beyond it, so the database
 * never supplies an id. Properties ordinals, the CREATE TABLE column order, bind indexes and
 * cursor offsets must stay in step.
 */
package com.pridanor.together.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "tb_msg", written by hand in the shape greenDAO's generator gives.
 */
public class MsgDao extends AbstractDao<Msg, String> {

    public static final String TABLENAME = "tb_msg";

    /**
     * Properties of entity Msg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property DeviceId = new Property(1, int.class, "deviceId", false, "device_id");
        public final static Property FriendId = new Property(2, int.class, "friendId", false, "friend_id");
        public final static Property Type = new Property(3, int.class, "type", false, "type");
        public final static Property Msg = new Property(4, String.class, "msg", false, "msg");
        public final static Property Time = new Property(5, long.class, "time", false, "time");
        public final static Property IsRead = new Property(6, Integer.class, "isRead", false, "is_read");
        public final static Property Sec = new Property(7, int.class, "sec", false, "sec");
    }


    public MsgDao(DaoConfig config) {
        super(config);
    }

    public MsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, calling this on a database that already has tb_msg fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"tb_msg\" (" + //
                "\"id\" TEXT PRIMARY KEY," + // 0: id
                "\"device_id\" INTEGER NOT NULL," + // 1: deviceId
                "\"friend_id\" INTEGER NOT NULL," + // 2: friendId
                "\"type\" INTEGER NOT NULL," + // 3: type
                "\"msg\" TEXT," + // 4: msg
                "\"time\" INTEGER NOT NULL," + // 5: time
                "\"is_read\" INTEGER," + // 6: isRead
                "\"sec\" INTEGER NOT NULL);"); // 7: sec
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_msg\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Msg entity) {
        // Clears parameters left from the previous row, so a skipped null field is written as
        // NULL.
        stmt.clearBindings();

        String id = entity.getId();
        // The database does not fill in a missing string key, so an id should be set before
        // insert.
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getDeviceId());
        stmt.bindLong(3, entity.getFriendId());
        stmt.bindLong(4, entity.getType());

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(5, msg);
        }
        stmt.bindLong(6, entity.getTime());

        // The only boxed number here: null becomes SQL NULL, while an isRead of 1 binds to
        // parameter 7, which is ordinal 6 plus one.
        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(7, isRead);
        }
        stmt.bindLong(8, entity.getSec());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Msg entity) {
        // Wraps the Android statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the string key at the entity's first column; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Msg readEntity(Cursor cursor, int offset) {
        Msg entity = new Msg();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Msg entity, int offset) {
        // Offsets match Properties ordinals; for example, time at ordinal 5 is read from offset +
        // 5.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.getInt(offset + 1));
        entity.setFriendId(cursor.getInt(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setMsg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        // isNull is checked first because getInt would turn a NULL is_read into 0.
        entity.setIsRead(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSec(cursor.getInt(offset + 7));
    }

    @Override
    protected final String updateKeyAfterInsert(Msg entity, long rowId) {
        // The row id from the insert is ignored and the entity is left unchanged, since its key is
        // its own string id.
        return entity.getId();
    }

    @Override
    public String getKey(Msg entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Msg entity) {
        // greenDAO's save uses this to choose update over insert; a Msg without an id is always
        // inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
