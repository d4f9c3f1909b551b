/*
 * Stores sign-in records in a local SQLite database through FinalDb and keeps only the three most
 * recent by time. A shared instance opens the database lazily: every public operation first calls
 * initSignInfoDB, which creates the handle once and reuses it. Records written through add go to
 * addOrUpdate, and on success every row past the newest three is deleted. When an older schema
 * version is opened, the inner listener adds the missing columns and backfills accountview using
 * the raw SQLiteDatabase it is given.
 */
package com.dh.platform.channel.esoul.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

public class DHSigninDBHelper {

    public static final String DB_NAME = "dhsignin.db";
    /**
     * Schema version handed to FinalDb; when it is above the stored version, onUpgrade receives
     * the old number, so a new schema step needs a matching case in the switch there.
     */
    public static final int VERSION = 3;

    /**
     * Built by getInstance from the first context passed; later calls return this same object and
     * ignore their context argument.
     */
    private static DHSigninDBHelper helper;

    /**
     * Stays null until the first call to initSignInfoDB, then is reused for the helper's whole
     * life.
     */
    private FinalDb db;

    private Context mContext;

    private DHSigninDbUpdateListener dbUpdateListener = new DHSigninDbUpdateListener();

    public DHSigninDBHelper(Context context) {
        mContext = context;
    }

    public static DHSigninDBHelper getInstance(Context context) {
        if (helper == null) {
            helper = new DHSigninDBHelper(context);
        }
        return helper;
    }

    /**
     * Only the first call builds the handle, so that call's context fixes the database for later
     * calls. The debug flag comes from the "dh_log" boolean in the framework config.
     */
    public FinalDb initSignInfoDB(Context context) {
        if (db == null) {
            FinalDb.DaoConfig daoConfig = new FinalDb.DaoConfig();

            daoConfig.setContext(context);
            daoConfig.setDbName(DB_NAME);
            daoConfig.setDbVersion(VERSION);
            daoConfig.setDbUpdateListener(dbUpdateListener);
            boolean isDebug = DHFramework.getInstance().getConf(context).DATA
                    .getBoolean("dh_log");
            daoConfig.setDebug(isDebug);

            db = FinalDb.create(daoConfig);
            db.checkTableExist(DHSigninInfo.class);
        }
        return db;
    }

    /**
     * Backfills accountview. Rows that already have one are skipped, rows whose uname starts with
     * "guest@" are deleted, and the rest get their uname copied in. For example, null-accountview
     * rows "guest@x" and "alice" end with the first removed and the second holding accountview
     * "alice".
     */
    private void updateAccountView(SQLiteDatabase db) {
        Log.d("update accountview");
        List<DHSigninInfo> allList = this.findAll(db);
        Log.d(allList.toString());
        for (int i = 0; i < allList.size(); i++) {
            DHSigninInfo data = allList.get(i);
            String accountview = data.getAccountview();
            if (!DHTextUtils.isEmpty(accountview)) {
                continue;
            }
            // 游客账号直接删除
            if (data.getUname().startsWith("guest@")) {
                delAccount(db, data.getUid());
                continue;
            }

            // 用用户名填充accountview
            updateAccount(db, data.getUid(), data.getUname());
        }
    }

    /**
     * Updates matching rows directly on the raw database handle. Errors are logged and swallowed,
     * so one failing row does not stop the backfill loop.
     */
    private void updateAccount(SQLiteDatabase db, String uid, String accountview) {
        try {
            String whereClause = "uid = ?";
            // The "" + uid concatenation turns a null uid into the string "null" instead of
            // passing a null bind argument.
            String[] whereArgs = {
                    "" + uid
            };

            ContentValues params = new ContentValues();

            params.put("accountview", accountview);
            db.update("DHSigninInfo", params, whereClause, whereArgs);
        } catch (Exception e) {
            new DHException(e).log();
        }
    }

    /**
     * count stays 0 if the delete throws, so the log line still records the attempt.
     */
    private void delAccount(SQLiteDatabase db, String uid) {
        int count = 0;
        try {
            String whereClause = "uid = ?";
            String[] whereArgs = {
                    "" + uid
            };

            count = db.delete("DHSigninInfo", whereClause, whereArgs);
        } catch (Exception e) {
            new DHException(e).log();
        }
        Log.d("del signin complete, rows:" + count + ", where uid = " + uid);
    }

