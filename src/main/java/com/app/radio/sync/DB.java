/*
 * Keeps one DaoSession for the whole app, opened on a writable database through UpgradeHelper.
 * getDaoSession returns null until initialize has run. Calling initialize again with the same
 * application context does nothing. With another context, the old helper is closed and a new
 * session replaces the old one.
 */
package com.app.radio.sync;

import android.content.Context;

import com.app.radio.generator.UpgradeHelper;
import com.app.radio.models.DaoMaster;
import com.app.radio.models.DaoSession;

// App-wide holder of the one greenDAO session on the "radioapp" database.
public class DB {

    private static final DB instance = new DB();

    private UpgradeHelper helper;
    /**
     * Volatile so that getDaoSession, which is not synchronized, sees a session set by initialize
     * on another thread.
     */
    private volatile DaoSession daoSession;

    public static DB sharedInsance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        if (helper != null && helper.context == appContext) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        helper = new UpgradeHelper(appContext, "radioapp");
        helper.context = appContext;
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
