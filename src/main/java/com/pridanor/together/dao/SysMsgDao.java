/*
 * greenDAO data-access class for SysMsg rows in tb_sys_msg: it creates and drops the table and
 * converts between SysMsg objects and SQLite rows. On writes AbstractDao calls bindValues, which
 * binds each non-null field and leaves null ones as SQL NULL. On reads it calls readKey and
 * readEntity, which turn NULL columns back into null for every boxed field. The key is the
 * caller's string id, so updateKeyAfterInsert hands it back unchanged. The 19 columns keep one
 * order across Properties ordinals 0 to 18, the CREATE TABLE list, bind indexes 1 to 19 and cursor
 * offsets, and all four must change together.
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
 * DAO for table "tb_sys_msg", written by hand in the shape greenDAO's generator gives.
 */
public class SysMsgDao extends AbstractDao<SysMsg, String> {

    /**
     * Used by greenDAO queries; the same name is written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "tb_sys_msg";

    /**
     * Properties of entity SysMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java field name, primary-key flag and column name. The
         * ordinal is the cursor offset and one less than the bind index; for example, Html is
         * ordinal 11, offset 11 and parameter 12.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property ObjectId = new Property(1, Integer.class, "objectId", false, "objectId");
        public final static Property DeviceId = new Property(2, Integer.class, "deviceId", false, "device_id");
        public final static Property FriendId = new Property(3, Integer.class, "friendId", false, "friend_id");
        public final static Property CateId = new Property(4, Integer.class, "cateId", false, "cate_id");
        public final static Property Type = new Property(5, Integer.class, "type", false, "type");
        public final static Property Action = new Property(6, Integer.class, "action", false, "action");
        public final static Property Operator = new Property(7, String.class, "operator", false, "operator");
        public final static Property Target = new Property(8, String.class, "target", false, "target");
        public final static Property Friend = new Property(9, String.class, "friend", false, "friend");
        public final static Property Msg = new Property(10, String.class, "msg", false, "msg");
        public final static Property Html = new Property(11, String.class, "html", false, "html");
        public final static Property Lonlat = new Property(12, String.class, "lonlat", false, "lonlat");
        public final static Property Content = new Property(13, String.class, "content", false, "content");
        /**
         * Result and Time use primitive types and are the only columns declared NOT NULL.
         */
        public final static Property Result = new Property(14, int.class, "result", false, "result");
        public final static Property Fence = new Property(15, String.class, "fence", false, "fence");
        public final static Property Battery = new Property(16, Integer.class, "battery", false, "battery");
        public final static Property Wifi = new Property(17, String.class, "wifi", false, "wifi");
        public final static Property Time = new Property(18, long.class, "time", false, "time");
    }


    public SysMsgDao(DaoConfig config) {
        super(config);
    }

    public SysMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false this fails on a database that already has tb_sys_msg. No index is
        // created beyond the primary key.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"tb_sys_msg\" (" + //
                "\"id\" TEXT PRIMARY KEY," + // 0: id
                "\"objectId\" INTEGER," + // 1: objectId
                "\"device_id\" INTEGER," + // 2: deviceId
                "\"friend_id\" INTEGER," + // 3: friendId
                "\"cate_id\" INTEGER," + // 4: cateId
                "\"type\" INTEGER," + // 5: type
                "\"action\" INTEGER," + // 6: action
                "\"operator\" TEXT," + // 7: operator
                "\"target\" TEXT," + // 8: target
                "\"friend\" TEXT," + // 9: friend
                "\"msg\" TEXT," + // 10: msg
                "\"html\" TEXT," + // 11: html
                "\"lonlat\" TEXT," + // 12: lonlat
                "\"content\" TEXT," + // 13: content
                "\"result\" INTEGER NOT NULL," + // 14: result
                "\"fence\" TEXT," + // 15: fence
                "\"battery\" INTEGER," + // 16: battery
                "\"wifi\" TEXT," + // 17: wifi
                "\"time\" INTEGER NOT NULL);"); // 18: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The IF EXISTS form lets this run on a database where the table was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tb_sys_msg\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SysMsg entity) {
        // Clears the previous row's parameters so that each skipped null field below is written as
        // NULL rather than an old value.
        stmt.clearBindings();

        String id = entity.getId();
        // A null id is left unbound; the database does not fill in a string key, so an id should
        // be set before insert.
        if (id != null) {
            stmt.bindString(1, id);
        }

        // Each boxed Integer follows the same pattern: it is bound as a long when present and left
        // NULL when null; for example, objectId 5 binds 5 to parameter 2.
        Integer objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(2, objectId);
        }

        Integer deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(3, deviceId);
        }

        Integer friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindLong(4, friendId);
        }

        Integer cateId = entity.getCateId();
        if (cateId != null) {
            stmt.bindLong(5, cateId);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }

        Integer action = entity.getAction();
        if (action != null) {
            stmt.bindLong(7, action);
        }

        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(8, operator);
        }

        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(9, target);
        }

        String friend = entity.getFriend();
        if (friend != null) {
            stmt.bindString(10, friend);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(11, msg);
        }

        String html = entity.getHtml();
        if (html != null) {
            stmt.bindString(12, html);
        }

        String lonlat = entity.getLonlat();
        if (lonlat != null) {
            stmt.bindString(13, lonlat);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }
        // result is a primitive, so it is always bound, with 0 for a value never set, matching its
        // NOT NULL column.
        stmt.bindLong(15, entity.getResult());

        String fence = entity.getFence();
        if (fence != null) {
            stmt.bindString(16, fence);
        }

        Integer battery = entity.getBattery();
        if (battery != null) {
            stmt.bindLong(17, battery);
        }

        String wifi = entity.getWifi();
        if (wifi != null) {
            stmt.bindString(18, wifi);
        }
        // time, at ordinal 18, binds to the last parameter, 19, and like result is never NULL.
        stmt.bindLong(19, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SysMsg entity) {
        // Wraps the Android statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the string key at the entity's first column in the cursor row; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SysMsg readEntity(Cursor cursor, int offset) {
        // Creates an empty SysMsg and fills it with the overload below, so the column mapping
        // lives in one place.
        SysMsg entity = new SysMsg();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SysMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // isNull is checked before each boxed or String read, since getInt would turn a NULL into
        // 0; for example, a NULL objectId stays null.
        entity.setObjectId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFriendId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCateId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAction(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setOperator(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTarget(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFriend(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMsg(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHtml(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLonlat(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // result and time skip the null check because their columns are NOT NULL.
        entity.setResult(cursor.getInt(offset + 14));
        entity.setFence(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBattery(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setWifi(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTime(cursor.getLong(offset + 18));
    }

    @Override
    protected final String updateKeyAfterInsert(SysMsg entity, long rowId) {
        // The SQLite row id is ignored; the key is the entity's own id, returned as is.
        return entity.getId();
    }

    @Override
    public String getKey(SysMsg entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SysMsg entity) {
        // greenDAO's save uses this to pick update for a SysMsg with an id and insert for one
        // without.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
