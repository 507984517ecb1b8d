/*
 * Test Application that marks external storage as mounted and warms up native bitmap encoding and
 * decoding on the main thread, then runs RootApplication's own onCreate.
 */
package com.ixrelin.esong;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;

/**
 * The app's RootApplication on a phone whose external storage is mounted. Robolectric's default
 * state is "removed", which would send the app's files to /esong on the test machine; the state
 * must be set before RootApplication.onCreate works out its folders. Named in robolectric.properties.
 */
public class MountedStorageApplication extends RootApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Native graphics (where a test uses it) loads its JNI helpers on first use; a first use on
        // a worker thread (Glide, Picasso, Luban) can abort the JVM, so the main thread makes it first.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // One PNG round trip goes through both the encode and the decode path before any worker
        // thread can.
        BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        // Runs last, so both preparations are in place before the app's own setup starts.
        super.onCreate();
    }
}
