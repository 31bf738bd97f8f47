/*
 * Builds every path from getSDPath; the folder getters create their folder on each call before
 * they return it. Beyond paths, the class writes a stream to a file, copies text to the clipboard,
 * starts DownService for an apk, and turns a picked Uri back into a file path.
 */
package com.tellelin.framework.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.tellelin.framework.services.DownService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's folders and files on the SD card, under getSDPath().
 */
public class FileUtils {

	/**
	 * The app's root folder, ending with a separator.
	 */
	public static String getSDPath() {
		// External storage root plus the app folder; callers append names directly after it.
		return Environment.getExternalStorageDirectory().getPath() + "/ttqjh/";
	}

	private static File getDir(String name) {
		File dir = new File(getSDPath() + name);
		// Every getter goes through here, so the folder exists on return whenever it could be
		// created.
		dir.mkdirs();
		return dir;
	}

	/** Image loader disk cache. */
	public static File getCaches() {
		return getDir("caches");
	}

	/** Where the user saves pictures. */
	public static File getImageCaches() {
		return getDir("images");
	}

	public static File getVoiceCaches() {
		return getDir("voices");
	}

	public static File getGames() {
		return getDir("games");
	}

	/** The photo being posted (taken, picked or downloaded). */
	public static File getPhotoFile() {
		// A fixed name, so each new photo replaces the one before it.
		return new File(getDir("photo"), "photo.jpg");
	}

	/** One photo file per picture type. */
	public static File getPhotoFileB(String type) {
		// Example: type "a" gives photo/photo_a.jpg.
		return new File(getDir("photo"), "photo_" + type + ".jpg");
	}

	public static File getPhotoFileC() {
		return new File(getDir("photo"), "photo_c.jpg");
	}

	/** The head image being uploaded. */
	public static File getPhotoFileC2() {
		return new File(getDir("photo"), "photo_c2.jpg");
	}

	public static void delPhotoFile() {
		// Deleting a missing file just returns false, and the result is ignored.
		getPhotoFile().delete();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static void write2SdCard(String path, InputStream in) throws IOException {
		File file = new File(path);
		// Creates any missing parent folders first, because FileOutputStream does not.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4 KB chunks until read returns -1.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			// out is closed even when a read or a write throws; in stays open for the caller to
			// close.
			out.close();
		}
	}

	/** Puts text on the clipboard. */
	public static void copy(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** Downloads the apk at url as title.apk in DownService, which opens it when done. */
	public static void downApk(Context context, String title, String url) {
		Intent i = new Intent(context, DownService.class);
		i.putExtra("title", title);
		// DownService reads the link under the "updateurl" key and the name under "title".
		i.putExtra("updateurl", url);
		context.startService(i);
	}

	/**
	 * The file path of a picked file: a file Uri, a storage or media document Uri (Android 4.4+),
	 * or a content Uri with a _data column. Null when the provider has no such row.
	 */
	public static String getPath(Context context, Uri uri) {
		// file: Uris already carry the path.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] selectionArgs = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:id, for example image:12.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// For external-storage documents the part after the colon is a path relative to
				// the storage root.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			// media document, e.g. image:12
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Every other document Uri is looked up in the images table by the id after the colon.
			selection = MediaStore.Images.Media._ID + "=?";
			selectionArgs = new String[] { split[1] };
		}
		// For a plain content Uri the selection stays null, so the first row of that Uri's own
		// table gives the answer.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The cursor is closed on both return paths.
			cursor.close();
		}
	}
}
