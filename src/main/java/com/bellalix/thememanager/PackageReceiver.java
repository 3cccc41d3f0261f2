/*
 * Forwards a package broadcast to PackageManagerService as a started service. It passes the
 * package name from the package: URI, the broadcast action, and whether the change is a
 * replacement (false when the extra is absent).
 */
package com.bellalix.thememanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, PackageManagerService.class);
		service.putExtra("packagename", intent.getData().getSchemeSpecificPart());
		service.putExtra("action", intent.getAction());
		service.putExtra("replacing",
				intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
		context.startService(service);
	}
}
