/*
 * Stores friend requests and their answers as rows of the new_friends_msgs table, through one
 * shared instance. Every method takes the database from MyDbHelper.getDB() and does nothing when
 * it is not open; reads then return an empty list. A message's time, stored as decimal text, is
 * the key that updateMessage and deleteSingleMessage match. The status is stored as the ordinal of
 * InviteMesageStatus and turned back into the enum on read.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the new_friends_msgs table (friend requests and their answers).
 */
public class InviteMessgeDao {
	public final static String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_USERCODE = "usercode";
	public static final String COLUMN_NAME_GENDER = "gender";
	public static final String COLUMN_NAME_ICON = "icon";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_TIME = "time";

	/**
	 * Created eagerly when the class loads; the private constructor stops other instances from
	 * being made.
	 */
	private static InviteMessgeDao instance = new InviteMessgeDao();

	private InviteMessgeDao() {
	};

	public static InviteMessgeDao getInstance() {
		return instance;
	}

	public void saveMessage(InviteMessage message) {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_FROM, message.getFrom());
			values.put(COLUMN_NAME_USERCODE, message.getUsercode());
			values.put(COLUMN_NAME_GENDER, message.getGender());
			values.put(COLUMN_NAME_ICON, message.getIcon());
			values.put(COLUMN_NAME_TYPE, message.getType());
			values.put(COLUMN_NAME_REASON, message.getReason());
			// Stored as the enum ordinal, like ExtraMsgDao's eventtype.
			values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
			// The column is TEXT, so the time is kept as its decimal text, which deleteSingleMessage
			// matches.
			values.put(COLUMN_NAME_TIME, String.valueOf(message.getTime()));
			// The id column is not set here; getMessagesList orders by it to list the newest
			// insert first.
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Changes the messages saved with this time (its decimal text).
	 */
	public void updateMessage(String time, ContentValues values) {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			// Matching is on the exact text, so callers pass String.valueOf(time), just as
			// saveMessage stored it.
			db.update(TABLE_NAME, values, COLUMN_NAME_TIME + " = ?", new String[] { time });
		}
	}

	/**
	 * All messages, newest insert first.
	 */
	public List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = MyDbHelper.getDB();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_NAME_ID + " desc", null);
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
				msg.setUsercode(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERCODE)));
				msg.setGender(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GENDER)));
				msg.setIcon(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ICON)));
				msg.setType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
				msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
				// The stored ordinal indexes values(), so reordering the enum constants would
				// change the status of rows already saved.
				msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
				// The time is parsed back from its decimal text into a long.
				msg.setTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME))));
				msgs.add(msg);
			}
			cursor.close();
		}
		return msgs;
	}

	/**
	 * Removes the messages of one user, by user code (the chat user name).
	 */
	public void deleteMessage(String usercode) {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			// Every row with this user code is removed, whatever its status.
			db.delete(TABLE_NAME, COLUMN_NAME_USERCODE + " = ?", new String[] { usercode });
		}
	}

	/**
	 * Removes the messages saved with this time (its decimal text).
	 */
	public void deleteSingleMessage(String time) {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_TIME + " = ?", new String[] { time });
		}
	}

	public void deleteAllMessage() {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			// Null where and arguments remove every row of the table.
			db.delete(TABLE_NAME, null, null);
		}
	}
}
