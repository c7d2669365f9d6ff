/*
 * Lists the apps chosen for multi-window, stored in the system setting lk_multiwindow_array as
 * package names that each end with "|". onCreate resolves every stored package to its launcher
 * activities, drops duplicate activities, sorts them by label and writes the setting back in that
 * order. Picking or removing an app edits the setting, sets the system counter lk_mw_changes_made
 * one above the count saved in shared preferences, and restarts the activity through refresh. When
 * the user finally leaves, a differing counter updates the saved count and shows KillToastDialog.
 */
package com.telnedex.multiwindow.full.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.Toast;

import com.telnedex.apppicker.AppPickerDialog;
import com.telnedex.multiwindow.full.R;
import com.telnedex.multiwindow.full.widgets.MWPickedAppPreference;
import com.telnedex.multiwindow.full.widgets.RImagePreference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiWindow extends PreferenceFragment implements Preference.OnPreferenceClickListener, AppPickerDialog.OnAppPickedListener, MWPickedAppPreference.OnAppRemovedListener {
	PreferenceScreen mPreferenceScreen;
	PackageManager mPm;
	AppPickerDialog mDialog;
	PreferenceCategory mAddedAppsCat;
	/**
	 * Count saved in shared preferences as ChangesMade, compared in onDestroy with the system
	 * counter.
	 */
	int changes;
	/**
	 * Cleared by refresh, so the destroy caused by that restart does not show the kill toast.
	 */
	boolean Destroy;
	
	public final String contentString = "lk_multiwindow_array";
	List<AppHolder> mAppsList = new ArrayList<AppHolder>();
	final boolean DEBUG = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		mPreferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());
		setPreferenceScreen(mPreferenceScreen);
		
		mAddedAppsCat = new PreferenceCategory(getActivity());
		mPm = getActivity().getPackageManager();
		RImagePreference AddApps = new RImagePreference(getActivity(), getResources().getDrawable(R.drawable.edit_add));
		AddApps.setTitle(R.string.mw_add_an_app);
		AddApps.setOnPreferenceClickListener(this);
		mPreferenceScreen.addPreference(AddApps);
		
		Drawable RemoveIcon;
		mAddedAppsCat.setTitle(R.string.mw_added_apps);		
		mPreferenceScreen.addPreference(mAddedAppsCat);
		String dbString = Settings.System.getString(getActivity().getContentResolver(), contentString);
		String[] tempContent = {};
		if (dbString != null && dbString != "") {
			// split takes a regex, so the pipe is escaped. Trailing empty entries are dropped, so
			// "a|b|" gives [a, b].
			tempContent = dbString.split("\\|");
		}
		for (int i = 0; i < tempContent.length; i++) {
	    	Intent intent = new Intent(Intent.ACTION_MAIN,null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(tempContent[i]);
			
			// A package can have several launcher activities, and each one becomes its own entry
			// keyed by activity name.
			List<ResolveInfo> res = mPm.queryIntentActivities(intent, PackageManager.GET_UNINSTALLED_PACKAGES);			
			for (int j = 0; j < res.size(); j++) {
				// Activities whose label loads as null are skipped.
				if (res.get(j).activityInfo.loadLabel(mPm) == null ) {
				} else {
					AppHolder info = new AppHolder();
					RemoveIcon = getResources().getDrawable(R.drawable.edit_remove);
					MWPickedAppPreference p = new MWPickedAppPreference(getActivity(), RemoveIcon, res.get(j).activityInfo.name);
					p.setIcon(resize(res.get(j).loadIcon(mPm)));
					p.setTitle(res.get(j).activityInfo.loadLabel(mPm).toString());
					p.setOnAppRemovedListener(this);
					info.label = res.get(j).activityInfo.loadLabel(mPm).toString();
					info.packagename = res.get(j).activityInfo.packageName;
					info.activityname = res.get(j).activityInfo.name;
					info.pref = p;
					// A package listed twice in the setting resolves to the same activities again;
					// the check keeps one entry per activity.
					addWithDuplicateCheck(info);
				
				}
			}
		}
		Collections.sort(mAppsList, new AppListComparator());

		// Rewrites the setting in sorted order with one package per entry. For example, labels Zed
		// (package z) and Abc (package a) give "a|z|". A package with two launcher activities is
		// written twice.
		String newSortedContent = "";
		for (int i = 0; i < mAppsList.size(); i ++) {
			mAddedAppsCat.addPreference(mAppsList.get(i).pref);
			newSortedContent += mAppsList.get(i).packagename + "|";
		}
		Settings.System.putString(getActivity().getContentResolver(), contentString, newSortedContent);
		
	    // No surviving entries means a placeholder row explains that no apps are added.
	    if (newSortedContent.equals("")) {
	    	Preference dummyPref = new Preference(getActivity());
	    	dummyPref.setLayoutResource(R.layout.dummypref);
	    	dummyPref.setTitle(getResources().getString(R.string.mw_noapps_desc));
	    	mPreferenceScreen.addPreference(dummyPref);
	    }
		Destroy = true;
		changes = getPreferenceManager().getSharedPreferences().getInt("ChangesMade", 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		boolean changeMade = false;
		// Any add or remove in this session sets the system counter to ChangesMade + 1, so a
		// mismatch means the list changed.
		if (changes != Settings.System.getInt(getActivity().getContentResolver(), "lk_mw_changes_made", 0)) {
			changeMade = true;
			getPreferenceManager().getSharedPreferences().edit().putInt("ChangesMade", Settings.System.getInt(getActivity().getContentResolver(), "lk_mw_changes_made", 0)).commit();
		}
		// Skipped when refresh caused this destroy, so the toast waits until the user really
		// leaves the screen.
		if (Destroy && changeMade) {
			KillToastDialog d = new KillToastDialog(getActivity());
			d.extendedShow();
		}
	}
	
	/**
	 * Keeps the first entry seen for each activity name and drops later ones.
	 */
	private void addWithDuplicateCheck(AppHolder h) {
		boolean exists = false;
		for (int i = 0; i < mAppsList.size(); i++) {
			if ( mAppsList.get(i).activityname.equals(h.activityname) ) {
				exists = true;
			}			
		}
		if (!exists) {
			mAppsList.add(h);
		}
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		mDialog = new AppPickerDialog(getActivity(),false);
		mDialog.setOnAppPickedListener(this);
		mDialog.show();
		return false;
	}
	
	public void onAppPicked(String pkgact, Drawable mIcon, String label) {
		Drawable RemoveIcon;
		// pkgact carries "package|activity". The package goes into the setting, and the activity
		// is used for duplicate checks and removal.
		String pkg = pkgact.split("\\|")[0];
		String act = pkgact.split("\\|")[1];
		
		boolean isAlreadyPicked = false;
		for (int i = 0; i < mAppsList.size(); i++) {
			if (mAppsList.get(i).activityname.equals(act)) {
				isAlreadyPicked = true;
			}
		}
		// On a duplicate the picker stays open and only a toast is shown.
		if (!isAlreadyPicked) {
			mDialog.dismiss();
			AppHolder info = new AppHolder();
			RemoveIcon = getResources().getDrawable(R.drawable.edit_remove);
			MWPickedAppPreference p = new MWPickedAppPreference(getActivity(), RemoveIcon, act);
			p.setIcon(resize(mIcon));
			p.setTitle(label);
			p.setOnAppRemovedListener(this);
			info.label = label;
			info.packagename = pkg;
			info.activityname = act;
			info.pref = p;
			
			mAppsList.add(info);
			mAddedAppsCat.addPreference(p);
			// Appends "|" and the package to the stored text. The restarted fragment's onCreate
			// reads it back and rewrites the setting sorted.
			Settings.System.putString(getActivity().getContentResolver(), contentString, Settings.System.getString(getActivity().getContentResolver(), contentString)+ "|"+pkg);
			// Built from the saved count rather than the current system value, so the two differ
			// by one until onDestroy stores the new value.
			Settings.System.putInt(getActivity().getContentResolver(), "lk_mw_changes_made", (getPreferenceManager().getSharedPreferences().getInt("ChangesMade", 0) + 1));
			// The restart rebuilds the sorted list from the updated setting.
			refresh();
		} else {
			Toast.makeText(getActivity(), "Already Picked", Toast.LENGTH_LONG).show();
		}
	}
	
	private Drawable resize(Drawable image) {
		Bitmap bitmapOrig;
		Drawable drawable;
		// A missing icon becomes a transparent drawable.
		if (image == null) {
			drawable = getActivity().getResources().getDrawable(android.R.color.transparent);
		} else {
			// Draws the icon, bitmap, adaptive or vector alike, into a 140 by 140 pixel bitmap.
			bitmapOrig = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
			image.setBounds(0, 0, 140, 140);
			image.draw(new Canvas(bitmapOrig));
			drawable = new BitmapDrawable(bitmapOrig);
		}
		return drawable;
	}
	
	class AppHolder {
		MWPickedAppPreference pref;
		CharSequence label;
		String packagename;
		String activityname;
	}
	
	public class AppListComparator implements Comparator<AppHolder> {
		/**
		 * Locale-aware ordering, so labels sort as the user's language expects rather than by raw
		 * character codes.
		 */
		private final Collator instance = Collator.getInstance();

		@Override
		public int compare(AppHolder AH1, AppHolder AH2) {
			// A null label on either side makes the first argument sort as less.
			if (AH1.label == null || AH2.label == null)
				return -1;
			if (AH2.label == null || AH1.label == null)
				return 1;
			return instance.compare(AH1.label, AH2.label);

		}
	}

	@Override
	public void onAppRemoved(String activity) {
		String currentActivity;
		int position = -1;
		// Finds the entry for the removed activity. It must be present, because a position of -1
		// would make the get below throw.
		for (int i = 0; i < mAppsList.size(); i++) {
			currentActivity = mAppsList.get(i).activityname;
			if (currentActivity.equals(activity)) {
				position = i;
			}
		}
		String origString = Settings.System.getString(getActivity().getContentResolver(), contentString);
		List<String> origStringList = new ArrayList<String>();
		origStringList.addAll(Arrays.asList(origString.split("\\|")));
		
		// Removal works by package, so other launcher activities of the same package also
		// disappear after the restart.
		String pkgToRemove = mAppsList.get(position).packagename;
		
		// Removes every copy of the package. The do-while expects at least one copy in the
		// setting, because remove(-1) would throw.
		do {
			origStringList.remove(origStringList.indexOf(pkgToRemove));
		} while (origStringList.indexOf(pkgToRemove) != -1);
		
		String newContentString = "";
		for (int i = 0; i < origStringList.size(); i++) {
			newContentString += origStringList.get(i) + "|";
		}
		Settings.System.putString(getActivity().getContentResolver(), contentString, newContentString);
		Settings.System.putInt(getActivity().getContentResolver(), "lk_mw_changes_made", (getPreferenceManager().getSharedPreferences().getInt("ChangesMade", 0) + 1));
		refresh();
	}
	public void refresh() {
		// Relaunches the same intent with animations suppressed, so the screen appears to redraw
		// in place from the updated setting.
		final Intent intent = getActivity().getIntent();
		getActivity().overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		getActivity().finish();
		getActivity().overridePendingTransition(0, 0);
		startActivity(intent);
		Destroy = false;
	}
}
