/*
 * Seeds the stored home config with two banners and empty menus, recommend and toptitle lists,
 * starts MainActivity, and clicks every child of the banner slider. It collects the url extra of
 * each activity started and expects three children whose clicks together open both banner links,
 * even though the slider pads its pages with copies.
 */
package com.jalnerix.saleapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.activity.MainActivity;
import com.jalnerix.saleapp.e.PreferenceHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class HomeBannerTest {
    private static final String A = "https://m.insurer.example/a.html";
    private static final String B = "https://m.insurer.example/b.html";

    /** The slider pads its pages with copies of the last and first banner; a tap on any page opens a banner's link. */
    @Test
    public void everySliderPageOpensABannerLink() throws Exception {
        // MainActivity reads homeConfigParams when it starts, so this must be stored before the
        // activity is built; the empty imgUrl values mean no image is loaded.
        PreferenceHelper.putValue("homeConfigParams", new JSONObject().put("menus", new JSONArray())
                .put("recommend", new JSONArray()).put("toptitle", new JSONArray())
                .put("banners", new JSONArray().put(new JSONObject().put("imgUrl", "").put("linkUrl", A))
                        .put(new JSONObject().put("imgUrl", "").put("linkUrl", B))).toString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup pages = activity.findViewById(R.id.slider_pager);

        Set<String> opened = new HashSet<>();
        // The pager keeps only the current page and its neighbours as children: 3 of the 4 padded
        // pages.
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
            // Each call takes the next queued start, so each click is paired with the intent it
            // started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            opened.add(intent.getStringExtra("url"));
        }

        // pages [B', A, B, A'] around the current one (A): B' and B open B
        assertEquals(3, pages.getChildCount());
        // A set, so B opened from both its copy and itself counts once; the expected result is {A,
        // B}.
        assertEquals(new HashSet<>(Arrays.asList(A, B)), opened);
    }
}
