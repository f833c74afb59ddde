/*
 * Maps TrackMark objects to rows of a three-column table: DATE, which is the primary key, MAXSEQ,
 * and ISCOMPLETE, which is stored as 0 or 1. The column order is set once in createTable. The same
 * order is used by the Property ordinals, by the 1-based positions in bindValues and by the cursor
 * offsets in readEntity, so all four must change together. The entity key is the date, both when
 * reading and when inserting.
 */
package com.brarolia.shb.ui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brarolia.shb.common.model.TrackMark;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TRACK_MARK.
 */
public class TrackMarkDao extends AbstractDynamicDao<TrackMark, Long> {

    public static String TABLENAME = "TRACK_MARK";
    
    public static int PAGESIZE = 10;

    /**
     * Properties of entity TrackMark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
    	/**
    	 * Each ordinal is the column's position in the table, and the bind index in bindValues is
    	 * that ordinal plus one. Only Date is flagged as the primary key.
    	 */
    	public final static Property Date = new Property(0, Long.class, "date", true, "DATE");
    	public final static Property MaxSeq = new Property(1, Long.class, "maxseq", false, "MAXSEQ");
        public final static Property IsComplete = new Property(2, Boolean.class, "iscomplete", false, "ISCOMPLETE");
    };
	   
    public TrackMarkDao(DaoConfig config) {
        super(config);
    }
    
    public TrackMarkDao(DaoConfig config, DynamicDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public void createTable(SQLiteDatabase db, String tableName, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + tableName + "' (" +                          //
          "'DATE' INTEGER PRIMARY KEY, " + 											   						   // 0: date 
          "'MAXSEQ' INTEGER NOT NULL, " +                                                                         // 1: maxSeq
          "'ISCOMPLETE' INTEGER NOT NULL " +                                                                         // 2: isComplete
        ");");
    }

    @Override
    public void dropTable(SQLiteDatabase db, String tableName, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + tableName + "'";
        db.execSQL(sql);
    }
    
    @Override
    protected void bindValues(SQLiteStatement stmt, TrackMark entity) {
       // Clearing the bindings first keeps values from an earlier entity out of a statement that
       // is being reused.
       stmt.clearBindings();
        
        stmt.bindLong(1, entity.getDate());
        stmt.bindLong(2, entity.getMaxSeq());
        // The boolean is stored as 1 or 0 because the column is a NOT NULL INTEGER.
        stmt.bindLong(3, entity.isComplete() ? 1 : 0);
    }

    @Override
    protected void attachEntity(TrackMark entity) {
        super.attachEntity(entity);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL DATE gives a null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);    
    }    

    /** @inheritdoc */
    @Override
    public TrackMark readEntity(Cursor cursor, int offset) {
    	TrackMark entity = new TrackMark();
        // The offset lets an entity be read from a cursor whose columns start later. With offset
        // 3, DATE is read from column 3, MAXSEQ from 4 and ISCOMPLETE from 5.
        entity.setDate(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // date
        entity.setMaxSeq(cursor.getLong(offset + 1)); // maxSeq
        // Any nonzero stored value reads back as true.
        entity.setComplete(cursor.getLong(offset + 2) != 0); // isComplete
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrackMark entity, int offset) {
        entity.setDate(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMaxSeq(cursor.getLong(offset + 1));
        entity.setComplete(cursor.getLong(offset + 2) != 0);
    }
    
    @Override
    protected Long updateKeyAfterInsert(TrackMark entity, long rowId) {
        // DATE is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid, and the returned
        // rowId equals the inserted date.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TrackMark entity) {
        return entity.getDate();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
