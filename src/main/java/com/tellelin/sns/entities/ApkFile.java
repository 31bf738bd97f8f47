/*
 * Holds what is known about one apk file: icon, path, package name, version name and code, and an
 * installed value. It is filled one setter at a time and has no getters.
 */
package com.tellelin.sns.entities;

import android.graphics.drawable.Drawable;

/**
 * An apk file found on the SD card by ApkSearchUtils. installed is what its doType gives.
 */
public class ApkFile {

	private Drawable apk_icon;
	private String filePath;
	private String packageName;
	private String versionName;
	/**
	 * The integer version code, kept apart from the display name above it.
	 */
	private int versionCode;
	private int installed;

	public void setApk_icon(Drawable apk_icon) {
		this.apk_icon = apk_icon;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setInstalled(int installed) {
		this.installed = installed;
	}

}
