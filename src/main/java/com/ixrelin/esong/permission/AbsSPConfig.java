/*
 * Wraps Android SharedPreferences with typed put and get helpers whose backing file name comes
 * from the subclass through getSharedPreferencesName. Every put opens an editor, writes or removes
 * keys and calls commit. Every get returns the caller's default when the key is absent.
 */
package com.ixrelin.esong.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 类描述：存储到pres
 */
public abstract class AbsSPConfig {

	/**
	 * 获取SharedPreferences名称
	 * @return SharedPreferences名称
	 */
	public abstract String getSharedPreferencesName();
	
	public void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putString(key, value);
		// commit blocks until the change is written, so a read made right after this call already
		// sees the new value.
		editor.commit();
	}
	
	public String getString(Context context, String key, String defaultValue) {
		return getSharedPreferences(context).getString(key, defaultValue);
	}
	
	public String getString(Context context, String key) {
		// A null default means an absent key comes back as null rather than an empty string.
		return getString(context, key, null);
	}
	
	public void putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public int getInt(Context context, String key, int defaultValue) {
		return getSharedPreferences(context).getInt(key, defaultValue);
	}

	public void putLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long getLong(Context context, String key, int defaultValue) {
		return getSharedPreferences(context).getLong(key, defaultValue);
	}

	public void putFloat(Context context, String key, float value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public float getFloat(Context context, String key, float defaultValue) {
		return getSharedPreferences(context).getFloat(key, defaultValue);
	}

	public void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public void remove(Context context, String key) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.remove(key);
		editor.commit();
	}
	public void clear(Context context) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		// Removes every key in this subclass's preferences file, not only the keys one caller
		// wrote.
		editor.clear();
		editor.commit();
	}
	
	private SharedPreferences getSharedPreferences(Context context){
		String sharePreferencesName = getSharedPreferencesName();
		// A null or empty name falls back to "default", so any subclasses returning empty names
		// all share that one file.
		sharePreferencesName = TextUtils.isEmpty(sharePreferencesName) ? "default" : sharePreferencesName;
		// The application context is used whatever context is passed in, and MODE_PRIVATE limits
		// the file to this app.
		return context.getApplicationContext().getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
	}
}
