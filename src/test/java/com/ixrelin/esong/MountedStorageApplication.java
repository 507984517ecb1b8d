package com.ixrelin.esong;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's RootApplication on a phone whose external storage is mounted. Robolectric's default
 * state is "removed", which would send the app's files to /esong on the test machine; the state
 * must be set before RootApplication.onCreate works out its folders. Named in robolectric.properties.
 */
public class MountedStorageApplication extends RootApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
