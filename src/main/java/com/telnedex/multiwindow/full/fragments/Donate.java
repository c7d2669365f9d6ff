/*
 * Opens a donation web page through a VIEW intent for the fixed URL and then finishes the hosting
 * activity, so this fragment never shows any preferences of its own.
 */
package com.telnedex.multiwindow.full.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;

public class Donate extends PreferenceFragment { 
	
	final String DONATE_URL = "https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40mail%2eexample&lc=US&item_name=Multi%2dWindow%20Donation&no_note=0&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHostedGuest";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(DONATE_URL));
		startActivity(i);
		// Finishing at once means the empty settings screen is not left behind when the user
		// returns.
		getActivity().finish();
	}
}
