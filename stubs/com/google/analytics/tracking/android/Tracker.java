// Stand-in for Google Analytics v2: logs the events it is given.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(EasyTracker.TAG, "event " + category + ": " + action);
	}
}
