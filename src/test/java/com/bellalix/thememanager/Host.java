/*
 * Test helpers that play the device's part under Robolectric. They read the themes preferences and
 * the xolo_theme secure setting, check for a THEME_CHANGED broadcast, fake installed theme
 * packages with preview drawables, and route binds for the com.lava.odm settings service.
 * openPromo then opens PreviewActivity through the promo broadcast. Tests install and bind first,
 * so the activity finds both the package and the service.
 */
package com.bellalix.thememanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.lava.odm.DangerousService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The host's part under Robolectric, as the phone would do it.
public class Host {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("themes", Context.MODE_PRIVATE);
	}

	static String xoloTheme() {
		return Settings.Secure.getString(app().getContentResolver(), "xolo_theme");
	}

	static boolean themeChanged() {
		return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i ->
				"com.bellalix.thememanager.action.THEME_CHANGED".equals(i.getAction()));
	}

	/**
	 * Meta-data mirrors what OfflineItem reads: isPaid, plus preview0 up to preview(n-1) holding
	 * ids 0x7f020000+i, each resolved to a ColorDrawable of colour 0xff000000+i. With previews 2,
	 * the ids are 0x7f020000 and 0x7f020001, and the colours are 0xff000000 and 0xff000001.
	 */
	static void installTheme(String packageName, int isPaid, int previews, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putInt("isPaid", isPaid);
		for (int i = 0; i < previews; i++) {
			info.applicationInfo.metaData.putInt("preview" + i, 0x7f020000 + i);
			shadowOf(app().getPackageManager()).addDrawableResolution(packageName,
					0x7f020000 + i, new ColorDrawable(0xff000000 + i));
		}
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	static void bindSettingsService() {
		// Any bindService for that component name gets DangerousService's binder in-process, so
		// its command 2 writes the secure setting directly.
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName("com.lava.odm", DangerousService.class.getName()),
				Robolectric.setupService(DangerousService.class).onBind(null));
	}

	// sends the promo broadcast and starts the activity that its receiver asked for
	static PreviewActivity openPromo(String packageName) {
		// AsyncTasks then run on the calling thread, so background work started while handling the
		// broadcast or creating the activity has finished by the following idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app().sendBroadcast(new Intent("com.bellalix.thememanager.action.THEME_PROMO")
				.putExtra("data", packageName));
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow only records the intent the receiver started; the activity is built from it
		// by hand and taken through create, start and resume.
		Intent started = shadowOf(app()).getNextStartedActivity();
		PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class,
				started).setup().get();
		// A second idle runs work posted during activity setup, before the caller inspects views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
