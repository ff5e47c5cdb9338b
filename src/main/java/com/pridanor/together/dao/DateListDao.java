/*
 * Maps DateList objects to DATE_LIST rows for greenDAO's AbstractDao, which calls these overrides
 * on insert, update, load and delete. The id is SQLite's row id: an entity inserted without one
 * has the new row id written back into it. A unique index over device and date keeps one row per
 * pair.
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
 * DAO for table "DATE_LIST", written by hand in the shape greenDAO's generator gives.
 */
public class DateListDao extends AbstractDao<DateList, Long> {

    public static final String TABLENAME = "DATE_LIST";

    /**
     * Properties of entity DateList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id column is named "_id", and the ordinals give the column order that createTable,
         * bindValues (ordinal + 1) and readEntity (offset + ordinal) all rely on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, int.class, "deviceId", false, "DEVICE_ID");
        public final static Property Dates = new Property(2, long.class, "dates", false, "DATES");
    }


    public DateListDao(DaoConfig config) {
        super(config);
    }

    public DateListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the rowid, so a NULL id on insert gets the next row id,
        // and AUTOINCREMENT keeps the ids of deleted rows from being reused. The unique index then
        // rejects a repeated device-and-date pair.
        db.execSQL("CREATE TABLE " + constraint + "\"DATE_LIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"DEVICE_ID\" INTEGER NOT NULL," + // 1: deviceId
                "\"DATES\" INTEGER NOT NULL);"); // 2: dates
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DATE_LIST_DEVICE_ID_DATES ON \"DATE_LIST\"" +
                " (\"DEVICE_ID\" ASC,\"DATES\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATE_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DateList entity) {
        // Clearing the bindings lets a null id stay unbound and go in as NULL, so SQLite picks the
        // key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDeviceId());
        stmt.bindLong(3, entity.getDates());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DateList entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DateList readEntity(Cursor cursor, int offset) {
        DateList entity = new DateList();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DateList entity, int offset) {
        // Reads the columns in the same order as Properties; deviceId and dates are NOT NULL and
        // are read without null checks.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.getInt(offset + 1));
        entity.setDates(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(DateList entity, long rowId) {
        // Writes the new row id into the entity so that later update or delete calls find the row;
        // e.g. the third insert into a new, untouched table gets id 3.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DateList entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DateList entity) {
        // A DateList that has not been inserted yet has no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
