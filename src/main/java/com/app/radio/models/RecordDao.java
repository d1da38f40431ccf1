/*
 * Maps Record objects to a twelve-column SQLite table. Properties gives every field an index that
 * bindValues uses as statement parameter (index plus one) and readEntity uses as cursor column
 * (offset plus index), in the same order createTable declares the columns, so adding or moving a
 * field means changing all three. Only tunneling is converted: Boolean to 0 or 1 on write, a
 * nonzero test on read. updateKeyAfterInsert writes the new row id back so the object counts as
 * saved.
 */
package com.app.radio.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

// DAO for table "RECORD", in greenDAO 3's generated style.
public class RecordDao extends AbstractDao<Record, Long> {

    public static final String TABLENAME = "RECORD";

    public static class Properties {
        /**
         * The first argument is the shared column index; Id alone is the primary key, stored in
         * _id, and Tunneling is declared Boolean though its column is INTEGER.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property Duration = new Property(3, Long.class, "duration", false, "DURATION");
        public final static Property Date = new Property(4, String.class, "date", false, "DATE");
        public final static Property Tunneling = new Property(5, Boolean.class, "tunneling", false, "TUNNELING");
        public final static Property StreamType = new Property(6, Integer.class, "streamType", false, "STREAM_TYPE");
        public final static Property SampleRateInHz = new Property(7, Integer.class, "sampleRateInHz", false, "SAMPLE_RATE_IN_HZ");
        public final static Property ChannelConfig = new Property(8, Integer.class, "channelConfig", false, "CHANNEL_CONFIG");
        public final static Property OutputEncoding = new Property(9, Integer.class, "outputEncoding", false, "OUTPUT_ENCODING");
        public final static Property BufferSize = new Property(10, Integer.class, "bufferSize", false, "BUFFER_SIZE");
        public final static Property AudioSessionId = new Property(11, Integer.class, "audioSessionId", false, "AUDIO_SESSION_ID");
    }

    public RecordDao(DaoConfig config) {
        super(config);
    }

    public RecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // True adds IF NOT EXISTS so an existing table is left alone; false makes execSQL throw
        // when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so it is SQLite's row id: inserting NULL there gives the
        // next free id.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"FILE_PATH\" TEXT," + // 2: filePath
                "\"DURATION\" INTEGER," + // 3: duration
                "\"DATE\" TEXT," + // 4: date
                "\"TUNNELING\" INTEGER," + // 5: tunneling
                "\"STREAM_TYPE\" INTEGER," + // 6: streamType
                "\"SAMPLE_RATE_IN_HZ\" INTEGER," + // 7: sampleRateInHz
                "\"CHANNEL_CONFIG\" INTEGER," + // 8: channelConfig
                "\"OUTPUT_ENCODING\" INTEGER," + // 9: outputEncoding
                "\"BUFFER_SIZE\" INTEGER," + // 10: bufferSize
                "\"AUDIO_SESSION_ID\" INTEGER);"); // 11: audioSessionId
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Record entity) {
        // The statement is reused between entities; clearing first means each null field below
        // binds as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based, one more than the property index; for an unsaved record, id
            // is null, parameter 1 stays NULL and SQLite assigns the row id.
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(4, duration);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(5, date);
        }

        Boolean tunneling = entity.getTunneling();
        if (tunneling != null) {
            // Booleans become 1L or 0L; for tunneling true the TUNNELING column gets 1, and a null
            // tunneling leaves it NULL.
            stmt.bindLong(6, tunneling ? 1L: 0L);
        }

        Integer streamType = entity.getStreamType();
        if (streamType != null) {
            // Integer fields are widened to long here, since SQLite binds integers as 64-bit
            // values.
            stmt.bindLong(7, streamType);
        }

        Integer sampleRateInHz = entity.getSampleRateInHz();
        if (sampleRateInHz != null) {
            stmt.bindLong(8, sampleRateInHz);
        }

        Integer channelConfig = entity.getChannelConfig();
        if (channelConfig != null) {
            stmt.bindLong(9, channelConfig);
        }

        Integer outputEncoding = entity.getOutputEncoding();
        if (outputEncoding != null) {
            stmt.bindLong(10, outputEncoding);
        }

        Integer bufferSize = entity.getBufferSize();
        if (bufferSize != null) {
            stmt.bindLong(11, bufferSize);
        }

        Integer audioSessionId = entity.getAudioSessionId();
        if (audioSessionId != null) {
            stmt.bindLong(12, audioSessionId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Record entity) {
        // Same bindings as the DatabaseStatement overload, for callers with a platform
        // SQLiteStatement; keep both in step when columns change.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(4, duration);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(5, date);
        }

        Boolean tunneling = entity.getTunneling();
        if (tunneling != null) {
            stmt.bindLong(6, tunneling ? 1L: 0L);
        }

        Integer streamType = entity.getStreamType();
        if (streamType != null) {
            stmt.bindLong(7, streamType);
        }

        Integer sampleRateInHz = entity.getSampleRateInHz();
        if (sampleRateInHz != null) {
            stmt.bindLong(8, sampleRateInHz);
        }

        Integer channelConfig = entity.getChannelConfig();
        if (channelConfig != null) {
            stmt.bindLong(9, channelConfig);
        }

        Integer outputEncoding = entity.getOutputEncoding();
        if (outputEncoding != null) {
            stmt.bindLong(10, outputEncoding);
        }

        Integer bufferSize = entity.getBufferSize();
        if (bufferSize != null) {
            stmt.bindLong(11, bufferSize);
        }

        Integer audioSessionId = entity.getAudioSessionId();
        if (audioSessionId != null) {
            stmt.bindLong(12, audioSessionId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity starts, so rows from joined queries can be
        // read; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Record readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because getLong, getInt and getShort return
        // primitives that cannot hold null; with offset 0, tunneling comes from column 5 and
        // audioSessionId from column 11. Tunneling is true for any nonzero value, so a stored 1 or
        // 2 gives true and 0 gives false.
        Record entity = new Record( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // duration
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // date
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // tunneling
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // streamType
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sampleRateInHz
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // channelConfig
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // outputEncoding
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // bufferSize
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // audioSessionId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Record entity, int offset) {
        // Overwrites every field of an existing object from the same columns as the other
        // readEntity, so callers keep their reference; a NULL column sets the field to null rather
        // than leaving it unchanged.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDuration(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Same nonzero test as readEntity above: 0 gives false, any other stored number gives
        // true.
        entity.setTunneling(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setStreamType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSampleRateInHz(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setChannelConfig(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setOutputEncoding(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setBufferSize(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setAudioSessionId(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(Record entity, long rowId) {
        // rowId is what SQLite assigned on insert; setting it makes hasKey true, so a later save
        // of the same object updates the row instead of inserting a copy.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Record entity) {
        // Returns null for a null entity, whereas hasKey would throw a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Record entity) {
        // True once an id is set, either by the caller or after insert through
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class the entity has setters, so it may change existing objects, as the
        // three-argument readEntity does.
        return true;
    }

}
