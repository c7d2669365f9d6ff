/*
 * Tests the added-apps screen behind header 0, which lists an app's launcher activities from the
 * pipe-separated "lk_multiwindow_array" setting. The screen sorts rows by label and writes the
 * list back. It adds apps through a picker dialog and removes them through a row's image. Each add
 * or remove counts a change in "lk_mw_changes_made" and restarts the screen. Leaving after a
 * change shows the kill toast, whose button sends a command to su.
 */
package com.telnedex.multiwindow.full.fragments;

import static com.telnedex.multiwindow.full.Phone.click;
import static com.telnedex.multiwindow.full.Phone.first;
import static com.telnedex.multiwindow.full.Phone.install;
import static com.telnedex.multiwindow.full.Phone.launch;
import static com.telnedex.multiwindow.full.Phone.open;
import static com.telnedex.multiwindow.full.Phone.prefs;
import static com.telnedex.multiwindow.full.Phone.row;
import static com.telnedex.multiwindow.full.Phone.texts;
import static com.telnedex.multiwindow.full.Phone.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;

import com.telnedex.multiwindow.full.MWCMain;
import com.telnedex.multiwindow.full.Phone;
import com.telnedex.multiwindow.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiWindowTest {
	final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * The stored list, one package per entry, each followed by "|".
	 */
	private String added() {
		return Settings.System.getString(resolver, "lk_multiwindow_array");
	}

	@Test
	public void listsOneRowPerLauncherActivitySortedAndRewritesTheSetting() {
		install("z.pkg", "Zed");
		install("a.pkg", "Beta", "Abc");
		Settings.System.putString(resolver, "lk_multiwindow_array", "z.pkg|a.pkg|");
		ListView list = prefs(open(0).get());

		assertEquals(Arrays.asList("Add an app", "Added apps", "Abc", "Beta", "Zed"), titles(list));
		assertEquals("a.pkg|a.pkg|z.pkg|", added());
		// Row 0, the add row, and row 2, the first app, both show a drawable.
		assertNotNull(((ImageView) row(list, 0).findViewById(R.id.imageview)).getDrawable());
		assertNotNull(((ImageView) row(list, 2).findViewById(R.id.imageview)).getDrawable());
	}

	@Test
	public void showsThePlaceholderWhenNoAppIsAdded() {
		assertEquals(Arrays.asList("Add an app", "Added apps", "No apps added yet"), titles(prefs(open(0).get())));
	}

	private static Dialog pickerOf(MWCMain screen) {
		click(prefs(screen), 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void pickingAnAppAddsItCountsTheChangeAndRestartsTheScreen() {
		install("z.pkg", "Zed");
		install("a.pkg", "Abc");
		MWCMain screen = open(0).get();
		Dialog picker = pickerOf(screen);
		ListView apps = first(picker.getWindow().getDecorView(), ListView.class);
		// The picker lists every launcher activity sorted by label, this app's own "Split Window
		// Settings" among them, so Zed is at position 2.
		assertEquals(Arrays.asList("Abc", "Split Window Settings", "Zed"), texts(apps, R.id.app_name));

		click(apps, 2);
		assertFalse(picker.isShowing());
		assertEquals(1, Settings.System.getInt(resolver, "lk_mw_changes_made", 0));
		assertTrue(screen.isFinishing());
		MWCMain restarted = launch(shadowOf(screen).getNextStartedActivity()).get();
		// The restarted screen reads the setting again and lists the pick.
		assertEquals(Arrays.asList("Add an app", "Added apps", "Zed"), titles(prefs(restarted)));
		assertEquals("z.pkg|", added());
	}

	@Test
	public void pickingAnAppAlreadyListedKeepsThePickerOpen() {
		install("a.pkg", "Abc");
		Settings.System.putString(resolver, "lk_multiwindow_array", "a.pkg|");
		Dialog picker = pickerOf(open(0).get());

		click(first(picker.getWindow().getDecorView(), ListView.class), 0);
		assertEquals("Already Picked", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isShowing());
		assertEquals("a.pkg|", added());
	}

	@Test
	public void removingAnAppDropsEveryCopyOfItsPackage() {
		install("z.pkg", "Zed");
		install("a.pkg", "Abc", "Beta");
		Settings.System.putString(resolver, "lk_multiwindow_array", "z.pkg|a.pkg|");
		MWCMain screen = open(0).get();

		row(prefs(screen), 2).findViewById(R.id.imageview).performClick();
		assertEquals("z.pkg|", added());
		assertEquals(1, Settings.System.getInt(resolver, "lk_mw_changes_made", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void leavingAfterAChangeOffersTheRestartAndKillNowKillsTheService() throws Exception {
		install("a.pkg", "Abc");
		ActivityController<MWCMain> screen = open(0);
		click(first(pickerOf(screen.get()).getWindow().getDecorView(), ListView.class), 0);
		// As Android does it, the restarted screen comes up before the finished one goes.
		ActivityController<MWCMain> restarted = launch(shadowOf(screen.get()).getNextStartedActivity());
		screen.pause().stop().destroy();
		Phone.idle();
		assertEquals(0, ShadowToast.shownToastCount());

		restarted.pause().stop().destroy();
		Phone.idle();
		assertEquals(Arrays.asList("killall com.sec.android.app.FlashBarService"), Phone.pressOnKillToast("Restart now", 1));
	}

	@Test
	public void leavingWithoutAChangeOffersNothing() {
		open(0).pause().stop().destroy();
		Phone.idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