    /**
     * Returns true at once if the TableInfo is already marked as checked. Otherwise it counts
     * sqlite_master tables with that name and caches a positive result in the TableInfo. Any
     * exception is logged and treated as a missing table.
     */
    private boolean tableIsExist(SQLiteDatabase db, TableInfo table) {
        if (table.isCheckDatabese()) {
            return true;
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
                    + table.getTableName() + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    table.setCheckDatabese(true);
                    return true;
                }
            }
        } catch (Exception e) {
            new DHException(e).log();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Reads only uid, uname and accountview from every row. On an exception it returns whatever
     * rows were read before the failure, possibly none.
     */
    private List<DHSigninInfo> findAll(SQLiteDatabase db) {
        List<DHSigninInfo> list = new ArrayList<DHSigninInfo>();
        Cursor cursor = null;
        try {
            cursor = db.query("DHSigninInfo", new String[] {
                    "uid", "uname", "accountview"
            }, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                DHSigninInfo data = new DHSigninInfo();
                data.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                data.setUname(cursor.getString(cursor.getColumnIndex("uname")));
                data.setAccountview(cursor.getString(cursor
                        .getColumnIndex("accountview")));
                list.add(data);
            }
        } catch (Exception e) {
            new DHException(e).log();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * An oldVersion of 3 or more matches no case, so nothing changes. If the table is not found,
     * no columns are altered at all.
     */
    private class DHSigninDbUpdateListener implements FinalDb.DbUpdateListener {

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("oldVersion:" + oldVersion + ", newVersion:" + newVersion);
            // Only runs when the table already exists. Each step from oldVersion on is applied,
            // so version 1 gets accountview and then region.
            if (tableIsExist(db, TableInfo.get(DHSigninInfo.class))) {
                switch (oldVersion) {
                    case 1:
                        try {
                            // If this ALTER throws, for example because the column already exists,
                            // the backfill in the same try is skipped. The case 2 step still runs.
                            db.execSQL("alter table DHSigninInfo add column accountview varchar(100)");
                            Log.d("add accountview");
                            updateAccountView(db);
                        } catch (SQLException e) {
                            new DHException(e).log();
                        }
                    case 2:
                        try {
                            db.execSQL("alter table DHSigninInfo add column region varchar(100)");
                            Log.d("add region");
                        } catch (SQLException e) {
                            new DHException(e).log();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 添加登录信息（只保留最近三条，多余的删除）
     * 
     * @param context
     * @param signInfo
     */
    public boolean add(Context context, DHSigninInfo signInfo) {
        if (context != null && signInfo != null) {
            FinalDb db = initSignInfoDB(context);
            boolean result = db.addOrUpdate(signInfo);
            if (result) {
                deleteLimit3ToEnd(context);
            }
            return result;
        } else {
            Log.e("userinfo is null or Context is null");
        }
        return false;
    }

    public boolean add(Context context, String uid, String uname, String token,
            String accountview, String region) {
        DHSigninInfo info = new DHSigninInfo();
        info.setUid(uid);
        info.setUname(uname);
        info.setAccountview(accountview);
        info.setToken(token);
        info.setRegion(region);
        // find and the pruning query both order by this time, so the record added last ranks
        // first.
        info.setTime(System.currentTimeMillis());
        Log.d("add sign info: " + info.toString());
        return add(context, info);
    }

    /**
     * 根据输入的uid信息查询记录
     * 
     * @param context
     * @param uid
     * @return
     */
    public DHSigninInfo findUserById(Context context, String uid) {
        if (context != null) {
            FinalDb db = initSignInfoDB(context);
            // Looks the record up by uid as its id. Returns null when the context is null.
            return db.findById(uid, DHSigninInfo.class);
        } else {
            Log.e("Context is null");
        }
        return null;
    }

    public List<DHSigninInfo> find(Context context) {
        if (context != null) {
            FinalDb db = initSignInfoDB(context);
            // Returns the newest records first, at most three. Returns null when the context is
            // null.
            return db.findAll(DHSigninInfo.class, "time DESC LIMIT 3");
        } else {
            Log.e("Context is null");
        }
        return null;
    }

    /**
     * 保留最近三条，其余删除
     * 
     * @param context
     */
    private void deleteLimit3ToEnd(Context context) {
        if (context != null) {
            FinalDb db = initSignInfoDB(context);
            List<DHSigninInfo> allList = db.findAll(DHSigninInfo.class,
                    "time DESC LIMIT 3,-1");
            if (allList != null && allList.size() > 0) {
                for (DHSigninInfo userInfo : allList) {
                    delete(context, userInfo.getUid());
                }
            }
        } else {
            Log.e("Context is null");
        }
    }

    /**
     * 根据输入的uid信息删除记录
     * 
     * @param context
     * @param uid
     * @return
     */
    public boolean delete(Context context, String uid) {
        if (context != null && !DHTextUtils.isEmpty(uid)) {
            FinalDb db = initSignInfoDB(context);
            db.deleteById(DHSigninInfo.class, uid);
            return true;
        } else {
            Log.e("Context is null or uid is null");
        }
        return false;
    }

    /**
     * Removes every stored sign-in record. true only means the call was made with a context.
     */
    public boolean deleteAll(Context context) {
        if (context != null) {
            FinalDb db = initSignInfoDB(context);
            db.deleteAll(DHSigninInfo.class);
            return true;
        } else {
            Log.e("Context is null");
        }
        return false;
    }
}
