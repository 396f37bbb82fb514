// Stand-in for HoloEverywhere's LayoutInflater: a platform inflater that builds this library's widgets for their short names.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.List;

public class LayoutInflater extends android.view.LayoutInflater {

	private static final List<String> WIDGETS = Arrays.asList("Button", "CheckBox", "EditText", "LinearLayout",
			"ListView", "NumberPicker", "Spinner", "TextView");
	private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

	private LayoutInflater(android.view.LayoutInflater original, Context context) {
		super(original, context);
	}

	public static LayoutInflater from(Context context) {
		return from(android.view.LayoutInflater.from(context));
	}

	public static LayoutInflater from(android.view.LayoutInflater inflater) {
		return inflater instanceof LayoutInflater ? (LayoutInflater) inflater
				: new LayoutInflater(inflater, inflater.getContext());
	}

	public static View inflate(Context context, int resource) {
		return from(context).inflate(resource);
	}

	public View inflate(int resource) {
		return inflate(resource, null);
	}

	@Override
	public LayoutInflater cloneInContext(Context newContext) {
		return new LayoutInflater(this, newContext);
	}

	@Override
	protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		// The full name keeps the constructor cache (keyed by name) apart from the platform widgets'.
		if (WIDGETS.contains(name)) {
			return createView("org.holoeverywhere.widget." + name, null, attrs);
		}
		for (String prefix : PREFIXES) {
			try {
				return createView(name, prefix, attrs);
			} catch (ClassNotFoundException e) {
			}
		}
		return super.onCreateView(name, attrs);
	}
}
