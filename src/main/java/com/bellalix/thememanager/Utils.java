/*
 * Static helpers over one private preferences file, "themes", where per-package flags live under
 * prefixed keys (new_, updated_, billed_), plus package-manager queries and a text drawable. A
 * flag that is absent reads as false. Writes use apply, so they reach disk asynchronously but show
 * in later reads in the same process.
 */
package com.bellalix.thememanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Utils {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("themes", Context.MODE_PRIVATE);
	}

	public static void clearNewTheme(Context context, String packageName) {
		getPrefs(context).edit().remove("new_" + packageName).apply();
	}

	public static void clearUpdatedTheme(Context context, String packageName) {
		getPrefs(context).edit().remove("updated_" + packageName).apply();
	}

	public static boolean isUpdatedTheme(Context context, String packageName) {
		return getPrefs(context).getBoolean("updated_" + packageName, false);
	}

	public static void setThemeBilled(Context context, String packageName) {
		getPrefs(context).edit().putBoolean("billed_" + packageName, true).apply();
	}

	/**
	 * Takes an Item rather than a name, yet reads the same billed_ key that setThemeBilled writes
	 * from a payment's product name.
	 */
	public static boolean isThemeBilled(Context context, Item item) {
		return getPrefs(context).getBoolean("billed_" + item.getPackageName(), false);
	}

	/**
	 * Any package the package manager knows counts; an unknown name gives false rather than
	 * throwing.
	 */
	public static boolean isPackageExists(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Tests the FLAG_SYSTEM bit; a package that is not installed counts as not a system app.
	 */
	public static boolean isSystemApp(Context context, String packageName) {
		try {
			return (context.getPackageManager().getApplicationInfo(packageName, 0).flags
					& ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Draws the text at 32px, centred horizontally on the bounds, with its baseline at the
	 * vertical centre, so the glyphs sit above the middle. The drawable reports no intrinsic size,
	 * so a caller must set its bounds or nothing visible is drawn.
	 */
	public static Drawable colorTextDrawable(int color, final String text) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(32);
		return new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				Rect bounds = getBounds();
				canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY(), paint);
			}

			@Override
			public void setAlpha(int alpha) {
				paint.setAlpha(alpha);
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
				paint.setColorFilter(cf);
			}

			@Override
			public int getOpacity() {
				// Reported translucent because only the text pixels are painted.
				return PixelFormat.TRANSLUCENT;
			}
		};
	}
}
