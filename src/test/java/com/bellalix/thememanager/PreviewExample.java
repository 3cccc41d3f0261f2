/*
 * Opens PreviewActivity for a fake installed theme with two previews, then prints the page count
 * and each action button's label and visibility. It asserts nothing, so it shows the screen's
 * state without checking it.
 */
package com.bellalix.thememanager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Starts the app in its host: mvn -B -ntp test -Dtest=PreviewExample
@RunWith(RobolectricTestRunner.class)
public class PreviewExample {

	@Test
	public void showPreview() {
		Host.installTheme("com.bellalix.theme.sample", 0, 2, 0);
		// Binding before openPromo means the settings service is in place when the activity is
		// created.
		Host.bindSettingsService();
		PreviewActivity activity = Host.openPromo("com.bellalix.theme.sample");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		System.out.println("previews: " + pager.getAdapter().getCount());
		for (int id : new int[] { R.id.useit, R.id.updateit, R.id.deleteit }) {
			Button button = (Button) activity.findViewById(id);
			System.out.println("button " + button.getText()
					+ (button.getVisibility() == View.VISIBLE ? ": visible" : ": hidden"));
		}
	}
}
