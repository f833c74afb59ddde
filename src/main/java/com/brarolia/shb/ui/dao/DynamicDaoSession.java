/*
 * Keeps one dynamic DAO per table name and creates each on its first request. The name is written
 * into the DAO class's static TABLENAME field by reflection, then a DaoConfig is built with the
 * session's identity scope type. The DAO is constructed through its (DaoConfig, DynamicDaoSession)
 * constructor, and its table is created if absent. clear() empties the identity scope of every
 * config created so far.
 */
package com.brarolia.shb.ui.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态Dao访问策略
 */
public class DynamicDaoSession extends AbstractDaoSession {

	private List<DaoConfig> daoConfigList;

	private IdentityScopeType type;

	private Map<String, AbstractDynamicDao<?, ?>> daoMap;

	public DynamicDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		this.type = type;
		this.daoConfigList = new ArrayList<DaoConfig>();
		this.daoMap = new HashMap<String, AbstractDynamicDao<?, ?>>();
	}

	public void clear() {
		for (DaoConfig daoConfig : daoConfigList) {
			daoConfig.getIdentityScope().clear();
		}
	}

	/**
	 * TABLENAME is static, so each new name overwrites it for the whole class, and it ends up
	 * holding the most recently created table name.
	 */
	public <T extends AbstractDynamicDao<?, ?>> T getDao(String tableName,
			Class<T> cls) {
		final AbstractDynamicDao<?, ?> dao;
		// 若该表名的动态Dao不存在，则根据tableName动态创建
		if (daoMap.containsKey(tableName)) {
			dao = daoMap.get(tableName);
		} else {
			T t = null;
			try {
				// 反射设置Dao的静态表名
				Field field = cls.getDeclaredField("TABLENAME");
				field.setAccessible(true);
				field.set(null, tableName);

				// This must come after the field is set, because greenDAO's DaoConfig reads the
				// class's TABLENAME when it is built.
				DaoConfig config = new DaoConfig(getDatabase(), cls);
				config.initIdentityScope(type);
				daoConfigList.add(config);

				// 反射动态获取构造器
				Constructor<T> con = cls.getConstructor(DaoConfig.class,
						DynamicDaoSession.class);
				// 构造器创建Dao
				t = con.newInstance(config, this);
				// 创建表
				t.createTable(getDatabase(), tableName, true);

				daoMap.put(tableName, t);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If any step threw, t is still null, nothing is cached, and the caller receives null.
			// A later call with the same name tries again.
			dao = t;
		}
		return (T) dao;
	}

}
