/*
 * Drives the app under Robolectric the way the system would. launch and start build each activity
 * through an ActivityController and record it, next starts whatever the app last asked to open,
 * and idle runs the main looper and then destroys finished activities. reset must run before each
 * test so that controllers and singletons from an earlier test are dropped. call and lastJs reach
 * a DWebView page's bridge, and screen draws an activity into a PNG.
 */
package com.ixrelin.esong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test helper: starts the app the way Android does (the manifest's launcher intent) and follows the
 * screens it opens, printing each one and saving a PNG of it under target/screens.
 */
public final class AppRun {

    /**
     * Every activity started here, in start order; idle removes the finished ones and reset
     * destroys the rest.
     */
    private static final java.util.List<ActivityController<? extends Activity>> CONTROLLERS = new java.util.ArrayList<>();

    private AppRun() {
    }

    /**
     * Forgets the singletons that keep the Application (and what hangs on it) of the first test that
     * made them: each Robolectric test has its own Application, as each run of the app has. Call
     * before each test.
     */
    public static void reset() {
        // Each listed class must have a static field named instance, or reset fails with an
        // AssertionError.
        Class<?>[] singletons = {com.ixrelin.esong.config.SSPreference.class,
                com.ixrelin.esong.manager.LocationManager.class,
                com.ixrelin.sdk.map.location.baidu.BaiduLocationManager.class,
                com.ixrelin.sdk.printer.PrinterManager.class,
                com.ixrelin.esong.manager.UpdateManager.class,
                com.ixrelin.esong.manager.SSWeChatAppletManager.class};
        // Activities still alive from the previous test are finished and taken through pause, stop
        // and destroy, so none outlives its Application.
        for (ActivityController<? extends Activity> controller : CONTROLLERS) {
            if (!controller.get().isDestroyed()) {
                controller.get().finish();
                controller.pause().stop().destroy();
            }
        }
        CONTROLLERS.clear();
        try {
            for (Class<?> type : singletons) {
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                // Clearing the static field drops the held object, so it no longer keeps the
                // previous test's Application.
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the manifest's launcher activity. */
    public static Activity launch() {
        // The launch intent names the manifest's launcher activity, which start then loads by
        // class name.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /**
     * A later launch: the agreement was accepted on an earlier run, so the splash goes on to the
     * main page after its logo time. Returns the main page.
     */
    public static com.ixrelin.esong.activity.WebActivity mainPage() {
        com.ixrelin.esong.config.SSPreference preference = com.ixrelin.esong.config.SSPreference.getInstance(app());
        // Both calls mark the current agreement as read, which is what makes the splash skip the
        // agreement screen.
        preference.updateLocalReadAgreementVersion();
        preference.setAgreementHasRead();
        // A test that has already set env mode 4 with its own root url keeps that url; only other
        // tests are redirected.
        if (preference.getEnvMode() != 4) {
            // No backend: the server setting names a closed port on this machine.
            preference.setEnvCode(4);
            preference.setRootUrl("http://127.0.0.1:9/");
        }
        launch();
        // Four seconds of main-looper time cover the splash's logo wait before next picks up the
        // main page.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        return (com.ixrelin.esong.activity.WebActivity) next();
    }

    public static com.ixrelin.esong.dsbridge.DWebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Calls a native method as the page does: window._dsbridge.call("namespace.method", argStr) with
     * argStr = {"data": data, "_dscbstub": callback} (callback null for a sync call). Returns what the
     * bridge returns to the page.
     */
    public static String call(Activity page, String method, String dataJson, String callback) {
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("_dsbridge");
        // For example, dataJson 1 and callback cb give {"data":1,"_dscbstub":"cb"}; dataJson is
        // inserted raw, so it must already be valid JSON.
        String arg = "{\"data\":" + dataJson + (callback == null ? "" : ",\"_dscbstub\":\"" + callback + "\"") + "}";
        try {
            // The bridge object's class is not known here, so call is found reflectively, and
            // setAccessible lets it be invoked even when that class is not public.
            java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
            call.setAccessible(true);
            String result = (String) call.invoke(bridge, method, arg);
            // Idling after the call lets posted work, such as an async callback's JavaScript, run
            // before the test looks at it.
            idle();
            return result;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The last JavaScript the app ran on the page. */
    public static String lastJs(Activity page) {
        // Idling first means JavaScript posted to the main thread has been evaluated before it is
        // read.
        idle();
        return shadowOf(webView(page)).getLastEvaluatedJavascript();
    }

    /** Starts the activity the intent names, as the system would after startActivity. */
    public static Activity start(Intent intent) {
        try {
            // The class comes from the intent's component, so an intent without an explicit
            // component fails here with a NullPointerException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and being made visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the next activity the app asked for, or null when it asked for none. */
    public static Activity next() {
        idle();
        // getNextStartedActivity removes the intent it returns, so each requested start is handed
        // over only once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Hands the result of a finished activity back to the activity that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        idle();
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(finished);
        // The finished activity's start intent lets the caller's shadow match the result to its
        // request, together with the result code and data set before finishing.
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Runs what is due on the main thread, then destroys the activities that finished, as the system does. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The loop runs over a copy because finished controllers are removed from CONTROLLERS
        // inside it.
        for (ActivityController<? extends Activity> controller : new java.util.ArrayList<>(CONTROLLERS)) {
            if (controller.get().isFinishing()) {
                CONTROLLERS.remove(controller);
                controller.pause().stop().destroy();
            }
        }
    }

    /** Prints the screen and saves a PNG of it. */
    public static void screen(Activity activity, String name) {
        View view = activity.getWindow().getDecorView();
        // A view that has not been laid out reports 0, so a 480 by 800 bitmap is used in that
        // case.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream fails
        // and that becomes an AssertionError.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + file.getPath());
    }
}
