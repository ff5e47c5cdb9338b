/*
 * greenDAO data-access class for Power rows: it creates and drops the POWER table with its unique
 * index on device and reading time, and converts between Power objects and SQLite rows.
 * AbstractDao calls bindValues for writes, readKey and readEntity for reads, and
 * updateKeyAfterInsert to give a newly inserted Power its row id. Properties ordinals, column
 * order, bind indexes and cursor offsets run in step from 0 to 3.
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
 * DAO for table "POWER", written by hand in the shape greenDAO's generator gives.
 */
public class PowerDao extends AbstractDao<Power, Long> {

    public static final String TABLENAME = "POWER";

    /**
     * Properties of entity Power.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are also the cursor offsets in readEntity; the bind index is one higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, int.class, "deviceId", false, "DEVICE_ID");
        public final static Property PowerTime = new Property(2, long.class, "powerTime", false, "POWER_TIME");
        public final static Property Power = new Property(3, int.class, "power", false, "POWER");
    }


    public PowerDao(DaoConfig config) {
        super(config);
    }

    public PowerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Applied to the index statement as well, so with ifNotExists true both statements are
        // skipped when the schema already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"POWER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"DEVICE_ID\" INTEGER NOT NULL," + // 1: deviceId
                "\"POWER_TIME\" INTEGER NOT NULL," + // 2: powerTime
                "\"POWER\" INTEGER NOT NULL);"); // 3: power
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_POWER_DEVICE_ID_POWER_TIME ON \"POWER\"" +
                " (\"DEVICE_ID\" ASC,\"POWER_TIME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes IDX_POWER_DEVICE_ID_POWER_TIME.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POWER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Power entity) {
        // Reused statements keep old values, so they are cleared first; an unbound parameter is
        // then NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, and SQLite assigns the next AUTOINCREMENT value on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitives are always bound, so an unset deviceId is stored as 0, not NULL.
        stmt.bindLong(2, entity.getDeviceId());
        stmt.bindLong(3, entity.getPowerTime());
        stmt.bindLong(4, entity.getPower());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Power entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Power readEntity(Cursor cursor, int offset) {
        Power entity = new Power();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Power entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.getInt(offset + 1));
        entity.setPowerTime(cursor.getLong(offset + 2));
        entity.setPower(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Power entity, long rowId) {
        // The returned row id equals _id for this INTEGER PRIMARY KEY table, so it becomes the
        // entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Power entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Power entity) {
        // Null before the first insert; greenDAO's save uses this to pick insert over update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
