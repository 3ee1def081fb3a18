/*
 * Checks the route into the Unity player. UnityLauncher.launch starts UnityPlayerActivity with
 * four extras, and that activity, built from the captured intent, hosts a UnityPlayer as its first
 * content child and registers itself as UnityPlayer.currentActivity. The player reads the extras
 * through that reference.
 */
package com.jalnerix.saleapp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.dordano.dadi.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityLauncherTest {

    @Test
    public void launchOpensUnityPlayerActivityWithTheExtras() {
        // A bare Activity is enough as the caller, since launch only needs something to start
        // from.
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments map to the extras uid, name, avatar and agency, in that order.
        UnityLauncher.launch(web, "u-42", "Li Lei", "https://img.example/a.png", "3100");

        Intent started = shadowOf(web).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the exact intent that launch started.
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class, started).setup().get();

        // The hosted player is the content and sees the launch extras through its activity.
        ViewGroup content = unity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // currentActivity must be this instance, since the player reads the launch extras through
        // it.
        assertSame(unity, UnityPlayer.currentActivity);
        Intent intent = UnityPlayer.currentActivity.getIntent();
        assertEquals("u-42", intent.getStringExtra("uid"));
        assertEquals("Li Lei", intent.getStringExtra("name"));
        assertEquals("https://img.example/a.png", intent.getStringExtra("avatar"));
        assertEquals("3100", intent.getStringExtra("agency"));
    }
}
