/*
 * Drives PreviewActivity through Host against a faked package manager and settings service,
 * checking what each theme state shows and does. An installed free theme shows its previews and
 * Apply. Applying writes xolo_theme, broadcasts THEME_CHANGED and sends the user home. A paid
 * theme applies only after a billed payment broadcast. A missing theme offers Install from the
 * market. Update and Delete work for a user theme and are hidden for a system one. A local
 * receiver counts rfresh_action broadcasts in each test.
 */
package com.bellalix.thememanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fortumo.android.Fortumo;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

	private static final String THEME = "com.bellalix.theme.blue";

	/**
	 * A one-slot array lets the anonymous receiver increment it; each test gets a new instance, so
	 * the count restarts at 0.
	 */
	private final int[] refreshes = new int[1];

	@Before
	public void setUp() {
		Host.bindSettingsService();
		LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshes[0]++;
			}
		}, new IntentFilter("rfresh_action"));
	}

	private static Button button(PreviewActivity activity, int id) {
		return (Button) activity.findViewById(id);
	}

	@Test
	public void promoOpensInstalledThemePreviews() {
		// Two previews give a pager of two pages, and page 0 shows the ColorDrawable for i = 0,
		// whose colour is 0xff000000. The new_ flag is set so the test can check that opening
		// clears it and sends one refresh.
		Host.installTheme(THEME, 0, 2, 0);
		Host.prefs().edit().putBoolean("new_" + THEME, true).commit();
		PreviewActivity activity = Host.openPromo(THEME);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		ImageView preview = (ImageView) pager.findViewWithTag(0).findViewById(R.id.previewloading);
		assertEquals(0xff000000, ((ColorDrawable) preview.getDrawable()).getColor());
		assertEquals("Apply", button(activity, R.id.useit).getText().toString());
		assertFalse(Host.prefs().contains("new_" + THEME));
		assertEquals(1, refreshes[0]);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void applyWritesThemeAndFinishesAfterCrouton() throws Exception {
		Host.installTheme(THEME, 0, 1, 0);
		// A launcher is registered as the HOME activity so that the test can check that applying
		// ends by starting it.
		ComponentName launcher = new ComponentName("com.android.launcher", "Launcher");
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(launcher, home);
		PreviewActivity activity = Host.openPromo(THEME);
		button(activity, R.id.useit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(THEME, Host.xoloTheme());
		assertTrue(Host.themeChanged());
		assertEquals(launcher, shadowOf(Host.app()).getNextStartedActivity().getComponent());
		assertEquals(2, refreshes[0]);
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream()
				.anyMatch(log -> log.msg.contains("applying theme")));
		// Finishing waits on a delay: it has not happened right after the click, but it has once
		// the main clock moves on 10 seconds.
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());

		// Applying the holo theme leaves xolo_theme null even though THEME had just been written,
		// so this package clears the setting rather than writing its name.
		Host.installTheme("com.bellalix.theme.holo", 0, 1, 0);
		button(Host.openPromo("com.bellalix.theme.holo"), R.id.useit).performClick();
		assertNull(Host.xoloTheme());
	}

	@Test
	public void paidThemeAppliesOnlyOnceBilled() {
		Host.installTheme(THEME, 1, 1, 0);
		PreviewActivity activity = Host.openPromo(THEME);
		button(activity, R.id.useit).performClick();
		// makePayment only records the request in lastPaymentRequest; its product name is the
		// theme's package name, and nothing has been applied yet.
		assertEquals(THEME, activity.lastPaymentRequest.productName);
		assertNull(Host.xoloTheme());

		// Status 1 is not MESSAGE_STATUS_BILLED, so PaymentStatusReceiver stores nothing and the
		// next click still applies nothing.
		Intent payment = new Intent("com.fortumo.android.PAYMENT_STATUS_CHANGED")
				.putExtra("product_name", THEME).putExtra("billing_status", 1);
		Host.app().sendBroadcast(payment, "com.bellalix.PAYMENT_BROADCAST_PERMISSION");
		shadowOf(Looper.getMainLooper()).idle();
		button(activity, R.id.useit).performClick();
		assertNull(Host.xoloTheme());

		// With the billed status, the receiver writes billed_ for the theme, and the next click
		// applies it.
		payment.putExtra("billing_status", Fortumo.MESSAGE_STATUS_BILLED);
		Host.app().sendBroadcast(payment, "com.bellalix.PAYMENT_BROADCAST_PERMISSION");
		shadowOf(Looper.getMainLooper()).idle();
		button(activity, R.id.useit).performClick();
		assertEquals(THEME, Host.xoloTheme());
	}

	@Test
	public void missingThemeInstallsFromMarket() {
		String missing = "com.bellalix.theme.missing";
		PreviewActivity activity = Host.openPromo(missing);
		// With no installed package there is no meta-data, so there are zero preview pages and the
		// Delete button is hidden.
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.GONE, button(activity, R.id.deleteit).getVisibility());
		Button install = button(activity, R.id.useit);
		assertEquals("Install", install.getText().toString());
		install.performClick();
		assertEquals("market://details?id=" + missing,
				shadowOf(Host.app()).getNextStartedActivity().getDataString());

		// With checkActivities(true), starting an activity that nothing resolves fails, so the
		// second click ends in the Play-not-found toast instead of a market launch.
		shadowOf(Host.app()).checkActivities(true);
		install.performClick();
		assertEquals(activity.getString(R.string.play_not_found), ShadowToast.getTextOfLatestToast());

		// Once the package is installed, regaining window focus makes the activity check again and
		// relabel the button as Apply.
		Host.installTheme(missing, 0, 0, 0);
		activity.onWindowFocusChanged(true);
		assertEquals("Apply", install.getText().toString());
	}

	@Test
	public void updateAndDeleteShowOnlyWhenTheyApply() {
		Host.installTheme(THEME, 0, 1, 0);
		// The updated_ flag makes Update open the market page; Delete on this user-installed theme
		// requests an uninstall with a package: URI.
		Host.prefs().edit().putBoolean("updated_" + THEME, true).commit();
		PreviewActivity activity = Host.openPromo(THEME);
		button(activity, R.id.updateit).performClick();
		assertEquals("market://details?id=" + THEME,
				shadowOf(Host.app()).getNextStartedActivity().getDataString());
		button(activity, R.id.deleteit).performClick();
		Intent uninstall = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		assertEquals("package:" + THEME, uninstall.getDataString());

		// The same setup with FLAG_SYSTEM hides both Update and Delete.
		Host.installTheme("com.bellalix.theme.system", 0, 1, ApplicationInfo.FLAG_SYSTEM);
		PreviewActivity system = Host.openPromo("com.bellalix.theme.system");
		assertEquals(View.GONE, button(system, R.id.updateit).getVisibility());
		assertEquals(View.GONE, button(system, R.id.deleteit).getVisibility());
	}
}
