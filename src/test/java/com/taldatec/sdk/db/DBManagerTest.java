/*
 * Exercises DBManager's user-history store under Robolectric in one test: two logins are added,
 * then the list order, an update, a single delete and a full delete are each checked against what
 * the queries return.
 */
package com.taldatec.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldatec.sdk.platform.UserBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest
{
	private static UserHistory user(String name, String password, String time)
	{
		UserHistory user = new UserHistory();
		user.setUsername(name);
		user.setPassword(password);
		user.setLastLoginTime(time);
		return user;
	}

	@Test
	public void addsUpdatesDeletesAndListsNewestLoginFirst()
	{
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.add(user("old", "", "2026-01-01 10:00:00"));
		db.add(user("new", "cHc=", "2026-01-02 10:00:00"));
		assertTrue(db.isExist(user("old", "", "")));

		// The entry with the later last-login time ("new", 01-02) comes first, and its password
		// text comes back as it was stored.
		List<UserBean> list = db.queryUserBean();
		assertEquals("new", list.get(0).getUsername());
		assertEquals("cHc=", list.get(0).getPassword());

		// Moving "old" to 01-03 puts it first while the count stays 2, so an update changes the
		// existing row instead of adding one.
		db.updateUserHistory(user("old", "", "2026-01-03 10:00:00"));
		assertEquals("old", db.queryAll().get(0).getUsername());
		assertEquals(2, db.queryAll().size());

		db.deleteByUserName("old");
		assertFalse(db.isExist(user("old", "", "")));
		db.deleteAll();
		assertEquals(0, db.queryUserBean().size());
		db.closeDB();
	}
}
