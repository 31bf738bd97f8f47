/*
 * Opens one SQLite database per signed-in user and creates all five tables the DAOs use. The file
 * name comes from Global's current user when the helper is constructed. The single static instance
 * is reused until closeDB clears it, so the next getDB builds a helper for whichever user is
 * current then. Table and column names for tempusers, extrausers and extramsg come from the DAO
 * constants, so renaming a constant there changes the schema created here.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellelin.sns.Global;

public class MyDbHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2;
	private static MyDbHelper instance;

	/**
	 * Same columns as the two DAO contact tables, with username as the primary key.
	 */
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS users (nick TEXT, username TEXT PRIMARY KEY, gender TEXT, icon TEXT);";

	private static final String TEMP_USERNAME_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TempUserDao.TABLE_NAME + " (" + TempUserDao.COLUMN_NAME_NICK + " TEXT, "
			+ TempUserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, " + TempUserDao.COLUMN_NAME_GENDER + " TEXT, " + TempUserDao.COLUMN_NAME_ICON + " TEXT);";


	private static final String EXTRA_USERNAME_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ExtraUserDao.TABLE_NAME + " (" + ExtraUserDao.COLUMN_NAME_NICK + " TEXT, "
			+ ExtraUserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, " + ExtraUserDao.COLUMN_NAME_GENDER + " TEXT, " + ExtraUserDao.COLUMN_NAME_ICON + " TEXT);";

	/**
	 * id is AUTOINCREMENT, so SQLite never reuses an id after deletes.
	 */
	private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS new_friends_msgs ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, usercode TEXT, "
			+ "gender TEXT, icon TEXT, type TEXT, "
			+ "groupid TEXT, groupname TEXT, reason TEXT, "
			+ "status INTEGER, isInviteFromMe INTEGER, time TEXT); ";
	
	
	/**
	 * Here id is INTEGER PRIMARY KEY without AUTOINCREMENT, an alias of rowid, which ExtraMsgDao
	 * reads back through last_insert_rowid().
	 */
	private static final String EXTRAMSG_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ExtraMsgDao.TABLE_NAME + " ("
			+ ExtraMsgDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, " 
			+ ExtraMsgDao.COLUMN_NAME_MSG_ID + " TEXT, " 
			+ ExtraMsgDao.COLUMN_NAME_NAME + " TEXT, " 
			+ ExtraMsgDao.COLUMN_NAME_BODY + " TEXT, " 
			+ ExtraMsgDao.COLUMN_NAME_EVENT_TYPE + " INTEGER, " 
			+ ExtraMsgDao.COLUMN_NAME_EVENT_MSG_TIME + " INTEGER);";
	
	private MyDbHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	/**
	 * Creates the helper on the first call only; later calls ignore their context argument.
	 */
	public static MyDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MyDbHelper(context);
		}
		return instance;
	}

	/**
	 * Read once per helper: user "u1" gives "u1_demo.db".
	 */
	private static String getUserDatabaseName() {
		return Global.getUserInstance().getUser() + "_demo.db";
	}

	/**
	 * Called only when the file does not yet exist; IF NOT EXISTS keeps a repeated statement
	 * harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(TEMP_USERNAME_TABLE_CREATE);
		db.execSQL(EXTRA_USERNAME_TABLE_CREATE);
		db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
		db.execSQL(EXTRAMSG_TABLE_CREATE);
	}

	/**
	 * Empty, so moving from an older version changes only the stored version number, not the
	 * tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Closes the database and drops the instance. An exception while getting the database is
	 * printed, and the instance is cleared either way.
	 */
	public static void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}

	/**
	 * Makes sure the helper exists, using the application context, then returns the writable
	 * database; getting it opens the file and runs onCreate on first use.
	 */
	public static SQLiteDatabase getDB() {
		MyDbHelper.getInstance(Global.getInstance().getApplicationContext());
		return instance.getWritableDatabase();
	}

}
