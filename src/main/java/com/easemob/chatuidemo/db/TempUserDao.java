/*
 * Keeps a second contact table, tempusers, with the same columns and access pattern as extrausers,
 * in the database from MyDbHelper.getDB. Reading builds EasemobUser objects and lets
 * EaseUtils.setUserHeader fill in each header. Saving inserts directly without checking for an
 * existing username. Updating writes only the nick, icon and gender values that are not null.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellelin.framework.utils.EaseUtils;
import com.easemob.chatuidemo.domain.EasemobUser;

import java.util.HashMap;
import java.util.Map;

public class TempUserDao {

	// 通讯录表名
	public final static String TABLE_NAME = "tempusers";
	// user id字段
	public static final String COLUMN_NAME_ID = "username";
	// 名字字段
	public static final String COLUMN_NAME_NICK = "nick";
	// 性别Gender
	public static final String COLUMN_NAME_GENDER = "gender";
	// icon head
	public static final String COLUMN_NAME_ICON = "icon";
	
	private static TempUserDao instance = new TempUserDao();

	private TempUserDao() {
	};

	public static TempUserDao getInstance() {
		return instance;
	}

	/**
	 * get contact list
	 */
	public Map<String, EasemobUser> getContactList() {
		// Returns an empty map when the database is closed or the table has no rows; usernames are
		// unique because they are the primary key.
		SQLiteDatabase db = MyDbHelper.getDB();
		Map<String, EasemobUser> users = new HashMap<String, EasemobUser>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String icon = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ICON));
				String gender = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GENDER));
				EasemobUser user = new EasemobUser();
				user.setUsername(username);
				user.setNick(nick);
				user.setIcon(icon);
				user.setGender(gender);
				// Unlike the extrausers reader, the header here is derived per user by EaseUtils
				// instead of being set to an empty string.
				EaseUtils.setUserHeader(user);
						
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
		// Removes the row whose username matches; an unknown name deletes nothing.
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { username });
		}
	}

	/**
	 * save a contact
	 * 
	 */
	public void saveContact(EasemobUser user) {
		// No existence check: inserting a username already stored violates the primary key, and
		// SQLiteDatabase.insert then logs the error and returns -1, leaving the stored row
		// unchanged.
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
	 * As in ExtraUserDao, if all three fields are null the values are empty, and update throws
	 * IllegalArgumentException.
	 */
	public void updateContact(EasemobUser user) {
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
