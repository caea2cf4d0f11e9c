/*
 * Opens a per-user xUtils database named after the user ID, at version 1 with transactions allowed
 * and debug output on, and makes sure the PushMessage and ActivityMessage tables exist. getInstens
 * keeps one helper for the whole process.
 */
package com.lorvaren.xuanr_preschooledu_leader.db;

import android.content.Context;

import com.lorvaren.xuanr_preschooledu_leader.entities.ActivityMessage;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DbUtilsHelper {
    private static DbUtilsHelper mDbUtilsHelper = null;
    private Context context;
    public DbUtils db;

    public DbUtilsHelper(Context context, String userid) {
        this.context = context;
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        config.setDbName(userid);
        config.setDbVersion(1);
        db = DbUtils.create(config);
        db.configAllowTransaction(true);
        db.configDebug(true);
        // Each table is created in its own try, so a failure on PushMessage still lets
        // ActivityMessage be created.
        try {
            db.createTableIfNotExist(PushMessage.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            db.createTableIfNotExist(ActivityMessage.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static DbUtilsHelper getInstens(Context context, String userid, boolean flag) {
        // flag true forces a new helper for the given userid; with false an existing helper is
        // returned even if userid differs, e.g. after user A, a call for user B still gets A's
        // database.
        if (mDbUtilsHelper == null || flag) {
            mDbUtilsHelper = new DbUtilsHelper(context, userid);
        }
        return mDbUtilsHelper;
    }
}
