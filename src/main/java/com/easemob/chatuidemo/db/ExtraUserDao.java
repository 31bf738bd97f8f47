/*
 * Keeps a contact table, extrausers, keyed by username, in the database from MyDbHelper.getDB.
 * getContactList loads all rows into a map by username. saveContact uses that map to skip
 * usernames already stored, and updateContact rewrites only the fields the user object has set. A
 * nick, icon or gender left null is not written, so it stays NULL on insert and unchanged on
 * update.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.ExtraUser;

import java.util.HashMap;
import java.util.Map;

public class ExtraUserDao {

	// 通讯录表名
	public final static String TABLE_NAME = "extrausers";
	// user id字段
	public static final String COLUMN_NAME_ID = "username";
	// 名字字段
	public static final String COLUMN_NAME_NICK = "nick";
	// 性别Gender
	public static final String COLUMN_NAME_GENDER = "gender";
	// icon head
	public static final String COLUMN_NAME_ICON = "icon";
	
	private static ExtraUserDao instance = new ExtraUserDao();

	private ExtraUserDao() {
	};

	public static ExtraUserDao getInstance() {
		return instance;
	}

	/**
	 * get contact list
	 */
	public Map<String, ExtraUser> getContactList() {
		// Each user's header is set to an empty string, and since username is the primary key each
		// map key appears once.
		SQLiteDatabase db = MyDbHelper.getDB();
		Map<String, ExtraUser> users = new HashMap<String, ExtraUser>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String icon = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ICON));
				String gender = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GENDER));
				ExtraUser user = new ExtraUser();
				user.setUsername(username);
				user.setNick(nick);
				user.setIcon(icon);
				user.setGender(gender);
				user.setHeader("");
				users.put(username, user);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * delete a contact
	 */
	public void deleteContact(String username) {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			// Removes the row whose username matches; an unknown name deletes nothing.
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { username });
		}
	}

	/**
	 * save a contact
	 * 
	 */
	public void saveContact(ExtraUser user) {
		// Loads the whole table only to test membership; an existing username returns at once
		// without its other fields being updated.
		Map<String, ExtraUser> userlist = getContactList();
		if (userlist.containsKey(user.getUsername())) {
			return;// 存在不保存
		}
		SQLiteDatabase db = MyDbHelper.getDB();
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_NAME_ID, user.getUsername());
		if (user.getNick() != null)
			values.put(COLUMN_NAME_NICK, user.getNick());
		
		if (user.getIcon() != null)
			values.put(COLUMN_NAME_ICON, user.getIcon());
		
		if (user.getGender() != null)
			values.put(COLUMN_NAME_GENDER, user.getGender());
		
		if (db.isOpen()) {
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * If nick, icon and gender are all null the values are empty, and SQLiteDatabase.update
	 * rejects empty values with an IllegalArgumentException.
	 */
	public void updateContact(ExtraUser user) {
		SQLiteDatabase db = MyDbHelper.getDB();
		ContentValues values = new ContentValues();
		
		if (user.getNick() != null)
			values.put(COLUMN_NAME_NICK, user.getNick());
		
		if (user.getIcon() != null)
			values.put(COLUMN_NAME_ICON, user.getIcon());
		
		if (user.getGender() != null)
			values.put(COLUMN_NAME_GENDER, user.getGender());
		
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { user.getUsername() });
		}
	}
}
