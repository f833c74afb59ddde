/*
 * Maps MessageInfo objects to a short-message table whose name is set per instance. The table has
 * an AUTOINCREMENT SEQ key, MESSAGE, DATETIME, TERMID and an integer ISSHOWTIME flag.
 * DynamicDaoSession sets TABLENAME and calls createTable. greenDAO then moves entities in and out
 * through bindValues, readEntity and updateKeyAfterInsert, by column position. loadByPage returns
 * one terminal's messages newest first, 15 per page.
 */
package com.brarolia.shb.ui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brarolia.shb.common.model.MessageInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * 收件箱数据操作类
   MessageInfo 保存短消息数据，以TERMID字段区分终端。
 */
public class ShortMsgDao extends AbstractDynamicDao<MessageInfo, Long> {

    // 表名，动态生成
    public static String TABLENAME;
    
    // 单页记录数
    public static int PAGESIZE = 15;

    /**
     * Ordinals 0 to 4 follow the createTable column order. The bind index is ordinal + 1, and the
     * cursor column is offset + ordinal.
     */
    public static class Properties {
        public final static Property Seq = new Property(0, Long.class, "seq",
                true, "SEQ");
        public final static Property Message = new Property(1, String.class,
                "message", false, "MESSAGE");
        public final static Property Datetime = new Property(2, String.class,
                "datetime", false, "DATETIME");
        public final static Property TermId = new Property(3, String.class,
                "termid", false, "TERMID");
        public final static Property Isshowtime = new Property(4, Integer.class,
                "isshowtime", false, "ISSHOWTIME");
    };

    public ShortMsgDao(DaoConfig config) {
        super(config);
    }

    public ShortMsgDao(DaoConfig config, DynamicDaoSession daoSession) {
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
        // AUTOINCREMENT makes SQLite never reuse the SEQ of a deleted row. The other tables here
        // use a plain INTEGER PRIMARY KEY, which can reuse a freed highest SEQ. tableName must not
        // contain a single quote.
        db.execSQL("CREATE TABLE " + constraint + "'" + tableName + "' ("
                + "'SEQ' INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "'MESSAGE' TEXT NOT NULL, " + "'DATETIME' TEXT NOT NULL, "
                + "'TERMID' TEXT NOT NULL, "
                + "'ISSHOWTIME' INTEGER NOT NULL" + ");");
    }

    /**
     * 删除表
     * @param db
     * @param tableName
     * @param ifExists
     */
    public void dropTable(SQLiteDatabase db, String tableName, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
                + tableName + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageInfo entity) {
        stmt.clearBindings();

        Long seq = entity.getSeq();
        // When seq is null, index 1 stays unbound and SQLite assigns a new SEQ on insert. Message,
        // datetime and termId must be non-null, because bindString rejects null.
        if (seq != null) {
            stmt.bindLong(1, seq);
        }
        stmt.bindString(2, entity.getMessage());
        stmt.bindString(3, entity.getDateTime());
        stmt.bindString(4, entity.getTermId());
        // The flag is stored as an integer and read back with getInt, so only values that fit in
        // an int round-trip unchanged.
        stmt.bindLong(5, entity.isShowTime());
    }

    @Override
    protected void attachEntity(MessageInfo entity) {
        super.attachEntity(entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor
                .getLong(offset + 0));
    }

    @Override
    public MessageInfo readEntity(Cursor cursor, int offset) {
        MessageInfo entity = new MessageInfo();
        // offset is the cursor index of SEQ. A NULL SEQ gives a null seq instead of 0, which keeps
        // the entity unkeyed.
        entity.setSeq(cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0));
        entity.setMessage(cursor.getString(offset + 1));
        entity.setDateTime(cursor.getString(offset + 2));
        entity.setTermId(cursor.getString(offset + 3));
        entity.setShowTime(cursor.getInt(offset + 4));
        return entity;
    }

    /**
     * This overload fills an existing entity in place, which greenDAO uses when refreshing an
     * object already held in memory.
     */
    @Override
    public void readEntity(Cursor cursor, MessageInfo entity, int offset) {
        entity.setSeq(cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0));
        entity.setMessage(cursor.getString(offset + 1));
        entity.setDateTime(cursor.getString(offset + 2));
        entity.setTermId(cursor.getString(offset + 3));
        entity.setShowTime(cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(MessageInfo entity, long rowId) {
        // The entity takes the row's SEQ, the one SQLite assigned when it had none.
        entity.setSeq(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageInfo entity) {
        // A null entity returns a null key instead of throwing.
        return entity != null ? entity.getSeq() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * 分页获取数据
     * @param termId
     * @param page
     * @return
     */
    public List<MessageInfo> loadByPage(String termId,int page) {

        // Pages start at 1. Page 2 gives OFFSET 15, which yields the 16th to 30th newest messages
        // for termId. Page 0 would give a negative offset.
        int number = PAGESIZE * (page - 1);
        return queryRaw(" WHERE TERMID=?"
                        + " ORDER BY SEQ DESC LIMIT ? OFFSET ?", termId,
                String.valueOf(PAGESIZE), String.valueOf(number)
        );
    }
}
