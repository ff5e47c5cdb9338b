/*
 * greenDAO data-access class for Foot rows: it creates and drops the FOOT table and its unique
 * index, and converts between Foot objects and SQLite rows. On writes AbstractDao calls bindValues
 * to fill statement parameters, and on reads it calls readKey and readEntity with a cursor offset.
 * After an insert, updateKeyAfterInsert gives the object its new row id. Properties ordinals, the
 * CREATE TABLE column order, the 1-based bind indexes and the cursor offsets all follow one order,
 * so a column that is added or moved must change in all four.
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
 * DAO for table "FOOT", written by hand in the shape greenDAO's generator gives.
 */
public class FootDao extends AbstractDao<Foot, Long> {

    public static final String TABLENAME = "FOOT";

    /**
     * Properties of entity Foot.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which equals the cursor offset in readEntity and is
         * one less than the bind index. The last argument is the SQL column name, so Id maps to
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, int.class, "deviceId", false, "DEVICE_ID");
        public final static Property Dates = new Property(2, long.class, "dates", false, "DATES");
        public final static Property Tim = new Property(3, long.class, "tim", false, "TIM");
        public final static Property LocWay = new Property(4, int.class, "locWay", false, "LOC_WAY");
        public final static Property Gps = new Property(5, String.class, "gps", false, "GPS");
        public final static Property Times = new Property(6, String.class, "times", false, "TIMES");
        public final static Property Accuracy = new Property(7, int.class, "accuracy", false, "ACCURACY");
    }


    public FootDao(DaoConfig config) {
        super(config);
    }

    public FootDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the index statement too, so with ifNotExists true both
        // statements are no-ops on an existing schema.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOOT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"DEVICE_ID\" INTEGER NOT NULL," + // 1: deviceId
                "\"DATES\" INTEGER NOT NULL," + // 2: dates
                "\"TIM\" INTEGER NOT NULL," + // 3: tim
                "\"LOC_WAY\" INTEGER NOT NULL," + // 4: locWay
                "\"GPS\" TEXT," + // 5: gps
                "\"TIMES\" TEXT," + // 6: times
                "\"ACCURACY\" INTEGER NOT NULL);"); // 7: accuracy
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FOOT_DEVICE_ID_TIM ON \"FOOT\"" +
                " (\"DEVICE_ID\" ASC,\"TIM\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops IDX_FOOT_DEVICE_ID_TIM together with the table, so no separate index drop
        // is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOOT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Foot entity) {
        // Statements are reused between rows, so old parameters are cleared first. Any field left
        // unbound after that is written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id binds NULL into the INTEGER PRIMARY KEY, so SQLite assigns the next id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The bind index is the ordinal plus one: DeviceId, at ordinal 1, goes to parameter 2.
        stmt.bindLong(2, entity.getDeviceId());
        stmt.bindLong(3, entity.getDates());
        stmt.bindLong(4, entity.getTim());
        stmt.bindLong(5, entity.getLocWay());

        String gps = entity.getGps();
        if (gps != null) {
            stmt.bindString(6, gps);
        }

        String times = entity.getTimes();
        if (times != null) {
            stmt.bindString(7, times);
        }
        stmt.bindLong(8, entity.getAccuracy());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Foot entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row. A NULL _id yields
        // null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Foot readEntity(Cursor cursor, int offset) {
        // Fills a fresh Foot through the three-argument overload, so the column mapping is kept in
        // one place.
        Foot entity = new Foot();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Foot entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.getInt(offset + 1));
        entity.setDates(cursor.getLong(offset + 2));
        entity.setTim(cursor.getLong(offset + 3));
        entity.setLocWay(cursor.getInt(offset + 4));
        entity.setGps(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimes(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAccuracy(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(Foot entity, long rowId) {
        // For a table with an INTEGER PRIMARY KEY, the row id returned by the insert is the _id
        // value, so it is stored as the key directly.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Foot entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Foot entity) {
        // False before the first insert; greenDAO's save uses this to choose between insert and
        // update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
