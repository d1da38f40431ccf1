/*
 * Binds five entity DAOs to one database: the constructor registers each DAO class, newSession
 * passes the resulting config map to a DaoSession, and createAllTables and dropAllTables call each
 * DAO's static table method. OpenHelper runs createAllTables when the platform helper creates a
 * new database file.
 */
package com.app.radio.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

// Master of DAO (schema version 163), in greenDAO 3's generated style.
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to both the master and OpenHelper, so they agree; raising it sends databases stored at
     * a lower version through the platform helper's upgrade path.
     */
    public static final int SCHEMA_VERSION = 163;

    public static void createAllTables(Database db, boolean ifNotExists) {
        ChannelDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        PodcastCategoryDao.createTable(db, ifNotExists);
        SongDao.createTable(db, ifNotExists);
        RecordDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        ChannelDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        PodcastCategoryDao.dropTable(db, ifExists);
        SongDao.dropTable(db, ifExists);
        RecordDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * DaoSession reads each of these configs back out of daoConfigMap, so a DAO left unregistered
     * here makes session construction fail with a NullPointerException.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChannelDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(PodcastCategoryDao.class);
        registerDaoClass(SongDao.class);
        registerDaoClass(RecordDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False means a plain CREATE TABLE, which fits because onCreate runs only when the
            // database file is new.
            createAllTables(db, false);
        }
    }

}
