package com.telnedex.multiwindow.full;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnedex.multiwindow.full.fragments.KillToastDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * What the tests share: apps installed through the package manager, MWCMain launched and its
 * headers opened as Android does it, list rows clicked, and what the su stand-in was sent.
 */
public final class Phone {
	static final Path SU_LOG = Path.of(System.getenv("SU_LOG"));

	/**
	 * Installs pkg, with an adaptive icon as most apps have now, and one launcher activity, pkg.Main0,
	 * pkg.Main1 and so on, for each label.
	 */
	public static void install(String pkg, String... labels) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (int i = 0; i < labels.length; i++) {
			ComponentName activity = new ComponentName(pkg, pkg + ".Main" + i);
			pm.addActivityIfNotPresent(activity).nonLocalizedLabel = labels[i];
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(activity, launcher);
		}
		pm.setUnbadgedApplicationIcon(pkg, new AdaptiveIconDrawable(new ColorDrawable(0xff3366cc), new ColorDrawable(0xffffffff)));
	}

	public static ActivityController<MWCMain> launch(Intent intent) {
		ActivityController<MWCMain> controller = Robolectric.buildActivity(MWCMain.class, intent).setup();
		idle();
		return controller;
	}

	/** The settings screen as the home screen launches it. */
	public static MWCMain home() {
		return launch(new Intent(Intent.ACTION_MAIN)).get();
	}

	/** Clicks header row n of the settings screen and launches the activity that the click starts. */
	public static ActivityController<MWCMain> open(int header) {
		MWCMain main = home();
		click(main.getListView(), header);
		return launch(shadowOf(main).getNextStartedActivity());
	}

	/** The preference list of the fragment that the activity shows. */
	public static ListView prefs(Activity activity) {
		return (ListView) activity.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
	}

	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	public static List<String> titles(ListView list) {
		return texts(list, android.R.id.title);
	}

	/** The text of the view with the id in each row. */
	public static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	public static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view below root, root itself included, that matches. */
	public static View find(View root, Predicate<View> match) {
		if (match.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static <T extends View> T first(View root, Class<T> type) {
		return type.cast(find(root, type::isInstance));
	}

	public static View withText(View root, String text) {
		return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** Presses a button of the restart toast on show; gives back the lines it sent to su. */
	public static List<String> pressOnKillToast(String button, int lines) throws Exception {
		Toast toast = ShadowToast.getLatestToast();
		assertTrue(toast instanceof KillToastDialog);
		int before = suLines();
		withText(toast.getView(), button).performClick();
		assertTrue(shadowOf(toast).isCancelled());
		return suSent(before, lines);
	}

	/** How many lines the su stand-in has logged so far. */
	public static int suLines() throws Exception {
		return Files.exists(SU_LOG) ? Files.readAllLines(SU_LOG).size() : 0;
	}

	/** The lines logged after the first from, once there are count of them or ten seconds passed. */
	public static List<String> suSent(int from, int count) throws Exception {
		for (int i = 0; i < 100 && suLines() < from + count; i++) {
			Thread.sleep(100);
		}
		List<String> lines = Files.exists(SU_LOG) ? Files.readAllLines(SU_LOG) : Arrays.<String>asList();
		return lines.subList(Math.min(from, lines.size()), lines.size());
	}
}
