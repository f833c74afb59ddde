package com.brarolia.shb.ui.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * @param <T>
 *            实体
 * @param <K>
 *            主键
 */
public abstract class AbstractDynamicDao<T, K> extends AbstractDao<T, K> {

	/**
	 * Builds the DAO without a session, the same as passing null.
	 */
	public AbstractDynamicDao(DaoConfig config) {
		this(config, null);
	}

	/**
	 * Subclasses must also declare a public (DaoConfig, DynamicDaoSession) constructor, because
	 * DynamicDaoSession builds them by reflection with exactly that signature.
	 */
	public AbstractDynamicDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * 动态创建表，表名参数化。
	 * 
	 * @param tableName
	 *            表名
	 * @param isNotExist
	 *            仅在表不存在时创建
	 */
	public abstract void createTable(SQLiteDatabase db, String tableName,
			boolean isNotExist);

	/**
	 * 动态删除表，表名参数化
	 * 
	 * @param db
	 * @param tableName
	 *            表名
	 * @param ifExists
	 *            仅在表存在时删除
	 */
	public abstract void dropTable(SQLiteDatabase db, String tableName,
			boolean ifExists);

}
