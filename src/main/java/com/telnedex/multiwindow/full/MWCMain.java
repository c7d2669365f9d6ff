/*
 * A preference-header settings screen for multiwindow options. Headers load from R.xml.headers.
 * The timer header is dropped when the release string contains "4.1.2", and the donate header when
 * the launching intent carries isComingFromSC true. The timer header opens a radio dialog that
 * reads and writes the "lk_multiwindow_ewtimer" system setting. The reset header sends a fixed
 * command list to a root shell through RunAsRoot, which pipes each command and then exit into a su
 * process.
 */
package com.telnedex.multiwindow.full;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class MWCMain extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/*
		 * Request superuser access up front.
		 */
		try {
			// Its input is closed at once, so the root shell ends once access is granted. Any
			// failure, such as su not existing, is ignored.
			Runtime.getRuntime().exec("su").getOutputStream().close();
		} catch (Exception e) {}
	}

	@Override
	public void onBuildHeaders(List<Header> target)
	{
		super.onBuildHeaders(target);
		loadHeadersFromResource(R.xml.headers, target);

		if(isRemoveTimerHeader())
		{
			int i=0;
			while(i< target.size())
			{
				if(target.get(i).id==R.id.header_mwtimer)
					target.remove(i);
				i++;
			}
		}
		
		if(isRemoveDonateHeader())
		{
			int i=0;
			while(i< target.size())
			{
				if(target.get(i).id==R.id.header_donate)
					target.remove(i);
				i++;
			}
		}
	}
	
	private boolean isRemoveTimerHeader()
	{
		// This matches any release string containing "4.1.2", for example "4.1.2" itself.
		return Build.VERSION.RELEASE.contains("4.1.2");
	}
	
	private boolean isRemoveDonateHeader()
	{
		boolean b = false;
		try
		{
			// getExtras returns null when the activity was started without extras. The resulting
			// NullPointerException is caught and the header is kept.
			b = getIntent().getExtras().getBoolean("isComingFromSC", false);
		}
		catch(NullPointerException e) {}
		return b;
	}

	@Override
	public void onHeaderClick(Header header, int position)
	{
		super.onHeaderClick(header, position);
		if(header.id== R.id.header_mwtimer)
		{
				final LinearLayout parentLayout = new LinearLayout(getApplicationContext());
				parentLayout.setOrientation(LinearLayout.VERTICAL);

			    final RadioGroup group = new RadioGroup(getApplicationContext());

			    RadioButton threeSecs = new RadioButton(getApplicationContext());
			    threeSecs.setText(getString(R.string.mw_control_timer_3secs));
			    // Ids 0 to 3 are exactly the cases the OK handler switches on, so these and the
			    // case labels must stay in step.
			    threeSecs.setId(0);

			    RadioButton fiveSecs = new RadioButton(getApplicationContext());
			    fiveSecs.setText(getString(R.string.mw_control_timer_5secs));
			    fiveSecs.setId(1);

			    RadioButton tenSecs = new RadioButton(getApplicationContext());
			    tenSecs.setText(getString(R.string.mw_control_timer_10secs));
			    tenSecs.setId(2);

			    RadioButton noTimer = new RadioButton(getApplicationContext());
			    noTimer.setText(getString(R.string.mw_control_timer_notimer));
			    noTimer.setId(3);

			    group.addView(threeSecs);
			    group.addView(fiveSecs);
			    group.addView(tenSecs);
			    group.addView(noTimer);

			    // With the setting absent, 3000 is read and threeSecs is preselected. A stored
			    // value other than the four known ones leaves no button checked.
			    long currentTimerVal = Settings.System.getLong(getApplicationContext().getContentResolver(), "lk_multiwindow_ewtimer", 3000);

			    if(currentTimerVal==3000)
			    	threeSecs.setChecked(true);
			    else if(currentTimerVal==5000)
			    	fiveSecs.setChecked(true);
			    else if(currentTimerVal==10*1000)
			    	tenSecs.setChecked(true);
			    else if(currentTimerVal==-1)
			    	noTimer.setChecked(true);
			    
			    parentLayout.addView(group);

			    Button OK = new Button(getApplicationContext());
			    OK.setText(android.R.string.ok);
			    parentLayout.addView(OK);

			    final Dialog d = new Dialog(this);
			    d.setTitle(R.string.mw_control_timer_dialogtitle);
			    d.addContentView(parentLayout, new LinearLayout.LayoutParams
			    		(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
			    );
			    d.show();

			    OK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no button checked this is -1, which matches no case, so the setting
						// is left unchanged and the dialog just closes.
						int id = group.getCheckedRadioButtonId();

						switch(id)
						{
						case 0:
							Settings.System.putLong(MWCMain.this.getContentResolver(), "lk_multiwindow_ewtimer", 3000);
							break;
						case 1:
							Settings.System.putLong(MWCMain.this.getContentResolver(), "lk_multiwindow_ewtimer", 5000);
							break;
						case 2:
							Settings.System.putLong(MWCMain.this.getContentResolver(), "lk_multiwindow_ewtimer", 10*1000);
							break;
						case 3:
							Settings.System.putLong(MWCMain.this.getContentResolver(), "lk_multiwindow_ewtimer", -1);
							break;
						}
						
						d.dismiss();
					}
				});
		}
		else if (header.id==R.id.header_reset)
		{
			try
			{
				// Sent in this order to one root shell: sysrw, then removal of a system app's data
				// directory, then sysro.
				String[] deleteData = {
	    				"sysrw",
	    				"rm -r /data/data/com.sec.android.app.FlashBarService",
	    				"sysro"
	    		};
	    		RunAsRoot(deleteData);
	    		// The toast appears as soon as the commands are written, without waiting for the
	    		// shell to run them. When they cannot be written, RunAsRoot throws and no toast shows.
	    		Toast.makeText
				(
						getApplicationContext(), R.string.head_mw_reset_toast, Toast.LENGTH_LONG
				).show();
			}
			catch(Exception e) {}
		}
	}

    public void RunAsRoot(String[] cmds) throws IOException
    {
               // Each command is written with a trailing newline so the shell runs it as its own
               // line, and exit ends the shell after the list. The process is not waited on, so
               // the method returns once the stream is closed, and an IOException, such as su
               // not existing, reaches the caller.
               Process p = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(p.getOutputStream());                
                for (String tmpCmd : cmds)
                    os.writeBytes(tmpCmd+"\n");  
                os.writeBytes("exit\n");  
                os.flush();   
                os.close();
    }
}
