/*
 * Shows one app icon as a preference row, and when the icon is tapped it reports the row's
 * activity name to the registered listener so the caller can drop that app. The icon is scaled and
 * the click handler attached each time the row view is bound.
 */
package com.telnedex.multiwindow.full.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.telnedex.multiwindow.full.R;

public class MWPickedAppPreference
extends Preference {
	View mView;
	Drawable mDrawable;
	String mActivityName;
	ImageView mImage;
	OnAppRemovedListener mListener;
	
	public MWPickedAppPreference(Context context, Drawable drawable, String activity){
		super(context);
		setLayoutResource(R.layout.widget_image_preference);
		mDrawable = drawable;
		mActivityName = activity;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The bound view is stored before init runs, because init looks up the image inside it.
		mView = view;
		init();
	}
	
	private void init(){
		ImageView imageView = (ImageView)mView.findViewById(R.id.imageview);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it may be set after the row is bound.
				mListener.onAppRemoved(mActivityName);
			}
		});
		imageView.setImageDrawable(resize(mDrawable)); 
	}
	
	public void setOnAppRemovedListener(OnAppRemovedListener listener){
		mListener = listener;
	}
	
	public interface OnAppRemovedListener {
		public void onAppRemoved(String activityName);
	}
	
		// Scales the icon to 85x85, or falls back to a transparent drawable
		private Drawable resize(Drawable image) {
	
			Drawable d;
			if(image == null){
				d = getContext().getResources().getDrawable(android.R.color.transparent);
			}else{
				// The true flag asks for filtered scaling, which gives a smoother 85x85 icon.
				Bitmap bitmapOrig = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), 85, 85, true);
				d = new BitmapDrawable(bitmapOrig);
			}
		
			return d;
	    } 

}
