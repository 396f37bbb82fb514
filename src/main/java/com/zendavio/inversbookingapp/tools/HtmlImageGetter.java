/*
 * Supplies drawables for HTML img tags shown in a TextView, treating each source attribute as a
 * numeric drawable resource id.
 */
package com.zendavio.inversbookingapp.tools;

import android.graphics.drawable.Drawable;
import android.text.Html;

import org.holoeverywhere.widget.TextView;

public class HtmlImageGetter implements Html.ImageGetter {
	private TextView textView;

	public HtmlImageGetter(TextView textView) {
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Integer.parseInt throws NumberFormatException when the source is not a number.
		Drawable d = textView.getResources().getDrawable(
				Integer.parseInt(source));
		if (null != d) {
			float scalingFactor = 1.0F;
			d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * scalingFactor),
					(int) (d.getIntrinsicHeight() * scalingFactor));
		}
		return d;
	}
};
