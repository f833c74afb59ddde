/*
 * Writes one message into a per-account short-message table opened through DynamicDaoMaster,
 * changes it with update and then insertOrReplace, and reads the page back. A single row carrying
 * the latest text shows that both calls matched the existing row instead of adding a second one.
 */
package com.brarolia.shb.ui.dao;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.brarolia.shb.common.model.MessageInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An account's short messages in its own dynamic table: a stored message updated or replaced stays
 * one row.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortMsgDaoTest {

	@Test
	public void updateAndReplaceKeepTheMessageRow() {
		SQLiteDatabase db = new DynamicDaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "common-db", null)
				.getWritableDatabase();
		ShortMsgDao dao = new DynamicDaoMaster(db).newSession().getDao("SHORTMSG_A6281234567890", ShortMsgDao.class);
		MessageInfo message = new MessageInfo();
		message.setMessage("Hello");
		message.setDateTime("2024-01-01 10:00:00");
		message.setTermId("+6281300000001");
		dao.insert(message);

		message.setMessage("Hello again");
		dao.update(message);
		dao.insertOrReplace(message);
		// Page 1 for the message's terminal; a second row from either write would make the size 2.
		List<MessageInfo> stored = dao.loadByPage("+6281300000001", 1);
		assertEquals(1, stored.size());
		assertEquals("Hello again", stored.get(0).getMessage());
	}
}
