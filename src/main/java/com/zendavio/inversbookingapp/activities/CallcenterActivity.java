/*
 * Shows the call-center screen with an up button and swipe-back, hides its info block, and offers
 * a button that opens the phone dialer with the call-center number; back and up both leave with
 * the back transition.
 */
package com.zendavio.inversbookingapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.zendavio.inversbookingapp.R;

import java.text.MessageFormat;

import org.holoeverywhere.widget.Button;

public class CallcenterActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callcenter, true);
		
		findViewById(R.id.callcenter_textViewInfoBlockTitle).setVisibility(View.GONE);
		findViewById(R.id.callcenter_infoBlock).setVisibility(View.GONE);
		
		Button b = (Button) findViewById(R.id.callcenter_buttonCall);
		// The label is built from the same number resource that onCallClicked dials, so the text
		// and the dialed number always match.
		b.setText(MessageFormat.format(getString(R.string.call_button_text), getString(R.string.callcenter_number)));
	}
	
	public void onCallClicked(View v) {
		String number = getString(R.string.callcenter_number);
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent i = new Intent(Intent.ACTION_DIAL);
    	i.setData(Uri.parse("tel:" + number));
    	startActivity(i);
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		useBackTransition();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch(item.getItemId()) {
		case android.R.id.home:
			// Up is routed through onBackPressed so request cancelling and the back transition
			// happen the same way as for the back key.
			onBackPressed();
			isHandled = true;
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}
	
}
