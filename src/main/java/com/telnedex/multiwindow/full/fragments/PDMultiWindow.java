/*
 * Shows a checkbox for each app in a framework-defined string array, except those listed as
 * non-removable. It records which apps are enabled in the system setting lk_predefined_multiwindow
 * as package names that each end with "|". A missing or empty setting counts as all enabled and is
 * seeded from the full framework array on resume. onPause clears the screen and onResume rebuilds
 * it, so the checkboxes match the setting each time the screen is shown. Each click toggles the
 * package in the setting, and leaving after any click shows KillToastDialog.
 */
package com.telnedex.multiwindow.full.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.Toast;

import com.telnedex.multiwindow.full.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PDMultiWindow extends PreferenceFragment implements Preference.OnPreferenceClickListener{
	PreferenceScreen mPreferenceScreen;
	PackageManager mPm;
	/**
	 * Set by any checkbox click. It is not saved, so it covers only this fragment instance.
	 */
	boolean changeMade;
	
	public final String contentString = "lk_predefined_multiwindow";
	public final String splitString = "|";
	boolean DEBUG = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		mPreferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());
	    setPreferenceScreen(mPreferenceScreen);
	    
	
		mPm = getActivity().getPackageManager();
		changeMade = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the rebuild in onResume so that rows are not added twice.
		mPreferenceScreen.removeAll();
		mPDApps.clear();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (changeMade) {
			KillToastDialog d = new KillToastDialog(getActivity());
			d.extendedShow();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mPDApps.clear();
		// Runs before seeding, so with an empty setting isPreferenceChecked already reports every
		// app as checked.
		prepareList();
		String convert = Settings.System.getString(getActivity().getContentResolver(), contentString);
		//check if db values are empty. If yes, make them replicate framework values.
		if (convert == null || convert.equals("")) {
			if (DEBUG) {
				Toast.makeText(getActivity(), "convert is null", Toast.LENGTH_SHORT).show();
			}
			Resources res = getActivity().getResources();
			String converted = "";
			// The integer resource holds the id of the framework string array, which is then
			// loaded.
			String[] convertfrom = res.getStringArray(res.getInteger(R.integer.fwArrayRes));
			for (int i = 0; i < convertfrom.length; i++) {
				// Seeds the full array, including non-removable apps, so [a, b] becomes "a|b|".
				converted += convertfrom[i] + "|";
			}
			Settings.System.putString(getActivity().getContentResolver(), contentString, converted);
			for (int i = 0; i < mPDApps.size(); i++) {
				mPDApps.get(i).cbox.setChecked(true);
			}
		}
	}
	
	private Drawable resize(Drawable image) {
		Bitmap bitmapOrig;
		Drawable drawable;
		if (image == null) {
			drawable = getActivity().getResources().getDrawable(android.R.color.transparent);
		} else {
			bitmapOrig = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
			image.setBounds(0, 0, 140, 140);
			image.draw(new Canvas(bitmapOrig));
			drawable = new BitmapDrawable(bitmapOrig);
		}
		return drawable;
	}
	
	List<AppHolder> mPDApps = new ArrayList<AppHolder>();
	/**
	 * Fragments need a public no-argument constructor so that the system can recreate them.
	 */
	public PDMultiWindow(){
		
	}
	
	private void prepareList() {
		Resources resources = getActivity().getResources(); 
		String[] temp = resources.getStringArray(resources.getInteger(R.integer.fwArrayRes));
		List<String> mFrameworkList = new ArrayList<String>();
		mFrameworkList.addAll(Arrays.asList(temp));
		String[] nonRemovable = getActivity().getResources().getStringArray(R.array.nonRemovableFrameworkApps);
		// Non-removable apps get no checkbox, so the user cannot toggle them here.
		for (int j = 0; j < nonRemovable.length; j++) {
			if (mFrameworkList.contains(nonRemovable[j])) {
				mFrameworkList.remove(nonRemovable[j]);
			}
		}
		for (int i = 0; i < mFrameworkList.size(); i++) {
				Intent intent = new Intent(Intent.ACTION_MAIN,null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setPackage(mFrameworkList.get(i));
				List<ResolveInfo> res = mPm.queryIntentActivities(intent, PackageManager.GET_UNINSTALLED_PACKAGES);	
				// Packages without a launcher activity are left out, and only the first resolved
				// activity supplies the label and icon.
				if (res.size() != 0) {
					AppHolder holder = new AppHolder();
					holder.pkg = mFrameworkList.get(i);
					holder.icon = resize(res.get(0).loadIcon(mPm));
					holder.label = res.get(0).loadLabel(mPm).toString();
					boolean isChecked = this.isPreferenceChecked(mFrameworkList.get(i));
					CheckBoxPreference c = new CheckBoxPreference(getActivity());
					c.setTitle(res.get(0).loadLabel(mPm).toString());
					c.setIcon(resize(res.get(0).loadIcon(mPm)));
					c.setOnPreferenceClickListener(this);
					c.setChecked(isChecked);
					
					holder.cbox = c; 
					
					mPDApps.add(holder);
				}
		}
		for (int i = 0; i < mPDApps.size(); i++) {
			mPreferenceScreen.addPreference(mPDApps.get(i).cbox);
		}
	}
	
	public boolean isPreferenceChecked(String pkg) {
		String content = Settings.System.getString(getActivity().getContentResolver(), contentString);
		boolean contains;
		// Null or empty means the setting was never seeded, which matches the all-enabled default
		// of onResume.
		if (content == null || content.equals("")) {
			contains = true;
		} else {
			List<String> enabledPackages = new ArrayList<String>();
			// Matches whole elements, so a package name that is a prefix of another is not
			// mistaken for it.
			enabledPackages.addAll(Arrays.asList(content.split("\\|")));
			contains = enabledPackages.contains(pkg);
		}
		return contains;
	}
		
	class AppHolder {
		String pkg;
		String label;
		Drawable icon;
		CheckBoxPreference cbox; 
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		int position = -1;
		for (int i = 0; i < mPDApps.size(); i++) {
			// Only the checkboxes built in prepareList carry this listener, so a match is found.
			if (preference == mPDApps.get(i).cbox) {
				String tst = "Position=" + (i+1) + " Label= " + mPDApps.get(i).label;
				if (DEBUG) {
					Toast.makeText(getActivity(), tst, Toast.LENGTH_SHORT).show();
				}
				position = i;
			}
		}
				
		// onResume has seeded the setting by this point, so it is not null here.
		String[] tmparray = Settings.System.getString(getActivity().getContentResolver(), contentString).split("\\|");
		List<String> mList = new ArrayList<String>();
		mList.addAll(Arrays.asList(tmparray));
		int index =  mList.indexOf(mPDApps.get(position).pkg);
		
						
		// Toggles membership whatever the checkbox state is. With "a|b|", clicking b gives "a|"
		// and clicking c gives "a|c|".
		if (index != -1) {
			mList.remove(index);
		} else {
			mList.add(mPDApps.get(position).pkg);
		}
		String newContent =  "";
		
		for (int i = 0; i < mList.size(); i++) {
			newContent += mList.get(i) + "|";
		}
		Settings.System.putString(getActivity().getContentResolver(), contentString, newContent);
		if (DEBUG) {
			Toast.makeText(getActivity(), "String= " + Settings.System.getString(getActivity().getContentResolver(), contentString), Toast.LENGTH_LONG).show();
		}
	changeMade = true;
	// Returning false lets the preference continue its default click handling.
	return false;
	}
}
