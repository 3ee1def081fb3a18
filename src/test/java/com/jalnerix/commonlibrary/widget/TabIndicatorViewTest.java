/*
 * Inflates activity_main in a plain Activity, finds the home tab, checks its starting state as the
 * layout sets it, then drives it through setTabChecked and setUnReadCount and checks icon, text
 * colour and badge after each call.
 */
package com.jalnerix.commonlibrary.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.SaleApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A17: the home screen's tab as its layout declares it and MainActivity drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class TabIndicatorViewTest {

    @Test
    public void tabShowsItsTextIconsAndUnreadBadge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View main = LayoutInflater.from(activity).inflate(R.layout.activity_main, null);
        TabIndicatorView tab = main.findViewById(R.id.main_tab_home);
        TextView hint = tab.findViewById(R.id.tab_indicator_hint);
        ImageView icon = tab.findViewById(R.id.tab_indicator_icon);
        TextView unread = tab.findViewById(R.id.tab_indicator_unread);
        assertEquals("首页", hint.getText().toString());
        assertTrue(tab.isChecked());
        // The shadow records the resource id the drawable was built from, so the icon is told
        // apart as page_now versus page rather than by pixels.
        assertEquals(R.mipmap.page_now, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, unread.getVisibility());

        tab.setTabChecked(false);
        assertEquals(R.mipmap.page, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Colours are full ARGB ints with alpha FF, the form getCurrentTextColor returns.
        assertEquals(0xFF6C6C6C, hint.getCurrentTextColor());
        tab.setTabChecked(true);
        assertEquals(0xFF0C7BE3, hint.getCurrentTextColor());

        tab.setUnReadCount(7);
        assertEquals("7", unread.getText().toString());
        assertEquals(View.VISIBLE, unread.getVisibility());
        // A count of 150 shows "99+" rather than its digits, and 0 hides the badge rather than
        // showing "0".
        tab.setUnReadCount(150);
        assertEquals("99+", unread.getText().toString());
        tab.setUnReadCount(0);
        assertEquals(View.GONE, unread.getVisibility());
    }
}
