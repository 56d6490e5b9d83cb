/*
 * Opens the app's SQLite database through OrmLite, creates the tables for goods, addresses and
 * search history, and hands out one DAO per table. One shared helper is created on first request
 * and reused after that. Each DAO is created on first use and cached in a field, so repeated calls
 * return the same object. Raising the schema version makes OrmLite call onUpgrade the next time
 * the database is opened.
 */
package com.obtevo.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obtevo.app.info.address.AddressInfo;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.info.goods.HistorySearch;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "WX45";
    private static final int DATABASE_VERSION = 2;

    private static DBHelper mDbHelper;

    /**
     * Creates the helper on the first call only; later calls return that instance and ignore the
     * context they pass.
     */
    public static DBHelper getInstance(Context context) {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context);
        }
        return mDbHelper;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase,
                         ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves existing tables as they are. A failure on any table is
            // printed and not rethrown, and the tables after it are not attempted.
            TableUtils.createTableIfNotExists(connectionSource, GoodsBaseInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, AddressInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, HistorySearch.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // Runs for every oldVer and newVer pair and adds the brand_name column to the
            // GoodsInfo table.
            getDao(GoodsBaseInfo.class).executeRaw(
                    "ALTER TABLE 'GoodsInfo' ADD COLUMN brand_name TEXT;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    Dao<GoodsBaseInfo, Integer> mGoodsInfoDao;

    public Dao<GoodsBaseInfo, Integer> getGoodsInfoDao() throws SQLException {
        if (mGoodsInfoDao == null) {
            mGoodsInfoDao = getDao(GoodsBaseInfo.class);
        }
        return mGoodsInfoDao;
    }

    Dao<AddressInfo, Integer> mAddressInfoDao;

    public Dao<AddressInfo, Integer> getAddressInfoDao() throws SQLException {
        if (mAddressInfoDao == null) {
            mAddressInfoDao = getDao(AddressInfo.class);
        }
        return mAddressInfoDao;
    }

    Dao<HistorySearch, Integer> mHistorySearchDao;

    public Dao<HistorySearch, Integer> getHistorySearchInfoDao() throws SQLException {
        if (mHistorySearchDao == null) {
            mHistorySearchDao = getDao(HistorySearch.class);
        }
        return mHistorySearchDao;
    }
}
