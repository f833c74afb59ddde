/*
 * Stores track records as SHBStatus rows that keep only a SEQ key and DYNAMICTEXT, in a table
 * whose name is set per instance. It uses the same greenDAO hooks as the other dynamic DAOs. A
 * newly inserted entity receives SQLite's rowid as its seq. getMaxSeq reports the highest SEQ, or
 * 0 when the table is empty. loadByPage pages through every row newest first.
 */
package com.brarolia.shb.ui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brarolia.shb.common.model.SHBStatus;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * TrackData数据
 */
public class TrackDao extends AbstractDynamicDao<SHBStatus, Long> {

    // 表名，动态生成
    public static String TABLENAME;
    
    // 单页条数
    public static int PAGESIZE = 10;

    /**
     * Ordinals 0 and 1 match the two createTable columns and the bind indexes 1 and 2.
     */
    public static class Properties {

        public final static Property Seq = new Property(0, Long.class, "seq",
                true, "SEQ");
        public final static Property DynamicText = new Property(1, String.class,
                "dynamictext", false, "DYNAMICTEXT");
    };

    public TrackDao(DaoConfig config) {
        super(config);
    }

    public TrackDao(DaoConfig config, DynamicDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 动态创建表
     * 
     * @param tableName
     *            表名
     * @param isNotExist
     *            仅在表不存在时创建
     */
    public void createTable(SQLiteDatabase db, String tableName, boolean isNotExist) {
        String constraint = isNotExist ? "IF NOT EXISTS " : "";
        // SEQ is a plain INTEGER PRIMARY KEY, which makes it the rowid. Without an explicit value,
        // SQLite uses one more than the current maximum. tableName must not contain a quote.
        db.execSQL("CREATE TABLE " + constraint + "'" + tableName + "' ("
                + "'SEQ' INTEGER PRIMARY KEY, "
                + "'DYNAMICTEXT' TEXT NOT NULL" + ");");
    }

    /**
     * 删除表
     * @param db
     * @param tableName
     * @param ifExists
     */
    public void dropTable(SQLiteDatabase db, String tableName, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
            + tableName + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SHBStatus entity) {
        stmt.clearBindings();

        Long seq = entity.getSeq();
        // A set seq writes the row under that key. A plain insert whose SEQ already exists fails
        // on the primary key constraint.
        if (seq != null) {
            stmt.bindLong(1, seq);
        }
        // getDynamicText must not be null, because bindString rejects null and the column is NOT
        // NULL.
        stmt.bindString(2, entity.getDynamicText());
    }

    @Override
    protected void attachEntity(SHBStatus entity) {
        super.attachEntity(entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of SEQ in the current row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SHBStatus readEntity(Cursor cursor, int offset) {
        SHBStatus entity = new SHBStatus();
        entity.setSeq(cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0));
        entity.setDynamicText(cursor.getString(offset + 1));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SHBStatus entity, int offset) {
        entity.setSeq(cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0));
        entity.setDynamicText(cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(SHBStatus entity, long rowId) {
        entity.setSeq(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SHBStatus entity) {
        // A null entity returns a null key instead of throwing.
        return entity != null ? entity.getSeq() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * 查询最大Seq
     * 
     * @return
     */
    public Long getMaxSeq() {
        // The limit is bound as the string "1". An empty table returns 0, the same value as a
        // stored SEQ of 0.
        List<SHBStatus> statusList = queryRaw(" ORDER BY SEQ DESC LIMIT ? ", "1");
        if (statusList != null && !statusList.isEmpty()) {
            return statusList.get(0).getSeq();
        } else {
            return (long) 0;
        }
    }
    
    /**
     * 使用分页获取对象
     * @param page 页数，从1开始
     * @return 返回页数据
     */
    public List<SHBStatus> loadByPage(int page) {

        // Pages start at 1. Page 1 gives OFFSET 0 and page 4 gives OFFSET 30, each 10 rows newest
        // first. There is no TERMID column, so the rows are not filtered.
        int number = PAGESIZE * (page - 1);
        return queryRaw(
                " ORDER BY SEQ DESC LIMIT ? OFFSET ?",
                String.valueOf(PAGESIZE),String.valueOf(number)
        );
    }
}
