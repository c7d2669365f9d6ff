/*
 * Shows an image in a preference row, taken either from an XML attribute or from a drawable passed
 * in code. The constructor used sets isAddedByCode, and on each bind onBindView follows that flag
 * to init or initByCode.
 */
package com.telnedex.multiwindow.full.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telnedex.multiwindow.full.R;

public class RImagePreference extends Preference {
	View mView;
	ImageView mImage;
	AttributeSet attributes;
	String rImageValue;
	private static final String lkns = "http://schemas.android.com/apk/res/com.telnedex.simplisticcontrol";
	boolean isAddedByCode = false;
	Drawable mDrawable;
	
	public RImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		attributes = attrs;
		// The raw string of the rImage attribute in the lkns namespace is kept, and is parsed into
		// a resource id only when the row is bound.
		rImageValue = attributes.getAttributeValue(lkns, "rImage");
		setLayoutResource(R.layout.widget_image_preference);
	}
	
	public RImagePreference(Context context, Drawable drawable){
		super(context);
		setLayoutResource(R.layout.widget_image_preference);
		mDrawable = drawable;
		// This flag is only set here, so the XML path runs for every preference inflated from
		// attributes.
		isAddedByCode = true;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mView = view;
		if(!isAddedByCode)
			init();
		else
			initByCode();
	}
	
	private void init(){
		int res;
		// The attribute holds a resource reference such as "@2130837504"
		if(rImageValue.startsWith("@")){
			// Every "@" is removed, not just the first one, and rImageValue itself is overwritten,
			// so later binds parse the already stripped value.
			rImageValue = rImageValue.replace("@", "");
		}
		// The string is parsed as a decimal resource id, so "@2130837504" becomes 2130837504 and
		// is passed to setImageResource.
		res = Integer.valueOf(rImageValue);
			ImageView imageView = (ImageView)mView.findViewById(R.id.imageview);
			imageView.setImageResource(res);		
	}
	
	private void initByCode(){				
		ImageView imageView = (ImageView)mView.findViewById(R.id.imageview);
		// Each bind scales the stored drawable again, so a new bitmap is made every time.
		imageView.setImageDrawable(resize(mDrawable)); 
	}
	
		// Scales the icon to 85x85, or falls back to a transparent drawable
		private Drawable resize(Drawable image) {
	
			Drawable d;
			if(image == null){
				d = getContext().getResources().getDrawable(android.R.color.transparent);
			}else{
				Bitmap bitmapOrig = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), 85, 85, true);
				d = new BitmapDrawable(bitmapOrig);
			}
		
			return d;
	    } 

}
