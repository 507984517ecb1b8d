/*
 * Maps SurvivalRecordModel entities to the SURVIVAL_RECORD_MODEL table for greenDAO. Static
 * methods create or drop the table. The pair of bindValues methods writes dbId, type and timestamp
 * into statements in column order. The read methods rebuild entities from cursor columns starting
 * at a given offset. The auto-increment _id column is the key, and after an insert the generated
 * row id is written back into the entity's dbId.
 */
package com.ixrelin.daemonlib.survival.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SURVIVAL_RECORD_MODEL".
*/
public class SurvivalRecordModelDao extends AbstractDao<SurvivalRecordModel, Long> {

    public static final String TABLENAME = "SURVIVAL_RECORD_MODEL";

    /**
     * Properties of entity SurvivalRecordModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match both the column order in createTable and the cursor offsets
         * used by the read methods.
         */
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
    }


    public SurvivalRecordModelDao(DaoConfig config) {
        super(config);
    }
    
    public SurvivalRecordModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIMESTAMP is NOT NULL, which is why readEntity reads it without a null check; TYPE may
        // hold null.
        db.execSQL("CREATE TABLE " + constraint + "\"SURVIVAL_RECORD_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dbId
                "\"TYPE\" TEXT," + // 1: type
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 2: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SURVIVAL_RECORD_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SurvivalRecordModel entity) {
        // Clearing first matters because statements are reused: a null dbId or type must leave its
        // slot unbound rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long dbId = entity.getDbId();
        if (dbId != null) {
            // An unbound id slot inserts NULL, so SQLite assigns the next AUTOINCREMENT row id.
            stmt.bindLong(1, dbId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
        stmt.bindLong(3, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SurvivalRecordModel entity) {
        // Same binding as the DatabaseStatement overload above, here for the raw Android statement
        // type; the two must stay in step.
        stmt.clearBindings();
 
        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
        stmt.bindLong(3, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start anywhere in a wider cursor; column offset +
        // 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SurvivalRecordModel readEntity(Cursor cursor, int offset) {
        SurvivalRecordModel entity = new SurvivalRecordModel();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SurvivalRecordModel entity, int offset) {
        // Offsets follow the Properties ordinals: +0 is the id, +1 the type and +2 the timestamp.
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SurvivalRecordModel entity, long rowId) {
        // Writes the database-assigned row id back so the entity can later be updated or deleted
        // by key.
        entity.setDbId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SurvivalRecordModel entity) {
        if(entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SurvivalRecordModel entity) {
        // An entity whose dbId is still null counts as keyless, as it is before its first insert.
        return entity.getDbId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
