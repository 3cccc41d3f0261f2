/*
 * Turns a broadcast whose "data" extra names a package into an OfflineItem, loads it, and opens
 * PreviewActivity for it in a new task, because the start comes from a receiver context rather
 * than an activity.
 */
package com.bellalix.thememanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ThemePromoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String packageName = intent.getStringExtra("data");

		OfflineItem item = new OfflineItem(packageName);

		item.load(context, null);

		Intent previewIntent = new Intent(context, PreviewActivity.class);
		previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		previewIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		previewIntent.putExtra("item", item);

		context.getApplicationContext().startActivity(previewIntent);
	}
}
