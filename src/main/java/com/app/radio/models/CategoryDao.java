/*
 * Maps Category objects to the CATEGORY table for greenDAO's AbstractDao. Each Properties entry
 * fixes a field's ordinal (0–14) and column name. That ordinal is the column's place in
 * createTable, its 1-based bind index minus one in bindValues, and its cursor offset in
 * readEntity, so all four must change together. Null fields are left unbound and stored as NULL,
 * and NULL columns read back as null. Booleans are stored as 0/1.
 */
package com.app.radio.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

// DAO for table "CATEGORY", in greenDAO 3's generated style.
public class CategoryDao extends AbstractDao<Category, Long> {

    /**
     * The table name used by dropTable and createTable.
     */
    public static final String TABLENAME = "CATEGORY";

    /**
     * The first Property argument is the ordinal, which must match the column's position in
     * createTable.
     */
    public static class Properties {
        /**
         * The id maps to "_id", declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Identifier = new Property(1, String.class, "identifier", false, "IDENTIFIER");
        public final static Property ImageName = new Property(2, Long.class, "imageName", false, "IMAGE_NAME");
        public final static Property IsDefault = new Property(3, Integer.class, "isDefault", false, "IS_DEFAULT");
        public final static Property IsOpen = new Property(4, Integer.class, "isOpen", false, "IS_OPEN");
        public final static Property IsFavorite = new Property(5, Integer.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Priority = new Property(7, Integer.class, "priority", false, "PRIORITY");
        public final static Property IsRated = new Property(8, Integer.class, "isRated", false, "IS_RATED");
        public final static Property Buyfromrate = new Property(9, Integer.class, "buyfromrate", false, "BUYFROMRATE");
        /**
         * A Boolean stored in an INTEGER column as 1 or 0.
         */
        public final static Property IsWorld = new Property(10, Boolean.class, "isWorld", false, "IS_WORLD");
        /**
         * The Java property name is "Type" with a capital letter; its column is TYPE.
         */
        public final static Property Type = new Property(11, Integer.class, "Type", false, "TYPE");
        public final static Property MetaType = new Property(12, Integer.class, "metaType", false, "META_TYPE");
        public final static Property ParentId = new Property(13, Long.class, "parentId", false, "PARENT_ID");
        public final static Property Desc = new Property(14, String.class, "desc", false, "DESC");
    }

    public CategoryDao(DaoConfig config) {
        super(config);
    }

    /**
     * The variant with a session, used when the DAO belongs to a DaoSession.
     */
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS; MigrationHelper
        // passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here is the ordinal order of Properties.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IDENTIFIER\" TEXT," + // 1: identifier
                "\"IMAGE_NAME\" INTEGER," + // 2: imageName
                "\"IS_DEFAULT\" INTEGER," + // 3: isDefault
                "\"IS_OPEN\" INTEGER," + // 4: isOpen
                "\"IS_FAVORITE\" INTEGER," + // 5: isFavorite
                "\"NAME\" TEXT," + // 6: name
                "\"PRIORITY\" INTEGER," + // 7: priority
                "\"IS_RATED\" INTEGER," + // 8: isRated
                "\"BUYFROMRATE\" INTEGER," + // 9: buyfromrate
                "\"IS_WORLD\" INTEGER," + // 10: isWorld
                "\"TYPE\" INTEGER," + // 11: Type
                "\"META_TYPE\" INTEGER," + // 12: metaType
                "\"PARENT_ID\" INTEGER," + // 13: parentId
                "\"DESC\" TEXT);"); // 14: desc
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error; MigrationHelper passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Clears earlier bindings so a reused statement cannot keep a previous entity's value for
        // a field that is null now.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns a rowid on insert, which
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(2, identifier);
        }

        Long imageName = entity.getImageName();
        if (imageName != null) {
            stmt.bindLong(3, imageName);
        }

        Integer isDefault = entity.getIsDefault();
        if (isDefault != null) {
            stmt.bindLong(4, isDefault);
        }

        Integer isOpen = entity.getIsOpen();
        if (isOpen != null) {
            stmt.bindLong(5, isOpen);
        }

        Integer isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(6, isFavorite);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(8, priority);
        }

        Integer isRated = entity.getIsRated();
        if (isRated != null) {
            stmt.bindLong(9, isRated);
        }

        Integer buyfromrate = entity.getBuyfromrate();
        if (buyfromrate != null) {
            stmt.bindLong(10, buyfromrate);
        }

        Boolean isWorld = entity.getIsWorld();
        if (isWorld != null) {
            // true binds 1 and false binds 0.
            stmt.bindLong(11, isWorld ? 1L: 0L);
        }

        Integer Type = entity.getType();
        if (Type != null) {
            stmt.bindLong(12, Type);
        }

        Integer metaType = entity.getMetaType();
        if (metaType != null) {
            stmt.bindLong(13, metaType);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(14, parentId);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(15, desc);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(2, identifier);
        }

        Long imageName = entity.getImageName();
        if (imageName != null) {
            stmt.bindLong(3, imageName);
        }

        Integer isDefault = entity.getIsDefault();
        if (isDefault != null) {
            stmt.bindLong(4, isDefault);
        }

        Integer isOpen = entity.getIsOpen();
        if (isOpen != null) {
            stmt.bindLong(5, isOpen);
        }

        Integer isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(6, isFavorite);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(8, priority);
        }

        Integer isRated = entity.getIsRated();
        if (isRated != null) {
            stmt.bindLong(9, isRated);
        }

        Integer buyfromrate = entity.getBuyfromrate();
        if (buyfromrate != null) {
            stmt.bindLong(10, buyfromrate);
        }

        Boolean isWorld = entity.getIsWorld();
        if (isWorld != null) {
            stmt.bindLong(11, isWorld ? 1L: 0L);
        }

        Integer Type = entity.getType();
        if (Type != null) {
            stmt.bindLong(12, Type);
        }

        Integer metaType = entity.getMetaType();
        if (metaType != null) {
            stmt.bindLong(13, metaType);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(14, parentId);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(15, desc);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets Category's columns start partway into a wider row, such as a join; the key
        // is its first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // The argument order must match Category's constructor, which follows the column order.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // identifier
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // imageName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // isDefault
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // isOpen
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // isFavorite
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // priority
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // isRated
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // buyfromrate
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isWorld
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // Type
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // metaType
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // parentId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // desc
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Refills an existing instance in place, with the same null rules as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageName(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setIsDefault(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIsOpen(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsFavorite(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPriority(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsRated(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setBuyfromrate(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIsWorld(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMetaType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setParentId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setDesc(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // The rowid SQLite assigned becomes the entity's id; an insert with a null id into a table
        // whose largest rowid is 7 usually gets 8.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Category entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Category entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that Category instances may be written to, as updateKeyAfterInsert and the
        // three-argument readEntity do.
        return true;
    }

}
