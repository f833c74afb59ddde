/*
 * Builds one AccountDao per session over the master's database and registers it for AccountInfo.
 */
package com.brarolia.shb.ui.dao;

import android.database.sqlite.SQLiteDatabase;

import com.brarolia.shb.common.model.AccountInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session over the fixed DAOs of DaoMaster (the saved accounts).
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig accountDaoConfig;

	private final AccountDao accountDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloned so that this session has its own identity scope and does not share it with other
		// sessions from the same master.
		accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
		accountDaoConfig.initIdentityScope(type);

		accountDao = new AccountDao(accountDaoConfig, this);

		// Lets the session's generic calls on an AccountInfo find this DAO.
		registerDao(AccountInfo.class, accountDao);
	}

	public AccountDao getAccountDao() {
		return accountDao;
	}

}
