/*
 * Database open helper whose upgrade path runs MigrationHelper over the Record, Channel and Song
 * tables, in that order.
 */
package com.app.radio.generator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.radio.models.ChannelDao;
import com.app.radio.models.DaoMaster;
import com.app.radio.models.RecordDao;
import com.app.radio.models.SongDao;

public class UpgradeHelper extends DaoMaster.OpenHelper{

    public Context context;

    public UpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read: every upgrade runs the same three migrations.
        MigrationHelper.migrate(db, RecordDao.class);
        MigrationHelper.migrate(db, ChannelDao.class);
        MigrationHelper.migrate(db, SongDao.class);
    }
}
