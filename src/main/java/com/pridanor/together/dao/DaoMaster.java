/*
 * Ties the six DAOs to one database at schema version 1. The static helpers create or drop every
 * table, and the constructor registers each DAO class so its config lands in daoConfigMap, which
 * newSession hands to each DaoSession. The open helpers create the tables on a fresh database, and
 * DevOpenHelper rebuilds them when the stored version is older than SCHEMA_VERSION.
 */
package com.pridanor.together.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs. Written by hand in the shape greenDAO's
 * generator gives.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes DatabaseOpenHelper call onUpgrade on existing databases; with
     * DevOpenHelper that deletes every stored row.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MsgDao.createTable(db, ifNotExists);
        SysMsgDao.createTable(db, ifNotExists);
        FootDao.createTable(db, ifNotExists);
        DateListDao.createTable(db, ifNotExists);
        PowerDao.createTable(db, ifNotExists);
        CommunicationDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        MsgDao.dropTable(db, ifExists);
        SysMsgDao.dropTable(db, ifExists);
        FootDao.dropTable(db, ifExists);
        DateListDao.dropTable(db, ifExists);
        PowerDao.dropTable(db, ifExists);
        CommunicationDao.dropTable(db, ifExists);
    }

    /**
     * Every DAO class must be registered here before newSession is called, since DaoSession looks
     * up each config in daoConfigMap by class.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MsgDao.class);
        registerDaoClass(SysMsgDao.class);
        registerDaoClass(FootDao.class);
        registerDaoClass(DateListDao.class);
        registerDaoClass(PowerDao.class);
        registerDaoClass(CommunicationDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key within that session, so two loads of one key
        // return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        /**
         * Subclasses still have to supply onUpgrade.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only when the database is new.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table missing from the old schema does not stop the
            // rebuild; all stored data is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
