/*
 * Fills an Item's paid flag and preview ids from the installed theme's manifest meta-data, and
 * looks up the ApplicationInfo itself when none is given. If the package is missing or has no
 * meta-data, the fields keep their defaults.
 */
package com.bellalix.thememanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;

public class OfflineItem extends Item {

	private static final String TAG = "OfflineItem";

	public OfflineItem(String packageName) {
		super(packageName);
	}

	// reads isPaid and preview0, preview1, ... from the theme's meta-data
	public void load(Context context, ApplicationInfo info) {
		if (info == null) {
			try {
				info = context.getPackageManager().getApplicationInfo(
						packagename, PackageManager.GET_META_DATA);
			} catch (NameNotFoundException e) {
				Log.d(TAG, "not installed " + packagename);
				return;
			}
		}
		Bundle meta = info.metaData;
		if (meta == null) {
			return;
		}
		isPaid = meta.getInt("isPaid");
		int count = 0;
		// Keys are counted from preview0 up to the first gap, so preview0 and preview2 without
		// preview1 give one id.
		while (meta.containsKey("preview" + count)) {
			count++;
		}
		previewIds = new int[count];
		for (int i = 0; i < count; i++) {
			previewIds[i] = meta.getInt("preview" + i);
		}
	}
}
