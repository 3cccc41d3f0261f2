/*
 * Reports a UI action as a "ui_action" analytics event, without label or value.
 */
package com.bellalix.thememanager;

import com.google.analytics.tracking.android.EasyTracker;

public class AnalyticsWrapper {

	public void logEvent(String event) {
		EasyTracker.getTracker().sendEvent("ui_action", event, null, null);
	}
}
