/*
 * Boots the app the way the launcher would and records what the first screen shows. It resolves
 * the manifest's launcher activity, builds it with the launch intent, grants any permissions it
 * requested and waits for the threads that answer starts, then renders the decor view to a PNG and
 * prints every visible text and web page URL. InsurerServer is started first, and
 * StandInHttp.stopAll() sits in finally so it runs even when a step throws.
 */
package com.jalnerix.saleapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import standin.server.InsurerServer;
import standin.server.StandInHttp;

/**
 * Starts the program as Android does, with Robolectric as its host: the Application that the manifest names (made
 * before this runs), then the manifest's launcher activity, with the insurer platform's stand-in running. The user
 * allows the permissions that the screen asks for; the first screen is saved as target/start.png and its texts are
 * printed. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        InsurerServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Takes the first activity matching MAIN and LAUNCHER in the app's package; with none
            // declared, get(0) throws and the test fails here.
            ActivityInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
            launch.setClassName(launcher.packageName, launcher.name);
            // Loads the class by the manifest's name, so no launcher class is named in the test;
            // asSubclass throws at once if that class is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class),
                    launch).setup().get();

            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                // Threads alive before the grant are recorded, so those started by the answer can
                // be picked out afterwards.
                Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A zero-filled int array means PERMISSION_GRANTED for every requested permission.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                // what the answer starts (the version check) runs to its end
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    // Only new threads with the default "Thread-" name are joined, each for at
                    // most 20 s, so system and Robolectric threads are left alone and a stuck
                    // thread cannot hang the run.
                    if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                        thread.join(20000);
                    }
                }
            }
            // Idles afterwards so work those threads posted back to the main thread is applied
            // before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.name + "; screen saved as " + png.getAbsolutePath());
            printTexts(screen);
        } finally {
            StandInHttp.stopAll();
        }
    }

    private static void printTexts(View view) {
        // Hidden views are skipped with all their children; a WebView prints its URL and is not
        // descended into, a TextView prints only non-empty text, and other groups recurse in child
        // order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("[page] " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
