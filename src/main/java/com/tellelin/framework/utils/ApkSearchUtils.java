/*
 * Walks a directory tree for APK archives and reads each one's package name, version and icon
 * through PackageManager. For each archive it appends an ApkFile with an install status to
 * myFiles. The list is never cleared, so walks from several roots accumulate until setMyFiles
 * replaces it.
 */
package com.tellelin.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.tellelin.sns.entities.ApkFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkSearchUtils {
	/**
	 * Status codes: 0 means the same version is installed, 1 means not installed, and 2 means an
	 * older version is installed.
	 */
	private static int INSTALLED = 0;
	private static int UNINSTALLED = 1;
	private static int INSTALLED_UPDATE = 2;
	private Context context;
	private String packagename;
	private List<ApkFile> myFiles = new ArrayList<ApkFile>();

	public ApkSearchUtils(String packagename, Context context) {
		this.context = context;
		this.packagename = packagename;
	}

	public List<ApkFile> getMyFiles() {
		return myFiles;
	}

	public void setMyFiles(List<ApkFile> myFiles) {
		this.myFiles = myFiles;
	}

	public void FindAllAPKFile(File file) {
		if (file.isFile()) {
			String name_s = file.getName();
			ApkFile myFile = new ApkFile();
			// The suffix test ignores case, so .APK files count too.
			if (name_s.toLowerCase().endsWith(".apk")) {
				String apk_path = file.getAbsolutePath();
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageArchiveInfo(apk_path,
						PackageManager.GET_ACTIVITIES);
				// unparseable archive
				if (packageInfo == null)
					return;
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				// loadIcon reads from these paths, so both must point at the archive before it is
				// called.
				appInfo.sourceDir = apk_path;
				appInfo.publicSourceDir = apk_path;
				Drawable apk_icon = appInfo.loadIcon(pm);
				myFile.setApk_icon(apk_icon);
				String packageName = packageInfo.packageName;
				myFile.setPackageName(packageName);
				myFile.setFilePath(file.getAbsolutePath());
				String versionName = packageInfo.versionName;
				myFile.setVersionName(versionName);
				int versionCode = packageInfo.versionCode;
				myFile.setVersionCode(versionCode);
				int type = doType(pm, packageName, versionCode);
				myFile.setInstalled(type);
				myFiles.add(myFile);
			}

		} else {
			// listFiles gives null for unreadable or missing paths, which ends that branch of the
			// walk.
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File child : files)
					FindAllAPKFile(child);
			}
		}
	}

	public int doType(PackageManager pm, String packageName, int versionCode) {
		List<PackageInfo> installed = pm
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo pi : installed) {
			String pi_packageName = pi.packageName;
			int pi_versionCode = pi.versionCode;
			if (packageName.equals(pi_packageName)) {
				// Example: an archive with code 5 and an installed code of 3 gives
				// INSTALLED_UPDATE. An archive with code 3 and an installed code of 5 matches
				// neither branch, so the loop continues and ends at UNINSTALLED.
				if (versionCode == pi_versionCode)
					return INSTALLED;
				else if (versionCode > pi_versionCode)
					return INSTALLED_UPDATE;
			}
		}
		return UNINSTALLED;
	}
}
