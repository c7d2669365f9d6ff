/*
 * Tests MWCMain's header list and what each header does, using Phone to launch the activity, click
 * header rows and read the su log. Header positions follow the default list: 2 opens the timer
 * dialog, 3 resets the window service and 4 is Donate. The timer tests read and write the value in
 * Settings.System in milliseconds.
 */
package com.telnedex.multiwindow.full;

import static com.telnedex.multiwindow.full.Phone.click;
import static com.telnedex.multiwindow.full.Phone.home;
import static com.telnedex.multiwindow.full.Phone.launch;
import static com.telnedex.multiwindow.full.Phone.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceActivity.Header;
import android.provider.Settings;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MWCMainTest {
	/**
	 * Radio button labels in dialog order, so checked(timer, i) looks up the button at index i.
	 */
	static final String[] TIMES = {"3 seconds", "5 seconds", "10 seconds", "No timer"};

	private static List<String> headers(MWCMain main) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < main.getListAdapter().getCount(); i++) {
			titles.add(((Header) main.getListAdapter().getItem(i)).getTitle(main.getResources()).toString());
		}
		return titles;
	}

	@Test
	public void listsTheHeadersLessTimerOn412AndDonateFromShortcut() {
		assertEquals(Arrays.asList("Added apps", "Framework apps", "Window timer", "Reset the window service", "Donate"),
				headers(home()));

		assertEquals(Arrays.asList("Added apps", "Framework apps", "Window timer", "Reset the window service"),
				headers(launch(new Intent(Intent.ACTION_MAIN).putExtra("isComingFromSC", true)).get()));

		ShadowBuild.setVersionRelease("4.1.2");
		assertEquals(Arrays.asList("Added apps", "Framework apps", "Reset the window service", "Donate"),
				headers(home()));
	}

	private static Dialog openTimer() {
		click(home().getListView(), 2);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Finds the radio button by its label and reports whether it is checked.
	 */
	private static boolean checked(Dialog timer, int button) {
		return ((RadioButton) withText(timer.getWindow().getDecorView(), TIMES[button])).isChecked();
	}

	@Test
	public void timerPreselectsTheStoredValueAndOkWritesTheChoice() throws Exception {
		Dialog timer = openTimer();
		assertTrue(timer.isShowing());
		// With nothing stored, the first option, 3 seconds, is checked.
		assertTrue(checked(timer, 0));

		withText(timer.getWindow().getDecorView(), "10 seconds").performClick();
		withText(timer.getWindow().getDecorView(), "OK").performClick();
		// Choosing "10 seconds" stores 10000, the option's value in milliseconds.
		assertEquals(10000, Settings.System.getLong(timer.getContext().getContentResolver(), "lk_multiwindow_ewtimer"));
		assertFalse(timer.isShowing());
	}

	@Test
	public void timerWithAnUnknownStoredValueChecksNothingAndKeepsIt() throws Exception {
		// 7000 matches none of the four options, so no button is checked and OK leaves the value
		// as it was.
		Settings.System.putLong(RuntimeEnvironment.getApplication().getContentResolver(), "lk_multiwindow_ewtimer", 7000);
		Dialog timer = openTimer();
		for (int i = 0; i < TIMES.length; i++) {
			assertFalse(checked(timer, i));
		}
		withText(timer.getWindow().getDecorView(), "OK").performClick();
		assertEquals(7000, Settings.System.getLong(timer.getContext().getContentResolver(), "lk_multiwindow_ewtimer"));
		assertFalse(timer.isShowing());
	}

	@Test
	public void resetSendsTheCommandsToOneRootShellAndToasts() throws Exception {
		// Lines already in the su log are counted first so that only the lines from this click are
		// compared; suSent waits up to ten seconds for all four.
		int before = Phone.suLines();
		click(home().getListView(), 3);
		assertEquals(Arrays.asList("sysrw", "rm -r /data/data/com.sec.android.app.FlashBarService", "sysro", "exit"),
				Phone.suSent(before, 4));
		assertEquals("Window service data cleared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void donateViewsTheDonationPageAndFinishes() {
		// open clicks the Donate header and launches the activity that click starts; that activity
		// starts the view intent and finishes.
		MWCMain donate = Phone.open(4).get();
		Intent view = shadowOf(donate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_donations"));
		assertTrue(donate.isFinishing());
	}
}
