/*
 * Persists app settings and session values as key/value pairs in one named SharedPreferences file,
 * with a keep/read pair of static methods for each key. Each keep method opens the file, puts one
 * value and calls commit(), which writes to disk synchronously on the calling thread; its boolean
 * result is ignored here. Each read method returns a fixed default when the key is absent, so a
 * caller cannot tell an unset key from one that holds the default. A keep and its read must use
 * the same key string and value type, because reading a key stored under another type throws
 * ClassCastException.
 */
package com.tellelin.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	
	/**
	 * Every method opens preferences under this one name, so all keys below share a single file
	 * and clear() wipes them together; changing the name leaves values saved under the old name
	 * unreachable.
	 */
	private static final String PREFERENCES_NAME = "com.tellelin.ttqjh";
	
	/**
	 * 删除存储
	 * @param context
	 */
	public static void clear(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in the file, including user, pwd, token and the isfirst flag, so each
        // read method afterwards returns its default.
        editor.clear();
        // The editor's changes reach storage only through commit(), which blocks until the write
        // finishes; every keep method below ends the same way.
        editor.commit();
	}
	
	/**
	 * SharedPreferences 存isfirst
	 * @param context
	 */
	public static void keepFirst(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Only ever writes true, so the flag can go back to false only through clear().
        editor.putBoolean("isfirst", true);
        editor.commit();
    }
	
	/**
	 * 读取isfirst
	 * @param context
	 * @return
	 */
	public static boolean readFirst(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        // Returns false until keepFirst has run, and false again after clear().
        return pref.getBoolean("isfirst", false);
    }
	
	/**
	 * SharedPreferences 存text
	 * @param context
	 */
	public static void keepText(Context context,String text) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Passing null to putString removes the key, so readText then returns its empty default.
        editor.putString("text", text);
        editor.commit();
    }
	
	/**
	 * 读取text
	 * @param context
	 * @return
	 */
	public static String readText(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        // An empty string comes back both when nothing was saved and when "" was saved.
        return pref.getString("text", "");
    }
	
	/**
	 * SharedPreferences 存unread
	 * @param context
	 */
	public static void keepUnread(Context context,int unread) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Any int is stored as given; readUnread returns 0 when nothing was saved, the same value
        // as an explicit zero count.
        editor.putInt("unread", unread);
        editor.commit();
    }
	
	/**
	 * 读取unread
	 * @param context
	 * @return
	 */
	public static int readUnread(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        return pref.getInt("unread", 0);
    }
	
	/**
	 * SharedPreferences 存user
	 * @param context
	 */
	public static void keepUser(Context context,String user) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // As with keepText, a null user removes the key rather than storing null.
        editor.putString("user", user);
        editor.commit();
    }
	
	/**
	 * 读取user
	 * @param context
	 * @return
	 */
	public static String readUser(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        // Returns "" when no user is stored, including after clear().
        return pref.getString("user", "");
    }
	
	/**
	 * SharedPreferences 存logintype
	 * @param context
	 */
	public static void keepLoginType(Context context,String logintype) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("logintype", logintype);
        editor.commit();
    }
	
	/**
	 * 读取logintype
	 * @param context
	 * @return
	 */
	public static String readLoginType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        return pref.getString("logintype", "");
    }
	
	
	/**
	 * SharedPreferences 存password
	 * @param context
	 */
	public static void keepPwd(Context context,String pwd) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("pwd", pwd);
        editor.commit();
    }
	
	/**
	 * 读取password
	 * @param context
	 * @return
	 */
	public static String readPwd(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        // Returns "" when no password is stored or after clear().
        return pref.getString("pwd", "");
    }
	
	/**
	 * SharedPreferences 存token
	 * @param context
	 */
	public static void keepToken(Context context,String token) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);
        editor.commit();
    }
	
	/**
	 * 读取token
	 * @param context
	 * @return
	 */
	public static String readToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        return pref.getString("token", "");
    }
	
	
	/**
	 * SharedPreferences 存Md5
	 * @param context
	 */
	public static void keepSplashMd5(Context context,String md5) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // The key is "splash", not "md5"; readSplashMd5 must read the same key for the value to
        // round-trip.
        editor.putString("splash", md5);
        editor.commit();
    }
	
	/**
	 * 读取Md5
	 * @param context
	 * @return
	 */
	public static String readSplashMd5(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        return pref.getString("splash", "");
    }
	
	/**
	 * SharedPreferences 存lastlinenumber
	 * @param context
	 */
	public static void keepLastLineNumber(Context context,int lastlinenumber) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("lastlinenumber", lastlinenumber);
        editor.commit();
    }
	
	/**
	 * 读取lastlinenumber
	 * @param context
	 * @return
	 */
	public static int readLastLineNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        // Returns 0 when no line number has been saved.
        return pref.getInt("lastlinenumber", 0);
    }
	
	/**
	 * SharedPreferences 存secretpwd
	 * @param context
	 */
	public static void keepSecretPwd(Context context,boolean secretpwd) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("secretpwd", secretpwd);
        editor.commit();
    }
	
	/**
	 * 读取secretpwd
	 * @param context
	 * @return
	 */
	public static boolean readSecretPwd(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        // Defaults to false when nothing was saved.
        return pref.getBoolean("secretpwd", false);
    }
	
	/**
	 * SharedPreferences 存noimagemode
	 * @param context
	 */
	public static void keepNoImageMode(Context context,boolean isOpen) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("noimagemode", isOpen);
        editor.commit();
    }
	
	/**
	 * 读取noimagemode
	 * @param context
	 */
	public static boolean readNoImageMode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        // Defaults to false, so the mode reads as off until keepNoImageMode(context, true) is
        // stored.
        return pref.getBoolean("noimagemode", false);
    }
	
	/**
	 * SharedPreferences 存扬声器
	 * @param context
	 */
	public static void keepSpeakerEnable(Context context,boolean isEnable) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("enablespeaker", isEnable);
        editor.commit();
    }
	
	/**
	 * 读扬声器
	 * @param context
	 */
	public static boolean readSpeakerEnable(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        // Unlike the other boolean flags here, the speaker setting defaults to true, so it reads
        // as enabled until keepSpeakerEnable(context, false) is stored.
        return pref.getBoolean("enablespeaker", true);
    }
	
	/**
	 * SharedPreferences 存sound
	 * @param context
	 */
	public static void keepSoundEnable(Context context,boolean isEnable) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("enablesound", isEnable);
        editor.commit();
    }
	
	/**
	 * 读sound
	 * @param context
	 */
	public static boolean readSoundEnable(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        // Sound and vibration both default to false, the opposite of the speaker default.
        return pref.getBoolean("enablesound", false);
    }
	
	/**
	 * SharedPreferences 存vibration
	 * @param context
	 */
	public static void keepVibrationEnable(Context context,boolean isEnable) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("enablevibration", isEnable);
        editor.commit();
    }
	
	/**
	 * 读vibration
	 * @param context
	 */
	public static boolean readVibrationEnable(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        return pref.getBoolean("enablevibration", false);
    }

    /**
     * SharedPreferences 存checktime
     * @param context
     * @param checktime
     */
    public static void keepCheckTime(Context context,long checktime) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Stored as a long under "checktime"; readCheckTime returns 0 when nothing was saved.
        editor.putLong("checktime", checktime);
        editor.commit();
    }

    /**
     * 读取checktime
     * @param context
     * @return
     */
    public static long readCheckTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
        return pref.getLong("checktime", 0);
    }
}
