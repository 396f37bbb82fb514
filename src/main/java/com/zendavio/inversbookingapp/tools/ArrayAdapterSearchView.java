/*
 * Sets up the auto-complete field in its only constructor, limiting input to one line and showing
 * the search hint; callers attach the suggestion adapter themselves.
 */
package com.zendavio.inversbookingapp.tools;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import com.zendavio.inversbookingapp.R;

/**
 * The place search field of the action bar: a text field whose adapter lists suggestions below
 * it.
 */
public class ArrayAdapterSearchView extends AutoCompleteTextView {

    public ArrayAdapterSearchView(Context context) {
        super(context);
        setSingleLine();
        setHint(R.string.search_hint);
    }
}
