/*
 * Small helpers used across the app: building request URLs from the session's base URL plus
 * optional query parameters, turning values into parameter text, checking GPS positions and
 * turning BBCode into HTML.
 */
package com.zendavio.iwla.tools;

import android.util.Pair;

import com.zendavio.iwla.entities.GPSPosition;
import com.zendavio.iwla.session.Session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class Tools {

	/**
	 * The URL of a resource under the session's base URL, e.g. "{base}Reservations?limit=10&offset=0".
	 * Values are URL-encoded as UTF-8; parameters without value are left out.
	 */
	public static String createURL(String name, Pair<String, String>... params) {
		StringBuilder url = new StringBuilder(Session.getInstance().getBaseUrl());
		// The slash is added only when missing, so a base URL with or without a trailing slash
		// gives the same result.
		if (url.charAt(url.length() - 1) != '/') {
			url.append('/');
		}
		url.append(name);
		// The first included parameter gets '?' and every later one '&'. For example, params
		// limit=10, from=null and offset=0 give "Reservations?limit=10&offset=0", because the null
		// one is skipped without switching the separator.
		char separator = '?';
		for (Pair<String, String> param : params) {
			if (param.second != null) {
				try {
					// Only the value is encoded; the parameter name is appended as given.
					url.append(separator).append(param.first).append('=')
							.append(URLEncoder.encode(param.second, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this branch is not reached in
					// practice.
					throw new IllegalStateException(e);
				}
				separator = '&';
			}
		}
		return url.toString();
	}

	/**
	 * A URL parameter. A Date is written as in JSON (local time), anything else through toString,
	 * and null stays null.
	 */
	public static Pair<String, String> newParam(String name, Object value) {
		String text;
		if (value == null) {
			text = null;
		} else if (value instanceof Date) {
			text = DateTypeAdapter.format((Date) value);
		} else {
			text = value.toString();
		}
		return new Pair<String, String>(name, text);
	}

	/**
	 * False for null, for coordinates out of range and for 0/0, which stands for no position.
	 */
	public static boolean isGPSPositionLegal(GPSPosition position) {
		// Comparisons with NaN are false, so NaN coordinates are rejected too. For example, (91,
		// 0) and (0, 0) fail, while (52.5, 13.4) passes.
		return position != null
				&& Math.abs(position.getLatitude()) <= 90 && Math.abs(position.getLongitude()) <= 180
				&& !(position.getLatitude() == 0 && position.getLongitude() == 0);
	}

	/**
	 * HTML for the BBCode tags [b], [i], [u], [url]link[/url] and [url=link]text[/url]; line breaks
	 * become &lt;br&gt;.
	 */
	public static String bbcode(String text) {
		// The tag groups keep their case, so "[B]" becomes "<B>". Links are matched before line
		// breaks are replaced, so (?s) lets a link span a newline, and the non-greedy bodies stop
		// at the nearest [/url].
		return text.replaceAll("(?i)\\[(/?[biu])\\]", "<$1>")
				.replaceAll("(?is)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>")
				.replaceAll("(?is)\\[url=([^\\]]*)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>")
				.replace("\n", "<br>");
	}

}
