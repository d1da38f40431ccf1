/*
 * Maps PodcastCategory objects to rows of a seven-column SQLite table. Properties gives each field
 * an index that bindValues turns into a statement parameter (index plus one) and readEntity into a
 * cursor column (offset plus index); createTable declares the columns in that same order, so the
 * three must change together. After an insert, updateKeyAfterInsert copies the new row id back
 * onto the object.
 */
package com.app.radio.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

// DAO for table "PODCAST_CATEGORY", in greenDAO 3's generated style.
public class PodcastCategoryDao extends AbstractDao<PodcastCategory, Long> {

    public static final String TABLENAME = "PODCAST_CATEGORY";

    public static class Properties {
        /**
         * The first number is the column index shared by cursor reads and statement binds; only Id
         * is the primary key, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property ParentId = new Property(5, Long.class, "parentId", false, "PARENT_ID");
        public final static Property Priroity = new Property(6, Integer.class, "priroity", false, "PRIROITY");
    }

    public PodcastCategoryDao(DaoConfig config) {
        super(config);
    }

    public PodcastCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement leaves an existing table alone; with false, execSQL
        // throws if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so it aliases SQLite's row id and a NULL inserted there gets
        // the next free row id.
        db.execSQL("CREATE TABLE " + constraint + "\"PODCAST_CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"IMAGE_URL\" TEXT," + // 2: imageUrl
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"TYPE\" INTEGER," + // 4: type
                "\"PARENT_ID\" INTEGER," + // 5: parentId
                "\"PRIROITY\" INTEGER);"); // 6: priroity
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PODCAST_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PodcastCategory entity) {
        // Statements are reused across entities, so clearing first makes every null field below
        // bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based, so each one is the property index plus one; for a new
            // category with id null, parameter 1 stays NULL and SQLite assigns the row id.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(6, parentId);
        }

        Integer priroity = entity.getPriroity();
        if (priroity != null) {
            stmt.bindLong(7, priroity);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PodcastCategory entity) {
        // Same binding as the DatabaseStatement overload, for callers holding a platform
        // SQLiteStatement; both must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(6, parentId);
        }

        Integer priroity = entity.getPriroity();
        if (priroity != null) {
            stmt.bindLong(7, priroity);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which lets rows from joined
        // queries be read; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PodcastCategory readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong and getInt return primitives
        // that cannot hold null; with offset 3, name is read from column 4.
        PodcastCategory entity = new PodcastCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // parentId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // priroity
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PodcastCategory entity, int offset) {
        // Refills an existing object in place, column for column as the constructor-based
        // overload, so the caller's reference stays valid; a NULL column sets the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setParentId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setPriroity(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(PodcastCategory entity, long rowId) {
        // rowId is the value SQLite assigned; storing it makes hasKey true, so saving the same
        // object again updates the row rather than inserting another.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PodcastCategory entity) {
        // Null-safe, unlike hasKey, which throws a NullPointerException for a null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PodcastCategory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class the entity has setters, so it may change existing objects, as the
        // three-argument readEntity does.
        return true;
    }

}
