/*
 * Checks how PackageManagerService reacts when the current theme, also flagged updated, is added
 * or removed. A plain removal resets xolo_theme to the default theme and clears the flag. A
 * removal that is part of a replacement leaves everything as it was. An add keeps the theme and
 * clears the flag. Both non-replacing cases broadcast THEME_CHANGED. Each case passes from
 * PackageReceiver's intent into the service and is run on the service's own looper.
 */
package com.bellalix.thememanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerServiceTest {

	private static final String THEME = "com.bellalix.theme.blue";

	// the current theme, flagged updated, is added or removed
	private static PackageManagerService packageChanged(String action, boolean replacing) {
		Host.bindSettingsService();
		Settings.Secure.putString(Host.app().getContentResolver(), "xolo_theme", THEME);
		Host.prefs().edit().putBoolean("updated_" + THEME, true).commit();
		new PackageReceiver().onReceive(Host.app(), new Intent(action,
				Uri.parse("package:" + THEME)).putExtra(Intent.EXTRA_REPLACING, replacing));
		// PackageReceiver only asks to start the service; the shadow records that intent, and it
		// is then delivered by hand.
		Intent start = shadowOf(Host.app()).getNextStartedService();
		// the host creates and starts the service before the binding is delivered
		PackageManagerService service = Robolectric.buildService(PackageManagerService.class).get();
		service.onCreate();
		service.onStartCommand(start, 0, 1);
		// The main looper is idled first, since Robolectric delivers the service binding there.
		// Then the service's own looper, read reflectively from mServiceLooper, runs the queued
		// change; in the other order the change would not yet find the binding.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		return service;
	}

	@Test
	public void removingCurrentThemeResetsToDefault() {
		packageChanged(Intent.ACTION_PACKAGE_REMOVED, false);
		assertEquals("com.bellalix.theme.xolodefault", Host.xoloTheme());
		assertFalse(Host.prefs().contains("updated_" + THEME));
		assertTrue(Host.themeChanged());
	}

	@Test
	public void replacingRemovalChangesNothing() {
		packageChanged(Intent.ACTION_PACKAGE_REMOVED, true);
		assertEquals(THEME, Host.xoloTheme());
		assertTrue(Host.prefs().contains("updated_" + THEME));
		assertFalse(Host.themeChanged());
	}

	@Test
	public void addingThemeClearsUpdatedFlag() {
		packageChanged(Intent.ACTION_PACKAGE_ADDED, false);
		assertEquals(THEME, Host.xoloTheme());
		assertFalse(Host.prefs().contains("updated_" + THEME));
		assertTrue(Host.themeChanged());
	}

	@Test
	public void laterChangeWhileBoundIsHandled() {
		PackageManagerService service = packageChanged(Intent.ACTION_PACKAGE_ADDED, false);
		// A second start, with id 2, arrives after the binding is in place and carries no
		// replacing extra; the removal must still reset the theme to the default.
		service.onStartCommand(new Intent().putExtra("packagename", THEME)
				.putExtra("action", Intent.ACTION_PACKAGE_REMOVED), 0, 2);
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		assertEquals("com.bellalix.theme.xolodefault", Host.xoloTheme());
	}
}
