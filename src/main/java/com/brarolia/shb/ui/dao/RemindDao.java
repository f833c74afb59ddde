/*
 * Stores SHBStatus records in a SQLite table whose name is set per instance, with the columns SEQ,
 * TERMID and DYNAMICTEXT. bindValues writes an entity's fields by column position, readEntity
 * reads them back in the same order, and updateKeyAfterInsert copies the new rowid into seq. The
 * entity's name field is what goes into the TERMID column. getMaxSeq and loadByPage both read the
 * table newest first by SEQ.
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
 * Remind数据的Sqlite数据库操作，SHBStatus 保存Remind数据
 */
public class RemindDao extends AbstractDynamicDao<SHBStatus, Long> {
    // 表名，动态生成
    public static String TABLENAME;
    // 单页条数
    public static int PAGESIZE = 10;

    /**
     * Ordinals 0 to 2 follow the column order in createTable. Statement bind index is ordinal + 1,
     * and the cursor column is offset + ordinal.
     */
    public static class Properties {
        public final static Property Seq = new Property(0, Long.class, "seq",
                true, "SEQ");
        public final static Property TermId = new Property(1, String.class,
                "termid", false, "TERMID");
        public final static Property DynamicText = new Property(2,
                String.class, "dynamictext", false, "DYNAMICTEXT");
    };

    public RemindDao(DaoConfig config) {
        super(config);
    }

    public RemindDao(DaoConfig config, DynamicDaoSession daoSession) {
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
    public void createTable(SQLiteDatabase db, String tableName,
            boolean isNotExist) {
        String constraint = isNotExist ? "IF NOT EXISTS " : "";
        // tableName is placed between single quotes, so it must not contain a quote itself. With
        // isNotExist false, an existing table makes execSQL throw.
        db.execSQL("CREATE TABLE " + constraint + "'" + tableName + "' ("
                + "'SEQ' INTEGER PRIMARY KEY, "
                + "'TERMID' TEXT NOT NULL, "
                + "'DYNAMICTEXT' TEXT NOT NULL"
                + ");");
    }

    public void dropTable(SQLiteDatabase db, String tablename, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
                + tablename + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SHBStatus entity) {
        stmt.clearBindings();

        Long seq = entity.getSeq();
        // A null seq leaves index 1 unbound, so SQLite picks the rowid for SEQ. A seq that is set
        // writes the row under that key.
        if (seq != null) {
            stmt.bindLong(1, seq);
        }
        // getName and getDynamicText must not be null, because bindString rejects null and both
        // columns are NOT NULL.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getDynamicText());
    }

    @Override
    protected void attachEntity(SHBStatus entity) {
        super.attachEntity(entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of SEQ. greenDAO passes a non-zero offset when this entity's
        // columns follow others in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SHBStatus readEntity(Cursor cursor, int offset) {
        SHBStatus entity = new SHBStatus();
        entity.setSeq(cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setDynamicText(cursor.getString(offset + 2));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SHBStatus entity, int offset) {
        entity.setSeq(cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setDynamicText(cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(SHBStatus entity, long rowId) {
        entity.setSeq(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SHBStatus entity) {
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
        // queryRaw appends this clause to the DAO's SELECT, with the limit passed as the bound
        // string "1". There is no TERMID filter, so the result covers every terminal in the table.
        // An empty table returns 0, the same value as a stored SEQ of 0.
        List<SHBStatus> statusList = queryRaw(" ORDER BY SEQ DESC LIMIT ? ", "1");
        if (statusList != null && !statusList.isEmpty()) {
            return statusList.get(0).getSeq();
        } else {
            return (long) 0;
        }
    }

    /**
     * 使用分页获取对象
     * 
     * @param termId
     *            终端ID
     * @param page
     *            页数，从1开始
     */
    public List<SHBStatus> loadByPage(String termId, int page) {

        // Pages start at 1. Page 1 gives OFFSET 0 and page 3 gives OFFSET 20, each with 10 rows
        // taken newest first for one terminal.
        int number = PAGESIZE * (page - 1);

        return queryRaw(" WHERE TERMID = ?"
                        + " ORDER BY SEQ DESC LIMIT ? OFFSET ?", termId,
                String.valueOf(PAGESIZE), String.valueOf(number)
        );

    }

}
