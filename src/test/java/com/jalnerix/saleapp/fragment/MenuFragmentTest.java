/*
 * Stores a home config with twenty menu entries, starts MainActivity, and pages its menu ViewPager
 * to item 2 and back to 0 without animation, idling the main looper after each move. It then finds
 * the first MenuFragment among the child fragments of the fragment in the main container and
 * checks that its view was created again.
 */
package com.jalnerix.saleapp.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.activity.MainActivity;
import com.jalnerix.saleapp.e.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class MenuFragmentTest {

    /** Paging away from a menu page and back rebuilds its view; the page must still come back. */
    @Test
    public void menuPageComesBackAfterPagingAway() throws Exception {
        JSONArray menus = new JSONArray();
        // Twenty entries with ids 100 to 119 give enough menu pages for item 2 to exist.
        for (int i = 0; i < 20; i++) {
            menus.put(new JSONObject().put("id", String.valueOf(100 + i)).put("title", "menu" + i)
                    .put("linkUrl", "https://m.insurer.example/menu" + i + ".html"));
        }
        PreferenceHelper.putValue("homeConfigParams", new JSONObject().put("menus", menus)
                .put("recommend", new JSONArray()).put("banners", new JSONArray())
                .put("toptitle", new JSONArray()).toString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = activity.findViewById(R.id.mVp);

        // Passing false makes the switch immediate, and the idle lets the fragment transactions it
        // causes commit before the next move.
        pages.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pages.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();

        // The first MenuFragment in the child fragment manager's list; get() throws if there is
        // none.
        MenuFragment first = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_container)
                .getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MenuFragment).findFirst().get();
        assertNotNull(first.getView());
    }
}
