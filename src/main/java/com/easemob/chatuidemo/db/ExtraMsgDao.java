/*
 * Persists extra messages in the extramsg table of the per-user database that MyDbHelper.getDB
 * returns on each call. Rows share a msgid that groups them, while the integer id column orders
 * them: every read sorts by id descending, so the most recently inserted row comes first. The
 * event type is written as its EventType ordinal and turned back into the constant on read by
 * comparing it against each ordinal in turn. Every method checks that the database is open; if it
 * is not, the method returns -1, an empty list or 0, or does nothing.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.ExtraMsg;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExtraMsgDao {
	// 表名
	public final static String TABLE_NAME = "extramsg";
	/**
	 * INTEGER PRIMARY KEY makes this an alias of SQLite's rowid, so it rises with each insert and
	 * gives the newest-first order the queries use.
	 */
	public static final String COLUMN_NAME_ID = "id";
	
	/**
	 * Not unique: many rows share one msgid, and the reads, counts and deletes all select by it.
	 */
	public static final String COLUMN_NAME_MSG_ID = "msgid";
	public static final String COLUMN_NAME_NAME = "msgName";
	public static final String COLUMN_NAME_BODY = "msgbody";
	public static final String COLUMN_NAME_EVENT_TYPE = "eventtype";
	public static final String COLUMN_NAME_EVENT_MSG_TIME = "msgtime";
	
	/**
	 * Created eagerly. Only saveMessage is synchronized, which keeps its insert and its rowid
	 * lookup together against other saves on this instance.
	 */
	private static ExtraMsgDao instance = new ExtraMsgDao();

	private ExtraMsgDao() {
	};

	public static ExtraMsgDao getInstance() {
		return instance;
	}

	/**
	 * Returns the new row's id, or -1 if the database is not open or the lookup finds no row.
	 */
	public synchronized Integer saveMessage(ExtraMsg message) {
		SQLiteDatabase db = MyDbHelper.getDB();
		int result = -1;

		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_MSG_ID, message.getMsgid());
			values.put(COLUMN_NAME_NAME, message.getMsgName());
			values.put(COLUMN_NAME_BODY, message.getMsgbody());
			// Stored as the ordinal, so the order of the EventType constants must stay the same
			// for existing rows to read back as the same type.
			values.put(COLUMN_NAME_EVENT_TYPE, message.getEventtype().ordinal());
			values.put(COLUMN_NAME_EVENT_MSG_TIME, message.getMsgtime());
			
			db.insert(TABLE_NAME, null, values);
			
			// last_insert_rowid() belongs to the connection. Selecting it from the table yields
			// one identical row per stored row, and the first of them is taken.
			Cursor cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			
			cursor.close();
		}
		
		return result;
	}

	public void updateMessage(int id, ContentValues values) {
		SQLiteDatabase db = MyDbHelper.getDB();
		
		if (db.isOpen()) {
			// Matches rows by msgid, not by id, using the int as text: id 42 updates every row
			// whose msgid is "42".
			db.update(TABLE_NAME, values, "msgid = ?", new String[] { String.valueOf(id) });
		}
	}

	/**
	 * Returns every row for msgid, newest first, or an empty list if there are none or the
	 * database is closed.
	 */
	public List<ExtraMsg> getMessagesList(String msgid) {
		SQLiteDatabase db = MyDbHelper.getDB();
		List<ExtraMsg> msgs = new ArrayList<ExtraMsg>();
		
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_MSG_ID + " = ? " + "order by " + COLUMN_NAME_ID + " desc",
					new String[] { msgid });
			
			while (cursor.moveToNext()) {
				ExtraMsg message = new ExtraMsg();
				String mid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSG_ID));
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				String body = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BODY));
				long time = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_EVENT_MSG_TIME));
				int eventtype = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_EVENT_TYPE));
				
				message.setMsgid(mid);
				message.setMsgbody(body);
				message.setMsgName(name);
				message.setMsgtime(time);
				// An ordinal that matches none of the four listed constants leaves setEventtype
				// uncalled for that message.
				if (eventtype == ExtraMsg.EventType.ACT.ordinal()) {
					message.setEventtype(ExtraMsg.EventType.ACT);
				} else if (eventtype == ExtraMsg.EventType.BID.ordinal()) {
					message.setEventtype(ExtraMsg.EventType.BID);
				} else if (eventtype == ExtraMsg.EventType.GAME.ordinal()) {
					message.setEventtype(ExtraMsg.EventType.GAME);
				} else if (eventtype == ExtraMsg.EventType.SYSTEM.ordinal()) {
					message.setEventtype(ExtraMsg.EventType.SYSTEM);
				}
				
				msgs.add(message);
			}
			
			cursor.close();
			
			return msgs;
		}
		
		
		return msgs;
	}

	/**
	 * Uses the same mapping as above but returns one page: offset "20" and pagesize "10" skip the
	 * 20 newest rows and return the next 10, still newest first.
	 */
	public List<ExtraMsg> getMessagesList(String msgid, String offset, String pagesize) {
		SQLiteDatabase db = MyDbHelper.getDB();
		List<ExtraMsg> msgs = new LinkedList<ExtraMsg>();
		if (db.isOpen()) {
			String filterOrder = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_MSG_ID + " = ? order by " + COLUMN_NAME_ID + " desc limit ? offset ?";
			Cursor cursor = db.rawQuery(filterOrder, new String[] { msgid, pagesize, offset });
			while (cursor.moveToNext()) {
				ExtraMsg message = new ExtraMsg();
				String mid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSG_ID));
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				String body = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BODY));
				long time = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_EVENT_MSG_TIME));
				int eventtype = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_EVENT_TYPE));
				
				message.setMsgid(mid);
				message.setMsgbody(body);
				message.setMsgName(name);
				message.setMsgtime(time);
				if (eventtype == ExtraMsg.EventType.ACT.ordinal()) {
					message.setEventtype(ExtraMsg.EventType.ACT);
				} else if (eventtype == ExtraMsg.EventType.BID.ordinal()) {
					message.setEventtype(ExtraMsg.EventType.BID);
				} else if (eventtype == ExtraMsg.EventType.GAME.ordinal()) {
					message.setEventtype(ExtraMsg.EventType.GAME);
				} else if (eventtype == ExtraMsg.EventType.SYSTEM.ordinal()) {
					message.setEventtype(ExtraMsg.EventType.SYSTEM);
				}
				
				msgs.add(message);
			}
			cursor.close();
			
			return msgs;
		}
		
		return msgs;
	}

	/**
	 * Counts the rows for msgid; the result is 0 when none exist or the database is closed.
	 */
	public int getMessagesCount(String msgid) {
		int count = 0;
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME + " where " + COLUMN_NAME_MSG_ID + " = ?", new String[] { msgid });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns the msgtime of the row with the highest id, which is the last one inserted rather
	 * than the one with the largest time; 0 when msgid has no rows.
	 */
	public long getLastMsgTime(String msgid) {
		long result = 0;
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select " + COLUMN_NAME_EVENT_MSG_TIME + " from " + TABLE_NAME + " where " + COLUMN_NAME_MSG_ID + " = ? order by " + COLUMN_NAME_ID + " desc LIMIT 1", new String[] { msgid });
			if(cursor.getCount() == 0){
				cursor.close();
				return result;
			}
			cursor.moveToFirst();
			result = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_EVENT_MSG_TIME));
			cursor.close();
		}
		return result;
	}
	/**
	 * Deletes every row that shares this msgid.
	 */
	public void deleteMessage(String msgId) {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_MSG_ID + " = ?", new String[] { msgId });
		}
	}
	/**
	 * Empties the table, since a null where clause matches all rows.
	 */
	public void deleteAllMessage() {
		SQLiteDatabase db = MyDbHelper.getDB();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
		}
	}
}
