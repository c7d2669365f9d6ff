/*
 * Builds a custom toast with a message and two buttons, and keeps it on screen by showing it again
 * every second for up to 400 seconds. The first button runs a root shell command that kills the
 * com.sec.android.app.FlashBarService process and waits for it to exit. Both buttons then set
 * mIsCanceled, cancel the toast and stop the timer. Callers construct it and then call
 * extendedShow, which must run before any button is pressed because the click handlers use the
 * timer it creates.
 */
package com.telnedex.multiwindow.full.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnedex.multiwindow.full.R;

public class KillToastDialog extends Toast {
	/**
	 * Created only in extendedShow and null until then.
	 */
	private CountDownTimer CDT;
	Context mContext;
	LinearLayout mMainLayout;
	private boolean mIsCanceled;
	Toast mDialog;
		
	public KillToastDialog(final Context context) {
		super(context);
		mContext = context;
		mDialog = this;
		
		mMainLayout = new LinearLayout(mContext);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		setView(mMainLayout);
		setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// Sizes are fixed pixels: 350 by 650 for the toast body and 300 wide for each button.
		LinearLayout.LayoutParams dialoglp = new LinearLayout.LayoutParams(350, 650);
		mMainLayout.setLayoutParams(dialoglp);
		
		LinearLayout buttonsLayout = new LinearLayout(mContext);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsLayout.setBackgroundColor(Color.GRAY);
		
		Button Now = new Button(mContext);
		Now.setText(R.string.rtd_button_killnow);
		Now.setWidth(300);
				
		Now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		try {
	    			String[] cmd = new String[] {"su", "-c", "killall com.sec.android.app.FlashBarService"};
		        	java.lang.Process process = Runtime.getRuntime().exec(cmd);
		        	// Waits for the kill to end. Any exception, such as su not being found, is
		        	// swallowed and the toast still closes.
		        	process.waitFor();
		        } catch (Exception e) {}
	    		
	    		mIsCanceled = true;
				mDialog.cancel();
				CDT.cancel();
			}
	    });
		
		Button Later = new Button(mContext);
		Later.setText(R.string.rtd_button_dontkill);
		Later.setWidth(300);
		Later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsCanceled = true;
				mDialog.cancel();
				CDT.cancel();
			}
	    });
		
		buttonsLayout.addView(Now);
		buttonsLayout.addView(Later);
		TextView tv = new TextView(mContext);
		tv.setText(R.string.rtd_toast_msg);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(10, 10, 0, 50);
		
		mMainLayout.addView(tv);
		mMainLayout.addView(buttonsLayout);
		
		mMainLayout.setBackgroundColor(Color.DKGRAY);
		
	}
	
	public void extendedShow() {
		// A toast disappears after a short fixed time, so each 1000 ms tick shows it again; 400000
		// ms gives about 400 ticks.
		CDT = new CountDownTimer(400000, 1000){
	        public void onTick(long millisUntilFinished) {	        	
	        		mDialog.show();
	        	}
	        public void onFinish(){
	        	mDialog.show();
	        	if (mIsCanceled) {
	    			mDialog.cancel();
	        	}        	
	        }
	    };
		CDT.start();
	}
}
