/*
 * Base for all screens: holds the shared VolleySingleton, sends the user to the login screen
 * whenever a screen needs a Session that is not initialized, and cancels this activity's requests
 * when it is left. It also keeps the views that are disabled while loading and provides the slide
 * transitions and the optional swipe-back layout.
 */
package com.zendavio.inversbookingapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.session.Session;
import com.zendavio.iwla.session.VolleySingleton;

import java.util.ArrayList;

import org.holoeverywhere.app.Activity;

public abstract class MainActivity extends Activity {
	private VolleySingleton volleySingleton;
	private ArrayList<View> editableViews = new ArrayList<View>();
	
	protected boolean mustSessionBeInitialized() {
		return true;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before content is set, which holds because subclasses
		// call super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		volleySingleton = VolleySingleton.getInstance();

		killActivityIfSessionShouldBeInitializedAndIsnt();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on resume because the Session can be cleared while the activity is in the
		// background.
		killActivityIfSessionShouldBeInitializedAndIsnt();
	}
	
	private void killActivityIfSessionShouldBeInitializedAndIsnt() {
		if (mustSessionBeInitialized() && !Session.getInstance().isInitialized()) {
			volleySingleton.cancelRequests(this);
			Session.getInstance().clear();
			Intent i = new Intent(this, LoginActivity.class);
			// With CLEAR_TOP an existing LoginActivity in the task is reused and the activities
			// above it are closed.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			useBackTransition();
		}
	}
	
	public VolleySingleton getVolleySingleton() {
		return volleySingleton;
	}
	
	@Override
	public void onBackPressed() {
		try {
			// Requests tagged with this activity are cancelled so their callbacks do not reach a
			// screen that is gone; an IllegalStateException here is swallowed so leaving still
			// proceeds.
			volleySingleton.cancelRequests(this);
		} catch (IllegalStateException e) { }		
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		try {
			volleySingleton.cancelRequests(this);
		} catch (IllegalStateException e) { }
		super.onDestroy();
	}

	public void addEditableView(View v) {
		editableViews.add(v);
	}
	
	protected void enableEditableViews(boolean b) {
		for(View v : editableViews) {
			v.setEnabled(b);
		}
	}
	
	public void setLoading(boolean isLoading) {
		setSupportProgressBarIndeterminateVisibility(isLoading);
		enableEditableViews(!isLoading);
	}

	public void onError(RestResponse restResponse) {			
		Tools.showError(this, restResponse, true);
		// Showing the error is followed by ending the loading state, which enables the editable
		// views again.
		setLoading(false);
	}

	public void useNextTransition() {
		overridePendingTransition(R.anim.swipeback_slide_right_in, R.anim.swipeback_stack_to_back);
	}
	
	public void useBackTransition() {
		overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
	}
	
	/**
	 * With true the up button is shown and the layout is wrapped in a left-edge swipe-back panel;
	 * with false the layout is set plainly and up is hidden.
	 */
	public void setContentView(int layoutResID, boolean displayHomeAsUpEnable) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUpEnable);
		if (displayHomeAsUpEnable) {
			
			SwipeBack.attach(this, Position.LEFT).setContentView(layoutResID).setSwipeBackView(R.layout.swipeback).setDividerEnabled(true).setDividerAsShadowColor(getResources().getColor(R.color.primaryColor)).setDividerSize(2);
			
		} else {
			super.setContentView(layoutResID);
		}
	}

}
