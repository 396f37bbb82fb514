// Stand-in for SwipeBack (com.hannesdorfmann.swipeback): the activity's content with a swipe-back view at its left edge; a drag in from that edge goes back.
package com.hannesdorfmann.swipeback;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SwipeBack extends FrameLayout {

	private final Activity activity;
	private final LinearLayout panel;
	private final View divider;
	private final float edge;
	private final int touchSlop;
	private float startX = -1;
	private boolean dragging;

	private SwipeBack(Activity activity) {
		super(activity);
		this.activity = activity;
		edge = 24 * getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		panel = new LinearLayout(activity);
		panel.setVisibility(INVISIBLE);
		divider = new View(activity);
		divider.setVisibility(GONE);
		panel.addView(divider, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public static SwipeBack attach(Activity activity, Position position) {
		// The position argument is ignored, so the panel always sits at the left edge, whatever
		// edge the library would use.
		return new SwipeBack(activity);
	}

	public SwipeBack setContentView(int layoutResId) {
		addView(LayoutInflater.from(activity).inflate(layoutResId, this, false), 0);
		activity.setContentView(this);
		return this;
	}

	public SwipeBack setSwipeBackView(int layoutResId) {
		panel.addView(LayoutInflater.from(activity).inflate(layoutResId, panel, false), 0);
		return this;
	}

	public SwipeBack setDividerEnabled(boolean enabled) {
		divider.setVisibility(enabled ? VISIBLE : GONE);
		return this;
	}

	public SwipeBack setDividerAsShadowColor(int color) {
		divider.setBackgroundColor(color);
		return this;
	}

	public SwipeBack setDividerSize(int size) {
		divider.getLayoutParams().width = size;
		divider.requestLayout();
		return this;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return track(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		track(event);
		return startX >= 0;
	}

	/** Follows a drag that starts at the left edge; returns whether it has become a swipe. */
	private boolean track(MotionEvent event) {
		float dx = event.getX() - startX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX() < edge ? event.getX() : -1;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startX >= 0 && dx > touchSlop) {
				dragging = true;
				panel.setTranslationX(Math.min(0, dx - panel.getWidth()));
				panel.setVisibility(VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging && dx >= Math.max(panel.getWidth(), getWidth() / 4)) {
				activity.onBackPressed();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			startX = -1;
			dragging = false;
			panel.setVisibility(INVISIBLE);
			break;
		}
		return dragging;
	}
}
