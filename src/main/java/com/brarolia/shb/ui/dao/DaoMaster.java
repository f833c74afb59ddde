/*
 * Registers AccountDao and hands out DaoSessions over one open database. DevOpenHelper opens the
 * file and makes sure the account table exists in it.
 */
package com.brarolia.shb.ui.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the fixed DAOs (AccountDao) in "common-db". DynamicDaoMaster opens the same file with
 * the same schema version.
 */
public class DaoMaster extends AbstractDaoMaster {

	public static final int SCHEMA_VERSION = 1;

	/** Creates the tables of all fixed DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		AccountDao.createTable(db, ifNotExists);
	}

	/** Drops the tables of all fixed DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		AccountDao.dropTable(db, ifExists);
	}

	/** Opens "common-db"; drops and recreates the tables on a schema upgrade. */
	public static class DevOpenHelper extends SQLiteOpenHelper {

		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createAllTables(db, true);
		}

		/**
		 * The file may have been created by DynamicDaoMaster first, without these tables.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			// onCreate runs only for a file that has no version yet, so this call on every open is
			// what adds the table to a file the other helper created. IF NOT EXISTS leaves an
			// existing table alone.
			createAllTables(db, true);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the saved accounts and starts again with empty tables.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(AccountDao.class);
	}

	public DaoSession newSession() {
		// Session scope means that loading the same row twice in one session gives back the same
		// AccountInfo object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
