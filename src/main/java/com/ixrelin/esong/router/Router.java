/*
 * Starts activities and reads their launch parameters in two ways. activity() returns a builder
 * that packs typed extras into a Bundle and launches an explicit class. startActivity(url) fires
 * an ACTION_VIEW intent for the URL and marks it with a boolean extra. params() reads that marker
 * from the opened activity's intent. When the marker is set, values come from the data URI's query
 * string as text and are converted to the requested type. Otherwise they come from the extras
 * Bundle with their stored types.
 */
package com.ixrelin.esong.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

public class Router {
	private static Router instance;
	private static final String EXTRA_ROUTER_URI = "EXTRA_ROUTER_URI";
	private final static String TAG = "Router";


	private Router() {
	}

	public static Router instance() {
		if (instance == null)
			instance = new Router();
		return instance;
	}

	/**
	 * 根据cls构建ActivityBuidler
	 */
	public ActivityBuilder activity(Class<?> cls) {
		return new ActivityBuilder(cls);
	}

	/**
	 * 根据uri地址启动activity , 启动失败 返回false
	 */
	public boolean startActivity(Context context, String url) {
		Uri uri = Uri.parse(url);
		Log.e(TAG,uri.toString());

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The opened activity's ParamsUtils sees this marker and reads query parameters instead of
		// extras.
		intent.putExtra(EXTRA_ROUTER_URI, true);
		// When no installed activity can handle the URI, the method returns false instead of
		// letting startActivity throw.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
			return true;
		}
		return false;
	}


	public class ActivityBuilder {
		private Class cls;
		private Bundle mBundle;
		private int requestCode;

		public ActivityBuilder(Class<?> cls) {
			mBundle = new Bundle();
			// A negative request code makes startActivityForResult behave like a plain start, so
			// no result is delivered unless a code is set.
			requestCode = -1;
			this.cls = cls;
		}

		public ActivityBuilder withString(String key, String value) {
			mBundle.putString(key, value);
			return this;
		}

		public ActivityBuilder withLong(String key, long value) {
			mBundle.putLong(key, value);
			return this;
		}

		public ActivityBuilder withInt(String key, int value) {
			mBundle.putInt(key, value);
			return this;
		}

		public ActivityBuilder withBoolean(String key, boolean value) {
			mBundle.putBoolean(key, value);
			return this;
		}

		public ActivityBuilder withObject(String key, Serializable value) {
			mBundle.putSerializable(key, value);
			return this;
		}

		/**
		 * 设置返回码,仅在通过Activity或Fragment启动时生效
		 */
		public ActivityBuilder requestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public void start(Context context) {
			Intent intent = new Intent(context, cls);
			intent.putExtras(mBundle);
			// Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and the
			// request code is ignored on this path.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				Activity activity = (Activity) context;
				activity.startActivityForResult(intent, requestCode);
			}
		}

		public void start(Fragment fragment) {

			// The fragment must be attached, because its activity supplies the intent's context.
			Intent intent = new Intent(fragment.getActivity(), cls);
			intent.putExtras(mBundle);
			fragment.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 根据Activity去获取参数
	 */
	public ParamsUtils params(Activity activity) {
		return new ParamsUtils(activity);
	}

	/**
	 * 获取参数的工具类
	 */
	public class ParamsUtils {

		private Activity context;
		private boolean isUrlOpen = false;

		public ParamsUtils(Activity context) {
			this.context = context;
			Intent intent = context.getIntent();
			// Read once at construction. Every typed getter except getSerializable uses this flag
			// to pick the value source.
			isUrlOpen = intent.getBooleanExtra(EXTRA_ROUTER_URI, false);
		}

		public String getString(String key) {

			// For URL opens the value is always a String. For extras, a value stored with another
			// type fails the cast.
			return (String) getValue(key, isUrlOpen);
		}

		public int getInt(String key, int defaultValue) {

			Object obj = getValue(key, isUrlOpen);
			if (obj == null) {
				return defaultValue;
			}
			if (obj instanceof String) {
				// Query values are always strings; a non-numeric value gives the default.
				try {
					return Integer.valueOf((String) obj);
				} catch (NumberFormatException e) {
					return defaultValue;
				}
			} else {
				return (int) obj;
			}
		}

		public long getLong(String key, long defaultValue) {

			Object obj = getValue(key, isUrlOpen);
			if (obj == null) {
				return defaultValue;
			}
			if (obj instanceof String) {
				try {
					// Same conversion as getInt: query value "12" gives 12L, and "abc" gives the
					// default.
					return Long.valueOf((String) obj);
				} catch (NumberFormatException e) {
					return defaultValue;
				}
			} else {
				// Unboxing cast: an extra stored as Integer rather than Long throws
				// ClassCastException here.
				return (long) obj;
			}
		}

		public Serializable getSerializable(String key) {

			// Extras are always read here, because a URL query cannot carry a serialized object.
			Object obj = getValue(key, false);
			if (obj == null) {
				return null;
			}
			return (Serializable) obj;
		}

		public boolean getBoolean(String key, boolean defaultValue) {

			Object obj = getValue(key, isUrlOpen);
			if (obj == null) {
				return defaultValue;
			}
			if (obj instanceof String) {
				// Boolean.valueOf gives true only for "true" in any case. Any other text,
				// including "1", gives false, not the default.
				return Boolean.valueOf((String) obj);
			} else {
				return (boolean) obj;
			}
		}

		private Object getValue(String key, boolean isUrlOpen) {
			String value;
			Intent intent = context.getIntent();
			if (intent == null) {
				return null;
			}
			if (isUrlOpen) {
				Uri uri = intent.getData();
				if (uri == null) {
					return null;
				}
				// getQueryParameter returns the first decoded value for the key, or null when it
				// is absent, and the getters turn null into their defaults.
				value = uri.getQueryParameter(key);
			} else {
				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					return null;
				}
				// Returns the value with its stored type, or null when the key is missing.
				return bundle.get(key);
			}


			return value;
		}
	}
}
