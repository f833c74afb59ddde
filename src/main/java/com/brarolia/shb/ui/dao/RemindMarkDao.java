/*
 * Persists RemindMark rows with an ID key, a MAXSEQ and a TERMID, in a table named by TABLENAME.
 * It uses the same create and drop pattern as the other dynamic DAOs. bindValues and readEntity
 * map the fields by position. getMaxSeq loads a mark by its key and returns the stored MAXSEQ, or
 * 0 when no mark exists.
 */
package com.brarolia.shb.ui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brarolia.shb.common.model.RemindMark;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * RemindMark，保存StatusData阅读的 Seq。
 */
public class RemindMarkDao extends AbstractDynamicDao<RemindMark, Long> {

    // 表名
    public static String TABLENAME = "REMIND_MARK_V2";

    // 单页条数
    public static int PAGESIZE = 10;

    /**
     * Ordinals 0 to 2 match the createTable column order and the bind index minus one.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id",
                true, "ID");
        public final static Property MaxSeq = new Property(1, Long.class,
                "maxseq", false, "MAXSEQ");
        public final static Property TermId = new Property(2, String.class,
                "termid", false, "TERMID");
    };

    public RemindMarkDao(DaoConfig config) {
        super(config);
    }

    public RemindMarkDao(DaoConfig config, DynamicDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 创建表
     * 
     * @param cName
     *            表名
     * @param bIsNotExist
     *            仅在表不存在时创建
     */
    public void createTable(SQLiteDatabase db, String cName, boolean bIsNotExist) {
        String constraint = bIsNotExist ? "IF NOT EXISTS " : "";
        // cName is wrapped in single quotes, so it must not contain a quote. With bIsNotExist
        // false, an existing table makes execSQL throw.
        db.execSQL("CREATE TABLE " + constraint + "\'" + cName + "\' ("
                + "\'ID\' INTEGER PRIMARY KEY, "
                + "\'MAXSEQ\' INTEGER NOT NULL, "
                + "\'TERMID\' TEXT NOT NULL" + ");");
    }

    /**
     * 删除表
     * 
     * @param db
     * @param cTableName
     *            表名
     * @param bIsExist
     *            仅在表存在时删除
     */
    public void dropTable(SQLiteDatabase db, String cTableName,
            boolean bIsExist) {
        String sql = "DROP TABLE " + (bIsExist ? "IF EXISTS " : "") + "\'"
                + cTableName + "\'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RemindMark entity) {
        stmt.clearBindings();

        // getId returns a Long, since readEntity can set it to null, and it is unboxed here. The
        // id must be set before insert, because this DAO has no path that lets SQLite pick the
        // key.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMaxSeq());
        stmt.bindString(3, entity.getTermId());
    }

    @Override
    protected void attachEntity(RemindMark entity) {
        super.attachEntity(entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor
                .getLong(offset + 0));
    }

    @Override
    public RemindMark readEntity(Cursor cursor, int offset) {
        RemindMark entity = new RemindMark();
        entity.setId(cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0));
        entity.setMaxSeq(cursor.getLong(offset + 1));
        entity.setTermId(cursor.getString(offset + 2));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RemindMark entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0));
        entity.setMaxSeq(cursor.getLong(offset + 1));
        entity.setTermId(cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(RemindMark entity, long rowId) {
        // The rowid is returned but not set on the entity. bindValues already requires a non-null
        // id, so the entity holds its key before insert.
        return rowId;
    }

    @Override
    public Long getKey(RemindMark entity) {
        // Unlike the other DAOs here, a null entity is not checked for.
        return entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * load looks the row up by primary key. Both a missing mark and a stored MAXSEQ of 0 return 0.
     */
    public long getMaxSeq(long id) {
        RemindMark remindMark = load(id);
        if (remindMark != null) {
            return remindMark.getMaxSeq();
        }

        return 0;
    }

}
