/*
 * Builds a dialog that lists every launcher activity sorted by label, with an optional blank entry
 * first, and reports the tapped row to a listener. The constructor queries the package manager and
 * sorts the results with AlphaComparator. It turns each result into an AppInfo holding the label,
 * a "package|activity" string and the icon, then gives the shared mApps list to
 * AppPickerListAdapter. List positions index straight into mApps, so the blank entry must be added
 * first and the list must not be reordered once the adapter holds it. setOnAppPickedListener must
 * be called before the user taps a row, because the click handler calls the listener directly.
 */
package com.telnedex.apppicker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telnedex.multiwindow.full.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppPickerDialog extends Dialog
{
	/**
	 * Shared with the adapter by reference, so ListView row n is always mApps index n.
	 */
	protected List<AppInfo> mApps = new ArrayList<AppInfo>();
	boolean isBlankEnabled = true;
	PackageManager mPm;
	private OnAppPickedListener mListener;

	public AppPickerDialog(Context context, boolean addBlank)
	{
		super(context);

		isBlankEnabled = addBlank;
		
		mPm = getContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> res = mPm.queryIntentActivities(intent, PackageManager.GET_UNINSTALLED_PACKAGES);

		this.setTitle(R.string.apppicker_dialog_title);

		// Sorting the raw ResolveInfo list before building mApps keeps the blank entry at index 0,
		// with the sorted apps after it.
		Collections.sort(res, new AlphaComparator(getContext()));
		
		if(isBlankEnabled)
		{
			AppInfo blank = new AppInfo();
			blank.appname = getContext().getResources().getString(R.string.blankapp);
			// Splitting this value on the pipe still yields two elements, both a single space, so
			// code that splits stored values into package and activity gets two parts here too.
			blank.packagename = " | ";
			blank.icon = null;
			mApps.add(blank);
		}

		for(int i=0; i<res.size(); i++)
		{
			// Entries whose label loads as null are left out of the list entirely.
			if(res.get(i).activityInfo.loadLabel(mPm)!=null)
			{
				AppInfo info = new AppInfo();
				try
				{
					// loadLabel returns a CharSequence. A label that is not a plain String makes
					// this cast throw, and the fallback string is used instead.
					info.appname = (String)res.get(i).activityInfo.loadLabel(mPm);
				}
				catch (ClassCastException e) {
					info.appname = getContext().getString(R.string.apppicker_label_exception);
				}
				// Stored as "package|activityClass". AppPickerPreference later splits this on the
				// pipe to rebuild a ComponentName.
				info.packagename = res.get(i).activityInfo.packageName+"|"+res.get(i).activityInfo.name;
				info.icon = res.get(i).loadIcon(mPm);
				mApps.add(info);
			}
		}

		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);	

		LinearLayout ll = new LinearLayout(getContext());
		ListView lv = new ListView(getContext());
		lv.setLayoutParams(lp);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
			// The position can index mApps directly because the adapter is backed by this same
			// list.
			String AppPkg = mApps.get(position).packagename;
			Drawable AppIc = mApps.get(position).icon;
			String lbl = mApps.get(position).appname;
			mListener.onAppPicked(AppPkg, AppIc, lbl);
			}

		});

		final AppPickerListAdapter adapter = new AppPickerListAdapter(getContext(), R.layout.apppicker_item, mApps);
		lv.setAdapter(adapter);
		ll.addView(lv);
		
		this.setContentView(ll);
	}

	public void setOnAppPickedListener(OnAppPickedListener listener)
	{
		mListener = listener;
	}

	class AppInfo
	{
		String appname = "";
		String packagename = "";
		Drawable icon;
	}

	public class AlphaComparator implements Comparator<ResolveInfo>
	{

		/**
		 * The Collator follows the default locale's ordering rules rather than raw character
		 * codes.
		 */
		private final Collator instance = Collator.getInstance();
		Context mContext;

		public AlphaComparator(Context c)
		{
			mContext = c;
		}

		@Override
		public int compare( ResolveInfo resolveinfo, ResolveInfo resolveinfo1 )
		{
			int i;

			// If both sides have labels, they are compared with the collator. If only the first
			// side has a label, the result is 1. In every other case, including both sides
			// unlabeled, the result is -1.
			if( resolveinfo != null && resolveinfo.loadLabel( mContext.getPackageManager() ) != null )
			{
				if( resolveinfo1 != null && resolveinfo1.loadLabel( mContext.getPackageManager() ) != null )
				{
					i = instance.compare( resolveinfo.loadLabel( mContext.getPackageManager() ).toString(), resolveinfo1.loadLabel( mContext.getPackageManager() ).toString() );
				}
				else
				{
					i = 1;
				}
			}
			else
			{
				i = -1;
			}

			return i;
		}
	}

	public interface OnAppPickedListener
	{
		/**
		 * pkg is "package|activity", or " | " for the blank entry, whose icon is null.
		 */
		public abstract void onAppPicked( String pkg, Drawable mIcon, String lbl );
	}

}
