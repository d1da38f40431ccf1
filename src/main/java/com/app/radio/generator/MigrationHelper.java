package com.app.radio.generator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Re-creates DAO tables on a schema upgrade, keeping the data of the columns old and new tables share.
public class MigrationHelper {

    @SafeVarargs
    public static void migrate(SQLiteDatabase sqliteDb, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database db = new StandardDatabase(sqliteDb);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = "\"" + config.tablename + "\"";
            String temp = "\"" + config.tablename + "_TEMP\"";
            List<String> oldColumns = columns(db, config.tablename);
            if (!oldColumns.isEmpty()) {
                // Clears a temp table left by an interrupted earlier run, which would make the
                // CREATE fail.
                db.execSQL("DROP TABLE IF EXISTS " + temp);
                db.execSQL("CREATE TABLE " + temp + " AS SELECT * FROM " + table);
            }
            invoke(daoClass, "dropTable", db, true);
            // No IF NOT EXISTS is needed, because the table was just dropped.
            invoke(daoClass, "createTable", db, false);
            if (!oldColumns.isEmpty()) {
                List<String> common = new ArrayList<>();
                // If the old table had (_id, NAME, X) and the DAO has (_id, NAME, DESC), only
                // "_id" and "NAME" are copied, and DESC gets no value from the copy.
                for (String column : Arrays.asList(config.allColumns)) {
                    if (oldColumns.contains(column)) {
                        common.add("\"" + column + "\"");
                    }
                }
                // With no shared columns, no rows are carried over and the temp table is simply
                // dropped.
                if (!common.isEmpty()) {
                    String list = TextUtils.join(",", common);
                    db.execSQL("INSERT INTO " + table + " (" + list + ") SELECT " + list + " FROM " + temp);
                }
                db.execSQL("DROP TABLE " + temp);
            }
        }
    }

    private static List<String> columns(Database db, String table) {
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            int name = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(name));
            }
        }
        return columns;
    }

    private static void invoke(Class<? extends AbstractDao<?, ?>> daoClass, String method, Database db, boolean flag) {
        try {
            // Finds a public (Database, boolean) method; invoke(null, …) works because dropTable
            // and createTable are static. Lookup or call failures become a DaoException.
            daoClass.getMethod(method, Database.class, boolean.class).invoke(null, db, flag);
        } catch (ReflectiveOperationException e) {
            throw new DaoException("Could not call " + daoClass.getSimpleName() + "." + method, e);
        }
    }
}
