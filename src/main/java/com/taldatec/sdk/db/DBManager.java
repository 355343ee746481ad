/*
 * Keeps two SQLite tables: the accounts logged in on this device and the customer-service
 * questions submitted from it. The constructor opens one writable database that every method uses
 * until closeDB closes the helper. Account rows are keyed by their unique username; each write
 * through userValues stamps a fresh seq, one more than the current maximum, so that USER_ORDER can
 * break ties between equal login times by the last write. Both tables are created in
 * DBHelper.onCreate on the first open.
 */
package com.taldatec.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldatec.sdk.platform.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：本机登录过的账号（user_history）和提交过的客服问题（question）。<br>
 * 用完后调用closeDB()。
 */
public class DBManager {

	private static final String DB_NAME = "lk_sdk.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_USER = "user_history";
	private static final String TABLE_QUESTION = "question";

	/**
	 * 账号列表的顺序：最后登录时间倒序；时间相同（同一秒）时最后写入的在前
	 */
	private static final String USER_ORDER = "lastLoginTime DESC, seq DESC";

	private DBHelper mHelper;
	private SQLiteDatabase mDb;

	public DBManager(Context context) {
		mHelper = new DBHelper(context);
		// The first open of the file runs DBHelper.onCreate, which creates both tables.
		mDb = mHelper.getWritableDatabase();
	}

	/**
	 * 添加账号（账号已存在时覆盖）
	 */
	public void add(UserHistory user) {
		// username is added only here; the update methods select the row by it instead of writing
		// it.
		ContentValues values = userValues(user);
		values.put("username", user.getUsername());
		// CONFLICT_REPLACE together with the UNIQUE username removes an existing row of the same
		// name and inserts the new one, so saving an account twice keeps a single row.
		mDb.insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 更新账号的密码、登录时间、状态（账号登录后调用）
	 */
	public void updateUserHistory(UserHistory user) {
		// When the username is not saved, no row matches and nothing is inserted; use add for a
		// new account.
		mDb.update(TABLE_USER, userValues(user), "username = ?",
				new String[] { user.getUsername() });
	}

	/**
	 * 只更新账号保存的密码
	 */
	public void updatePassword(UserHistory user) {
		ContentValues values = new ContentValues();
		values.put("password", user.getPassword());
		// seq is left unchanged, so changing a password does not move the account in the list.
		mDb.update(TABLE_USER, values, "username = ?", new String[] { user.getUsername() });
	}

	/**
	 * 账号是否已保存
	 */
	public boolean isExist(UserHistory user) {
		Cursor c = mDb.query(TABLE_USER, new String[] { "username" }, "username = ?",
				new String[] { user.getUsername() }, null, null, null);
		try {
			// moveToFirst is true exactly when at least one row matched.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * 删除一个账号
	 */
	public void deleteByUserName(String username) {
		mDb.delete(TABLE_USER, "username = ?", new String[] { username });
	}

	/**
	 * 清空所有账号和问题
	 */
	public void deleteAll() {
		mDb.delete(TABLE_USER, null, null);
		mDb.delete(TABLE_QUESTION, null, null);
	}

	/**
	 * 所有账号，最近登录的在前
	 */
	public List<UserHistory> queryAll() {
		List<UserHistory> list = new ArrayList<UserHistory>();
		// lastLoginTime is a TEXT column, so rows sort by string order; for example rows with the
		// same time and seq 3 and 5 come out as 5, then 3.
		Cursor c = mDb.query(TABLE_USER, new String[] { "username", "password",
				"lastLoginTime", "status", "isRandomPassword" }, null, null, null, null, USER_ORDER);
		try {
			while (c.moveToNext()) {
				UserHistory user = new UserHistory();
				user.setUsername(c.getString(0));
				user.setPassword(c.getString(1));
				user.setLastLoginTime(c.getString(2));
				user.setStatus(c.getInt(3));
				user.setIsRandomPassword(c.getInt(4));
				list.add(user);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 所有账号（账号和保存的密码），最近登录的在前
	 */
	public List<UserBean> queryUserBean() {
		List<UserBean> list = new ArrayList<UserBean>();
		Cursor c = mDb.query(TABLE_USER, new String[] { "username", "password" },
				null, null, null, null, USER_ORDER);
		try {
			while (c.moveToNext()) {
				UserBean bean = new UserBean();
				bean.setUsername(c.getString(0));
				bean.setPassword(c.getString(1));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 保存提交成功的问题
	 * @return true:保存成功
	 */
	public boolean saveQuestion(QuestionInfor question) {
		ContentValues values = new ContentValues();
		values.put("questionName", question.getQuestionNameString());
		values.put("questionContent", question.getQuestionContent());
		values.put("questionLoginTime", question.getQuestionLoginTime());
		// insert returns -1 when the row could not be written.
		return mDb.insert(TABLE_QUESTION, null, values) != -1;
	}

	/**
	 * 提交过的问题，最近提交的在前
	 */
	public List<QuestionInfor> findQuestionInfor() {
		List<QuestionInfor> list = new ArrayList<QuestionInfor>();
		Cursor c = mDb.query(TABLE_QUESTION, new String[] { "questionName", "questionContent",
				"questionLoginTime" }, null, null, null, null, "questionLoginTime DESC, _id DESC");
		try {
			while (c.moveToNext()) {
				QuestionInfor question = new QuestionInfor();
				question.setQuestionNameString(c.getString(0));
				question.setQuestionContent(c.getString(1));
				question.setQuestionLoginTime(c.getString(2));
				list.add(question);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		mHelper.close();
	}

	/**
	 * 账号的密码、登录时间、状态，以及排序用的写入序号（比已有的都大）
	 */
	private ContentValues userValues(UserHistory user) {
		ContentValues values = new ContentValues();
		values.put("password", user.getPassword());
		values.put("lastLoginTime", user.getLastLoginTime());
		values.put("status", user.getStatus());
		values.put("isRandomPassword", user.getIsRandomPassword());
		// Computed on every write, so updateUserHistory and add both move the account to the front
		// among rows of equal login time.
		values.put("seq", nextSeq());
		return values;
	}

	private long nextSeq() {
		// IFNULL makes an empty table give 1; with seq values 1 and 2 present the result is 3.
		Cursor c = mDb.rawQuery("SELECT IFNULL(MAX(seq), 0) + 1 FROM " + TABLE_USER, null);
		try {
			// An aggregate query always returns exactly one row, so moveToFirst succeeds.
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The UNIQUE NOT NULL constraint on username is what makes the replace in add work per
			// account.
			db.execSQL("CREATE TABLE " + TABLE_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "username TEXT UNIQUE NOT NULL, password TEXT, lastLoginTime TEXT, "
					+ "status INTEGER, isRandomPassword INTEGER, seq INTEGER)");
			db.execSQL("CREATE TABLE " + TABLE_QUESTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "questionName TEXT, questionContent TEXT, questionLoginTime TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
