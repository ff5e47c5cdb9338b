package com.pridanor.together.dao.helper;

import android.content.Context;
import android.database.Cursor;

import com.pridanor.together.dao.DaoMaster;
import com.pridanor.together.dao.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.List;

/**
 * The app's one database. Rows are read fresh on every query (no identity scope), so an entity a
 * screen changes in memory is not handed to the next query.
 */
public class DBHelper {

    private static final String DB_NAME = "together.db";

    private static DBHelper instance;

    private DaoMaster.DevOpenHelper openHelper;

    private DaoSession daoSession;

    private DBHelper(Context context) {
        openHelper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        daoSession = new DaoMaster(openHelper.getWritableDb()).newSession(IdentityScopeType.None);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new DBHelper(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Closes the database on sign-out; the next getInstance opens it again.
     */
    public static synchronized void clearfix() {
        if (instance != null) {
            instance.openHelper.close();
            instance = null;
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public Database getDatabase() {
        return daoSession.getDatabase();
    }

    public <T> void insertOrReplaceInTx(List<T> rows, Class<T> entityClass) {
        dao(entityClass).insertOrReplaceInTx(rows);
    }

    /**
     * The first row of the raw query (where clause and its arguments), or null.
     */
    public <T> T first(Class<T> entityClass, String where, Object... args) {
        List<T> rows = dao(entityClass).queryRawCreate(where + " LIMIT 1", args).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The single number a query such as "SELECT max(time) ..." gives; 0 when it gives none or NULL.
     */
    public long queryByOneResult(String sql, Object... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = String.valueOf(args[i]);
        }
        Cursor cursor = getDatabase().rawQuery(sql, params);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> AbstractDao<T, ?> dao(Class<T> entityClass) {
        return (AbstractDao<T, ?>) daoSession.getDao(entityClass);
    }
}
