// Stand-in for Google Analytics v2, which no registry serves: it logs what it is given.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getLocalClassName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getLocalClassName());
	}
}
