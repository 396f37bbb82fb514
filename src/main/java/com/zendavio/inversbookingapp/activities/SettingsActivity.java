package com.zendavio.inversbookingapp.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import com.zendavio.inversbookingapp.R;

/**
 * Shows the settings layout with a subtitle.
 */
public class SettingsActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings,true);
		getSupportActionBar().setSubtitle(R.string.settings);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		useBackTransition();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home is routed through onBackPressed to reuse the back transition.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
