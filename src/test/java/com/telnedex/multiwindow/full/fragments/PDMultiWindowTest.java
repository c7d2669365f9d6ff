/*
 * Tests the framework-apps screen behind header 1, which shows a checkbox per framework package
 * and keeps the enabled packages in "lk_predefined_multiwindow", joined by "|". An empty setting
 * is seeded with a fixed list of packages, and each click removes or appends a package. Leaving
 * after a click shows the kill toast.
 */
package com.telnedex.multiwindow.full.fragments;

import static com.telnedex.multiwindow.full.Phone.click;
import static com.telnedex.multiwindow.full.Phone.install;
import static com.telnedex.multiwindow.full.Phone.open;
import static com.telnedex.multiwindow.full.Phone.prefs;
import static com.telnedex.multiwindow.full.Phone.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.widget.ListView;

import com.telnedex.multiwindow.full.MWCMain;
import com.telnedex.multiwindow.full.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PDMultiWindowTest {
	final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Runs before each test, so each screen finds these three packages installed.
	 */
	@Before
	public void installSomeFrameworkApps() {
		install("com.android.browser", "Browser");
		install("com.android.contacts", "Contacts");
		install("com.android.email", "Email");
	}

	private String enabled() {
		return Settings.System.getString(resolver, "lk_predefined_multiwindow");
	}

	private static boolean checked(ListView list, int row) {
		return ((CheckBoxPreference) list.getAdapter().getItem(row)).isChecked();
	}

	@Test
	public void seedsAnEmptySettingAndAClickTogglesThePackage() {
		ListView list = prefs(open(1).get());
		assertEquals(Arrays.asList("Browser", "Email"), titles(list));
		assertTrue(checked(list, 0) && checked(list, 1));
		assertEquals("com.android.browser|com.android.calendar|com.android.contacts|com.android.email|"
				+ "com.android.gallery3d|com.android.mms|", enabled());

		click(list, 1);
		assertEquals("com.android.browser|com.android.calendar|com.android.contacts|com.android.gallery3d|"
				+ "com.android.mms|", enabled());
		assertFalse(checked(list, 1));
		// Checking Email again appends it at the end, not at its former place.
		click(list, 1);
		assertEquals("com.android.browser|com.android.calendar|com.android.contacts|com.android.gallery3d|"
				+ "com.android.mms|com.android.email|", enabled());
	}

	@Test
	public void checksOnlyTheStoredPackages() {
		// Only the stored package is checked, and a non-empty setting is kept as it is.
		Settings.System.putString(resolver, "lk_predefined_multiwindow", "com.android.email|");
		ListView list = prefs(open(1).get());
		assertFalse(checked(list, 0));
		assertTrue(checked(list, 1));
		assertEquals("com.android.email|", enabled());
	}

	@Test
	public void leavingAfterAClickOffersTheRestartAndLaterSendsNothing() throws Exception {
		ActivityController<MWCMain> screen = open(1);
		click(prefs(screen.get()), 0);
		screen.pause().stop().destroy();
		Phone.idle();
		assertEquals(Arrays.asList(), Phone.pressOnKillToast("Later", 0));
	}
}
