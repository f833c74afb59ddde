/*
 * Maps AccountInfo objects to rows of ACCOUNT_INFO for greenDAO. bindValues writes an entity into
 * an insert or update statement. readKey and readEntity read a row back starting at a column
 * offset. updateKeyAfterInsert copies the new row id into the entity. loadByAccount adds a lookup
 * by account name through queryRaw.
 */
package com.brarolia.shb.ui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brarolia.shb.common.model.AccountInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table ACCOUNT_INFO: the accounts saved at login, with their password and head image.
 */
public class AccountDao extends AbstractDao<AccountInfo, Long> {

	public static final String TABLENAME = "ACCOUNT_INFO";

	/**
	 * Properties of entity AccountInfo, in the column order of createTable.
	 */
	public static class Properties {
		/**
		 * Each ordinal is the column's position in createTable and also its read offset;
		 * bindValues uses the ordinal plus one because SQLite bind indexes start at 1.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "ID");
		public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
		public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
		public final static Property HeadImageUrl = new Property(3, String.class, "headImageUrl", false, "HEAD_IMAGE_URL");
	};

	public AccountDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
				+ "'ID' INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "'ACCOUNT' TEXT, "
				+ "'PASSWORD' TEXT, "
				+ "'HEAD_IMAGE_URL' TEXT" + ");");
	}

	/** Drops the table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, AccountInfo entity) {
		// The statement is reused from one entity to the next, so without clearing, a null field
		// would keep the previous entity's value instead of being stored as NULL.
		stmt.clearBindings();

		// A null id stays unbound, so SQLite gives the new row its id.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String account = entity.getAccount();
		if (account != null) {
			stmt.bindString(2, account);
		}
		String password = entity.getPassword();
		if (password != null) {
			stmt.bindString(3, password);
		}
		String headImageUrl = entity.getHeadImageUrl();
		if (headImageUrl != null) {
			stmt.bindString(4, headImageUrl);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor; the id is the column at
		// offset + 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public AccountInfo readEntity(Cursor cursor, int offset) {
		AccountInfo entity = new AccountInfo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, AccountInfo entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setHeadImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	@Override
	protected Long updateKeyAfterInsert(AccountInfo entity, long rowId) {
		// Copies the SQLite row id into the entity, so later updates and deletes find the same
		// row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(AccountInfo entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Loads the saved account with this account name (country code and phone number), or null.
	 */
	public AccountInfo loadByAccount(String account) {
		// The account goes in as a bound argument and is not spliced into the SQL. ACCOUNT has no
		// unique constraint, so several rows may match; LIMIT 1 without ORDER BY returns one of
		// them, and which one is not fixed.
		List<AccountInfo> list = queryRaw(" WHERE ACCOUNT = ? LIMIT 1", account);
		return list.isEmpty() ? null : list.get(0);
	}

}
