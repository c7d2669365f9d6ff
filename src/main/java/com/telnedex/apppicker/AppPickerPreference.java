/*
 * A preference that lets the user choose a launcher activity and shows that activity's icon in its
 * row. A click opens AppPickerDialog. The picked "package|activity" string is written to shared
 * preferences under "lk_" plus the key, and the change listener is told. On each bind,
 * checkSavedIcon reads the value back and resolves the activity, and its icon is scaled to 112
 * pixels square. onAppPicked depends on iconView from an earlier bind and on a registered change
 * listener.
 */
package com.telnedex.apppicker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telnedex.multiwindow.full.R;

import java.util.List;

public class AppPickerPreference extends Preference implements Preference.OnPreferenceClickListener, AppPickerDialog.OnAppPickedListener
{
	AppPickerDialog mDialog;
	/**
	 * Set on every bind: true when a stored value was found and split, false when nothing is
	 * stored.
	 */
	boolean isSaved;
	Drawable mSavedIcon;
	ImageView iconView;
	String mPreferenceKey;
	View mView;

	public AppPickerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(getKey());
	}

	/*
	 * Manually set keys 
	 */
	public AppPickerPreference(Context context, AttributeSet attrs, String key)
	{
		super(context, attrs);
		init(key);
	}

	/**
	 * Initializations like the click listener, 
	 * setting layout, etc.
	 * @param key Preference key to be used.
	 */
	private void init(String key)
	{
		this.setOnPreferenceClickListener(this);
		
		this.setKey(key);
		
		// The picked value is stored under this prefixed name, not under the preference's plain
		// key.
		mPreferenceKey = "lk_"+getKey();
		
		/*
		 * Use our custom xml layout.
		 */
		this.setLayoutResource(R.layout.widget_image_preference);
	}

	/**
	 * Initialize the dialog.
	 */
	private void initDialog()
	{
		mDialog = new AppPickerDialog(this.getContext(), true);
		mDialog.setOnAppPickedListener(this);
		mDialog.show();
	}

	/**
	 * Check if a package has already been saved for this preference
	 * and load its icon. If nothing is saved, whatever resource is
	 * assigned in the layout stays.
	 */
	void checkSavedIcon()
	{
		try
		{
			SharedPreferences sp = getSharedPreferences();
			// With nothing stored, getString returns null and split throws NullPointerException,
			// which the outer catch turns into isSaved = false.
			String[] mSavedPkgElements = sp.getString(mPreferenceKey, null).split("\\|");
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent( new ComponentName(mSavedPkgElements[0], mSavedPkgElements[1]) );

			final PackageManager mPackageManager = getContext().getPackageManager();
			// An explicit component is set, so the query returns at most the one stored activity
			// if it still resolves.
			final List<ResolveInfo> mLaunchedList = mPackageManager.queryIntentActivities(intent, PackageManager.GET_UNINSTALLED_PACKAGES);

			try
			{
				mSavedIcon = mLaunchedList.get(0).loadIcon(getContext().getPackageManager());
			}
			catch(IndexOutOfBoundsException e) { mSavedIcon = null; }
			isSaved = true;
		}
		catch(NullPointerException e)
		{
			isSaved = false;
		}

	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// A new dialog is built, and a new package query is run, on every click.
		initDialog();
		return false;
	}

	@Override
	protected void onBindView(View view)
	{
		mView = view;

		// The value is reloaded on every bind so the row shows whatever is stored now.
		checkSavedIcon();
		
		iconView = (ImageView) mView.findViewById(R.id.imageview);
		if(isSaved)
			iconView.setBackgroundDrawable(resize(mSavedIcon));
		
		super.onBindView(view);
	}
	
	private Drawable resize(Drawable image)
	{
		// Icons are forced to 112 by 112 pixels whatever their aspect ratio.
		int requiredWidthAndHeight = 112;
		Drawable drawable;
		// A null icon, as from the blank entry, becomes a transparent drawable, so the row shows
		// nothing.
		if(image == null)
			drawable = getContext().getResources().getDrawable(android.R.color.transparent);
		else
		{
		    // Any icon, bitmap, adaptive or vector alike, is drawn into a bitmap of that size.
		    Bitmap bitmapOrig = Bitmap.createBitmap(requiredWidthAndHeight, requiredWidthAndHeight, Bitmap.Config.ARGB_8888);
		    image.setBounds(0, 0, requiredWidthAndHeight, requiredWidthAndHeight);
		    image.draw(new Canvas(bitmapOrig));
		    drawable = new BitmapDrawable(bitmapOrig);
		}
	    return drawable;
	}

	@Override
	public void onAppPicked(String pkg, Drawable mIcon, String lbl)
	{
		// The visible icon is updated at once instead of waiting for the next bind.
		iconView.setBackgroundDrawable(resize(mIcon));
		getSharedPreferences().edit().putString(mPreferenceKey, pkg).apply();
		// The listener gets the same "package|activity" string that was just stored.
		getOnPreferenceChangeListener().onPreferenceChange(this, pkg);
		mDialog.dismiss();
	}
}
