package com.telnedex.multiwindow.full;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceActivity.Header;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: resolves this package's launcher intent as the home screen would, launches that
 * activity in Robolectric and prints the header rows that the settings screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MWCMain main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(MWCMain.class), launch).setup().get();
		ListAdapter headers = main.getListAdapter();
		for (int i = 0; i < headers.getCount(); i++) {
			Header h = (Header) headers.getItem(i);
			CharSequence summary = h.getSummary(main.getResources());
			System.out.println(h.getTitle(main.getResources()) + (summary == null ? "" : " - " + summary));
		}
	}
}
