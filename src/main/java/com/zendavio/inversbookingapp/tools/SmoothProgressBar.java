/*
 * Passes the platform horizontal progress bar style as the default style attribute and turns on
 * indeterminate mode, so no progress value ever has to be set.
 */
package com.zendavio.inversbookingapp.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A thin indeterminate progress bar, shown while a request runs.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
