/*
 * Holds the single networking instance every request passes through. It is created on the first
 * getInstance call, using an OkHttp-backed client built from the application context, a 10-second
 * timeout and cookies enabled. Library log output is forwarded to SSLogManager at error level.
 */
package com.ixrelin.esong.request;

import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.sdk.ssnetworking.Logger;
import com.ixrelin.sdk.ssnetworking.SSNetWorking;
import com.ixrelin.sdk.ssnetworking.client.okhttp.OkHttpClient;

public class SSRequestManager {
	private static final String TAG = "SSRequestManager";
	private static SSRequestManager instance = null;

	private SSNetWorking mSSNetWorking;

	public static SSRequestManager getInstance() {
		if (instance == null) {
			instance = new SSRequestManager();
		}
		return instance;
	}

	private SSRequestManager() {

		Logger logger = new Logger() {
			@Override
			public void log(String content) {
				SSLogManager.e(TAG, content);
			}
		};

		OkHttpClient client = new OkHttpClient(RootApplication.getInstance().getApplicationContext());

		mSSNetWorking = new SSNetWorking.Builder()
				.setClient(client)
				.setTimeOut(10 * 1000)
				.enableCookies(true)
				.enableLog(logger)
				.build();
	}

	public void cancel(Object tag) {

		// Requests enqueued with the same tag are the ones the networking instance is asked to
		// cancel.
		if (mSSNetWorking != null) {
			mSSNetWorking.cancel(tag);
		}
	}

	public SSNetWorking getQueue() {
		return mSSNetWorking;
	}
}
