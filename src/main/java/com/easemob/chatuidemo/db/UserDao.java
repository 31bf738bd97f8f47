/*
 * Keeps the friend list in the users table, keyed by username, through one shared instance.
 * getContactList reads every row into a map by user name and fills each user's header with
 * EaseUtils. saveContactList wipes the table and inserts the new list, while saveContact and
 * updateContact change single rows. Every write goes through values(), which leaves out null
 * fields, and every method does nothing when the database is not open.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellelin.framework.utils.EaseUtils;
import com.easemob.chatuidemo.domain.EasemobUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton over the users table (the friend list from the server plus the two entry rows),
 * keyed by username. Same shape as TempUserDao.
 */
public class UserDao {

	// 通讯录表名
	public final static String TABLE_NAME = "users";
	/**
	 * The key column is named username although the constant is called ID.
	 */
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_GENDER = "gender";
	public static final String COLUMN_NAME_ICON = "icon";

	private static UserDao instance = new UserDao();

	private UserDao() {
	};

	public static UserDao getInstance() {
		return instance;
	}

	/**
	 * get contact list
	 */
	public Map<String, EasemobUser> getContactList() {
		SQLiteDatabase db = MyDbHelper.getDB();
		Map<String, EasemobUser> users = new HashMap<String, EasemobUser>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				EasemobUser user = new EasemobUser();
				user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
				user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				user.setIcon(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ICON)));
				user.setGender(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GENDER)));
				// The header is computed when the row is read, not stored in the table.
				EaseUtils.setUserHeader(user);
				// If two rows share a user name, the later one replaces the earlier one in the
				// map.
				users.put(user.getUsername(), user);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * Replaces the whole table with this list.
	 */
	public void saveContactList(List<EasemobUser> contactList) {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			// Every row is deleted before the inserts, so the table ends up holding exactly the
			// given list.
			db.delete(TABLE_NAME, null, null);
			for (EasemobUser user : contactList) {
				db.insert(TABLE_NAME, null, values(user));
			}
		}
	}

	/**
	 * save a contact
	 */
	public void saveContact(EasemobUser user) {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			db.insert(TABLE_NAME, null, values(user));
		}
	}

	public void updateContact(EasemobUser user) {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			// The row is found by its user name; because null fields are left out of values, they
			// keep their stored values.
			db.update(TABLE_NAME, values(user), COLUMN_NAME_ID + " = ?", new String[] { user.getUsername() });
		}
	}

	/**
	 * Null fields are left out, so an insert leaves them NULL and an update keeps the stored ones.
	 */
	private static ContentValues values(EasemobUser user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());
		if (user.getNick() != null)
			values.put(COLUMN_NAME_NICK, user.getNick());
		if (user.getIcon() != null)
			values.put(COLUMN_NAME_ICON, user.getIcon());
		if (user.getGender() != null)
			values.put(COLUMN_NAME_GENDER, user.getGender());
		return values;
	}
}
