/*
 * Opens the shared database file for DynamicDaoSession without registering any DAO, so
 * daoConfigMap starts empty and each session receives it as it is.
 */
package com.brarolia.shb.ui.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the dynamic DAOs, whose tables DynamicDaoSession.getDao makes on demand. It opens
 * "common-db" beside DaoMaster, so it keeps DaoMaster's schema version: a different one would
 * make either helper upgrade or refuse to downgrade the file.
 */
public class DynamicDaoMaster extends AbstractDaoMaster {

	/**
	 * Read from DaoMaster, so changing that one constant moves both helpers together.
	 */
	public static final int SCHEMA_VERSION = DaoMaster.SCHEMA_VERSION;

	/** Opens the database; it has no fixed tables to create or drop. */
	public static class DevOpenHelper extends SQLiteOpenHelper {

		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		/**
		 * Empty: no table is made here, and DaoMaster's helper adds its own table when it opens
		 * the file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		/**
		 * Empty: an upgrade through this helper keeps the data; DaoMaster's helper does the drop
		 * and recreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DynamicDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
	}

	public DynamicDaoSession newSession() {
		return new DynamicDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DynamicDaoSession newSession(IdentityScopeType type) {
		return new DynamicDaoSession(db, type, daoConfigMap);
	}

}
