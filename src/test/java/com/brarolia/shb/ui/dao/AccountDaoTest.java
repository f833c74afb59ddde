/*
 * Opens one database file through DaoMaster's helper and then DynamicDaoMaster's helper, and
 * checks that an account row written by the first survives the second and a later reopen. The
 * order matters: insert the account, open the per-account dynamic tables, then reopen with
 * DaoMaster and look the account up by its number.
 */
package com.brarolia.shb.ui.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brarolia.shb.common.model.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The saved account in "common-db", as login stores it and startup reads it back, next to the
 * dynamic tables that DynamicDaoMaster opens in the same file.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

	@Test
	public void savedAccountIsFoundAfterDynamicMasterOpensTheSameFile() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, "common-db", null)
				.getWritableDatabase();
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setAccount("+6281234567890");
		accountInfo.setPassword("secret");
		new DaoMaster(db).newSession().getAccountDao().insert(accountInfo);

		SQLiteDatabase dynamicDb = new DynamicDaoMaster.DevOpenHelper(context, "common-db", null)
				.getWritableDatabase();
		DynamicDaoSession dynamicSession = new DynamicDaoMaster(dynamicDb).newSession();
		// A DAO comes back for a per-account remind table on the dynamic connection to the same
		// file.
		assertNotNull(dynamicSession.getDao("REMIND_A6281234567890", RemindDao.class));

		// Reopened as the next start does it: a schema version unlike DaoMaster's would upgrade
		// (drop) or refuse to open the file here.
		SQLiteDatabase reopened = new DaoMaster.DevOpenHelper(context, "common-db", null)
				.getWritableDatabase();
		AccountDao accountDao = new DaoMaster(reopened).newSession().getAccountDao();
		// The password read back is the one inserted, so the row outlived both helpers; an unknown
		// number gives null.
		assertEquals("secret", accountDao.loadByAccount("+6281234567890").getPassword());
		assertNull(accountDao.loadByAccount("+6280000000000"));
	}

}
