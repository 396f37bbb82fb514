// Stand-in for HoloEverywhere's SharedPreferences: the platform default preferences, also keyed by resource id (its entry name).
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.res.Resources;

public class SharedPreferences {

	private final Resources resources;
	private final android.content.SharedPreferences preferences;

	SharedPreferences(Context context) {
		resources = context.getResources();
		preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}

	private String key(int id) {
		return resources.getResourceEntryName(id);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public boolean getBoolean(int id, boolean defValue) {
		return getBoolean(key(id), defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public int getInt(int id, int defValue) {
		return getInt(key(id), defValue);
	}

	public Editor edit() {
		return new Editor(preferences.edit());
	}

	public class Editor {

		private final android.content.SharedPreferences.Editor editor;

		private Editor(android.content.SharedPreferences.Editor editor) {
			this.editor = editor;
		}

		public Editor putString(String key, String value) {
			editor.putString(key, value);
			return this;
		}

		public Editor putBoolean(String key, boolean value) {
			editor.putBoolean(key, value);
			return this;
		}

		public Editor putBoolean(int id, boolean value) {
			return putBoolean(key(id), value);
		}

		public Editor putInt(String key, int value) {
			editor.putInt(key, value);
			return this;
		}

		public Editor putInt(int id, int value) {
			return putInt(key(id), value);
		}

		/**
		 * Only commit is offered; the library's editor also has apply, remove and clear.
		 */
		public boolean commit() {
			return editor.commit();
		}
	}
}
