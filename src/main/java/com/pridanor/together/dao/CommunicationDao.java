/*
 * Maps Communication objects to COMMUNICATION rows and back for greenDAO's AbstractDao, which
 * calls these overrides when it inserts, updates, loads and deletes. The Properties ordinals fix
 * the column order: createTable declares the columns in that order, bindValues binds at ordinal
 * plus one, and readEntity reads at offset plus ordinal. The key is the entity's own text id, so
 * nothing is generated on insert.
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
 * DAO for table "COMMUNICATION", written by hand in the shape greenDAO's generator gives.
 */
public class CommunicationDao extends AbstractDao<Communication, String> {

    public static final String TABLENAME = "COMMUNICATION";

    /**
     * Properties of entity Communication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position. Changing one means changing createTable,
         * bindValues and readEntity together; e.g. Msg is ordinal 4, bound at index 5 and read at
         * offset + 4.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DeviceId = new Property(1, int.class, "deviceId", false, "DEVICE_ID");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Msg = new Property(4, String.class, "msg", false, "MSG");
        public final static Property File = new Property(5, String.class, "file", false, "FILE");
        public final static Property Lonlat = new Property(6, String.class, "lonlat", false, "LONLAT");
    }


    public CommunicationDao(DaoConfig config) {
        super(config);
    }

    public CommunicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A TEXT primary key is not a rowid alias, so SQLite never fills ID in; the caller
        // supplies it.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMUNICATION\" (" + //
                "\"ID\" TEXT PRIMARY KEY," + // 0: id
                "\"DEVICE_ID\" INTEGER NOT NULL," + // 1: deviceId
                "\"TIME\" INTEGER NOT NULL," + // 2: time
                "\"TYPE\" TEXT," + // 3: type
                "\"MSG\" TEXT," + // 4: msg
                "\"FILE\" TEXT," + // 5: file
                "\"LONLAT\" TEXT);"); // 6: lonlat
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMUNICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Communication entity) {
        // The statement is reused, so the previous row's values are cleared first; any null field
        // left unbound is then stored as NULL instead of the last entity's value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getDeviceId());
        stmt.bindLong(3, entity.getTime());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(5, msg);
        }

        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(6, file);
        }

        String lonlat = entity.getLonlat();
        if (lonlat != null) {
            stmt.bindString(7, lonlat);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Communication entity) {
        // Wraps the raw SQLite statement so that both paths share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is above 0 when other
        // columns come before them in the same row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Communication readEntity(Cursor cursor, int offset) {
        Communication entity = new Communication();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Communication entity, int offset) {
        // Only the text columns are null-checked; the NOT NULL integer columns are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.getInt(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLonlat(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final String updateKeyAfterInsert(Communication entity, long rowId) {
        // rowId is ignored, because the key is the text id already on the entity and not SQLite's
        // row id.
        return entity.getId();
    }

    @Override
    public String getKey(Communication entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Communication entity) {
        // An entity without an id counts as keyless, so greenDAO cannot update or delete it by
        // key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO's update methods write changed fields back to an existing row.
        return true;
    }

}
