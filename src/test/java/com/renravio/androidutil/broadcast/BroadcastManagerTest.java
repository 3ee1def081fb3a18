/*
 * Checks that BroadcastManager, built with a context and a BroadcastListener, turns system
 * broadcasts and a brightness setting change into listener calls, and that it stops after
 * unRegister. The listener records every call as a short string, so one ordered list can be
 * compared. Package events carry the intent's data Uri as text.
 */
package com.renravio.androidutil.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastManagerTest {
    /**
     * The calls are kept in arrival order, so the assertion checks both which callbacks ran and
     * their sequence.
     */
    private final List<String> events = new ArrayList<>();

    private final BroadcastListener listener = new BroadcastListener() {
        @Override
        public void onBrightnessChange(float brightness) {
            // Formatting to two decimals lets the float brightness be compared as text.
            events.add(String.format("brightness %.2f", brightness));
        }

        @Override
        public void onVolumeChange() {
            events.add("volume");
        }

        @Override
        public void onAppAdd(String data) {
            events.add("add " + data);
        }

        @Override
        public void onAppRemove(String data) {
            events.add("remove " + data);
        }

        @Override
        public void onAppUpdate(String data) {
            events.add("update " + data);
        }

        @Override
        public void onScreenOff() {
            events.add("off");
        }

        @Override
        public void onScreenOn() {
            events.add("on");
        }
    };

    /**
     * The data Uri "package:..." is the string that onAppAdd, onAppRemove and onAppUpdate receive,
     * as the expected list shows.
     */
    private static void sendPackage(Application app, String action) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:com.example.game")));
    }

    @Test
    public void reportsPackageScreenVolumeAndBrightnessEventsUntilUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastManager manager = new BroadcastManager(app, listener);

        sendPackage(app, Intent.ACTION_PACKAGE_ADDED);
        // REPLACED is reported through onAppUpdate.
        sendPackage(app, Intent.ACTION_PACKAGE_REPLACED);
        // An uninstall sends REMOVED and then FULLY_REMOVED: one removal.
        sendPackage(app, Intent.ACTION_PACKAGE_REMOVED);
        sendPackage(app, Intent.ACTION_PACKAGE_FULLY_REMOVED);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        // The stored value 51 is reported as 0.20, because 51 / 255 = 0.2. The listener therefore
        // gets the setting scaled to the range 0 to 1.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // Idling runs the queued receivers and the settings observer; before this point the list
        // can still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        // The order matches the order of sending, and FULLY_REMOVED adds no second "remove" entry.
        assertEquals(Arrays.asList("add package:com.example.game", "update package:com.example.game",
                "remove package:com.example.game", "off", "on", "volume", "brightness 0.20"), events);

        manager.unRegister();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at seven because the screen-off broadcast sent after unRegister is not
        // delivered.
        assertEquals(7, events.size());
    }
}
