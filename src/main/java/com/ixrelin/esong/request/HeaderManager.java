/*
 * Lazily created singleton that supplies the header map BaseRequestsManager copies onto each
 * request.
 */
package com.ixrelin.esong.request;

import java.util.HashMap;

public class HeaderManager {
	private static final String TAG = "HeaderManager";
	private static HeaderManager instance = null;
	private HashMap<String, String> headers;

	public static HeaderManager getInstance() {
		// Double-checked: the second null test inside the lock stops two threads that both passed
		// the first test from each creating an instance.
		if (instance == null) {
			synchronized (HeaderManager.class) {
				if (instance == null) {
					instance = new HeaderManager();
				}
			}
		}
		return instance;
	}

	private HeaderManager() {
	}

	public HashMap<String, String> getHeaders() {

		// The field is replaced with a new empty map on each call, so callers never see entries
		// from an earlier call.
		headers = new HashMap<String, String>();
		return headers;
	}
}
