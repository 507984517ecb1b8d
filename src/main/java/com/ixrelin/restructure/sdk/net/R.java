package com.ixrelin.restructure.sdk.net;

/**
 * Wrapper class for a generated R.java file for a library project.
 */
public final class R {

	private R() {

	}

	public static final class string {
		public static final int app_name = 0x7f10001f;

		private string() {

		}
	}

}
