/*
 * Maps Channel objects to the CHANNEL table for greenDAO's AbstractDao. Each Properties ordinal
 * (0–9) is a column's position in createTable, its bind index minus one in bindValues, and its
 * cursor offset in readEntity, so these must change together. Null fields stay unbound and become
 * NULL, and NULL columns read back as null. isPodcast is stored as 0/1, and any non-zero value
 * reads back as true.
 */
package com.app.radio.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

// DAO for table "CHANNEL", in greenDAO 3's generated style.
public class ChannelDao extends AbstractDao<Channel, Long> {

    /**
     * The table name used by dropTable and createTable.
     */
    public static final String TABLENAME = "CHANNEL";

    /**
     * Each entry's first argument is its ordinal, matching the column order of createTable.
     */
    public static class Properties {
        /**
         * The id maps to "_id", an INTEGER PRIMARY KEY and so SQLite's rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Cat_id = new Property(2, Long.class, "cat_id", false, "CAT_ID");
        public final static Property UrlAddress = new Property(3, String.class, "urlAddress", false, "URL_ADDRESS");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property Imagename = new Property(5, String.class, "imagename", false, "IMAGENAME");
        public final static Property IsFavorite = new Property(6, Integer.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property PlayerNumber = new Property(7, Integer.class, "playerNumber", false, "PLAYER_NUMBER");
        public final static Property Priority = new Property(8, Integer.class, "priority", false, "PRIORITY");
        /**
         * A Boolean kept in an INTEGER column.
         */
        public final static Property IsPodcast = new Property(9, Boolean.class, "isPodcast", false, "IS_PODCAST");
    }

    public ChannelDao(DaoConfig config) {
        super(config);
    }

    public ChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists true adds IF NOT EXISTS; MigrationHelper calls this with false after dropping
     * the table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order matches Properties and the Channel constructor.
        db.execSQL("CREATE TABLE " + constraint + "\"CHANNEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CAT_ID\" INTEGER," + // 2: cat_id
                "\"URL_ADDRESS\" TEXT," + // 3: urlAddress
                "\"DESC\" TEXT," + // 4: desc
                "\"IMAGENAME\" TEXT," + // 5: imagename
                "\"IS_FAVORITE\" INTEGER," + // 6: isFavorite
                "\"PLAYER_NUMBER\" INTEGER," + // 7: playerNumber
                "\"PRIORITY\" INTEGER," + // 8: priority
                "\"IS_PODCAST\" INTEGER);"); // 9: isPodcast
    }

    /**
     * ifExists true makes dropping a missing table harmless, as MigrationHelper relies on.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHANNEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Channel entity) {
        // Clears old bindings so a null field cannot inherit the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound so SQLite picks the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long cat_id = entity.getCat_id();
        if (cat_id != null) {
            stmt.bindLong(3, cat_id);
        }

        String urlAddress = entity.getUrlAddress();
        if (urlAddress != null) {
            stmt.bindString(4, urlAddress);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }

        String imagename = entity.getImagename();
        if (imagename != null) {
            stmt.bindString(6, imagename);
        }

        Integer isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(7, isFavorite);
        }

        Integer playerNumber = entity.getPlayerNumber();
        if (playerNumber != null) {
            stmt.bindLong(8, playerNumber);
        }

        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(9, priority);
        }

        Boolean isPodcast = entity.getIsPodcast();
        if (isPodcast != null) {
            // Stores true as 1 and false as 0.
            stmt.bindLong(10, isPodcast ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Channel entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long cat_id = entity.getCat_id();
        if (cat_id != null) {
            stmt.bindLong(3, cat_id);
        }

        String urlAddress = entity.getUrlAddress();
        if (urlAddress != null) {
            stmt.bindString(4, urlAddress);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }

        String imagename = entity.getImagename();
        if (imagename != null) {
            stmt.bindString(6, imagename);
        }

        Integer isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(7, isFavorite);
        }

        Integer playerNumber = entity.getPlayerNumber();
        if (playerNumber != null) {
            stmt.bindLong(8, playerNumber);
        }

        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(9, priority);
        }

        Boolean isPodcast = entity.getIsPodcast();
        if (isPodcast != null) {
            stmt.bindLong(10, isPodcast ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where Channel's columns begin in the cursor row; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Channel readEntity(Cursor cursor, int offset) {
        // The arguments follow Channel's constructor order, which is the column order.
        Channel entity = new Channel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // cat_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // urlAddress
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // desc
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imagename
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // isFavorite
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // playerNumber
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // priority
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // isPodcast
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Channel entity, int offset) {
        // Overwrites every field of an existing instance from the row at offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCat_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUrlAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImagename(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsFavorite(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPlayerNumber(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setPriority(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsPodcast(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Channel entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a Channel inserted with a null id
        // holds its key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Channel entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Channel entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that Channel instances may be written to, as updateKeyAfterInsert and the
        // three-argument readEntity do.
        return true;
    }

}
