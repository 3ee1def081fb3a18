/*
 * Robolectric tests of MainActivity's home screen, driven only by values saved through
 * PreferenceHelper before the start. start() builds the activity with tag "0" and idles the main
 * looper; open() taps a view and returns the "url" extra of the WebViewActivity this starts, which
 * lets each test check that menus, products, banner, headline and the message button lead to their
 * pages. Other tests check the repair menu's badge, and how the red-packet box, notice point and
 * unread count follow saved state and EventBus events.
 */
package com.jalnerix.saleapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.ServerUrls;
import com.jalnerix.saleapp.e.PreferenceHelper;
import com.jalnerix.saleapp.entity.EventMessage;
import com.jalnerix.saleapp.fragment.MenuFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PAGE = "https://m.insurer.example/mobile-sales/view/";

    private ActivityController<MainActivity> controller;

    /** A saved home configuration: menus m1..m9 (m3 is the repair menu, id 112), two products, a banner, a headline. */
    @Before
    public void setUp() {
        StringBuilder menus = new StringBuilder();
        for (int i = 1; i <= 9; i++) {
            // Ids come from "10" + i as a string, so i=5 gives "105", while i=3 gets 112; each
            // link is PAGE + "m" + i + ".html".
            menus.append(i > 1 ? "," : "").append("{\"id\":\"").append(i == 3 ? "112" : "10" + i)
                    .append("\",\"title\":\"m").append(i).append("\",\"linkUrl\":\"").append(PAGE).append("m").append(i)
                    .append(".html\"}");
        }
        PreferenceHelper.putValue("homeConfigParams", "{\"menus\":[" + menus + "],"
                + "\"recommend\":[{\"title\":\"p1\",\"descriptions\":\"d1\",\"linkUrl\":\"" + PAGE + "p1.html\"},"
                + "{\"title\":\"p2\",\"descriptions\":\"d2\",\"linkUrl\":\"" + PAGE + "p2.html\"}],"
                + "\"banners\":[{\"imgUrl\":\"\",\"linkUrl\":\"" + PAGE + "b1.html\"}],"
                + "\"toptitle\":[{\"descriptions\":\"h1\",\"linkUrl\":\"" + PAGE + "h1.html\"}]}");
        PreferenceHelper.putValue("messageNum", "0");
        PreferenceHelper.putValue("messageTypeList", "[]");
        PreferenceHelper.putValue("redEnvelopesState", "");
    }

    @After
    public void tearDown() {
        // Ends the activity each test started; every test calls start(), so controller is set by
        // the time this runs.
        controller.pause().stop().destroy();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tag", "0")).setup();
        // Idles after setup so posted work, such as filling the pager and lists, is done before
        // views are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Taps the item at {@code position} and returns the link of the page that opens. */
    private String open(MainActivity activity, View item) {
        // Idles after the click because the start may be posted; the assertion then requires a
        // WebViewActivity before its "url" extra is returned.
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("url");
    }

    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<MenuFragment> menuPages(MainActivity activity) {
        List<MenuFragment> pages = new ArrayList<>();
        // Menu pages are child fragments of the fragment in main_frame_container; other child
        // fragments are filtered out by type.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_container);
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (fragment instanceof MenuFragment) {
                pages.add((MenuFragment) fragment);
            }
        }
        return pages;
    }

    @Test
    public void homeShowsTheMenuPagesAndTheMoreDialog() {
        MainActivity activity = start();

        // Two pages of eight, with a dot each; the repair menu gets no badge without repair messages.
        ViewPager pager = activity.findViewById(R.id.mVp);
        // Nine menus at eight per page give two pages, and menuLinear holds one indicator dot per
        // page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.menuLinear)).getChildCount());
        RecyclerView firstPage = menuPages(activity).get(0).getView().findViewById(R.id.fragment_rv_menu);
        assertEquals(8, firstPage.getAdapter().getItemCount());
        // Position 2 is m3, id 112; with the empty messageTypeList from setUp its repair badge
        // stays hidden.
        assertEquals(View.GONE, item(firstPage, 2).findViewById(R.id.item_menu_repair_img).getVisibility());
        assertEquals(PAGE + "m2.html", open(activity, item(firstPage, 1)));

        // The grid: seven menus and 更多, which lists the rest in a dialog.
        RecyclerView grid = activity.findViewById(R.id.main_rv_menu);
        // Of nine menus the grid shows the first seven plus the more item at position 7, so the
        // dialog lists m8 and m9 and its position 1 opens m9.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals(PAGE + "m1.html", open(activity, item(grid, 0)));
        item(grid, 7).performClick();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView rest = more.findViewById(R.id.main_more_rv_menu);
        // Idles before counting so the dialog's list has been filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rest.getAdapter().getItemCount());
        assertEquals(PAGE + "m9.html", open(activity, item(rest, 1)));
        assertFalse(more.isShowing());
    }

    @Test
    public void homeShowsProductsBannerAndHeadlines() {
        MainActivity activity = start();

        RecyclerView products = activity.findViewById(R.id.main_rv_product);
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("p2", ((TextView) item(products, 1).findViewById(R.id.item_project_tv_title)).getText().toString());
        assertEquals(PAGE + "p2.html", open(activity, item(products, 1)));

        ViewPager banner = activity.findViewById(R.id.slider_pager);
        assertEquals(PAGE + "b1.html", open(activity, banner.getChildAt(0)));

        ViewGroup headlines = activity.findViewById(R.id.toutiao_marquee);
        assertEquals("h1", ((TextView) headlines.getChildAt(0)).getText().toString());
        assertEquals(PAGE + "h1.html", open(activity, headlines.getChildAt(0)));
    }

    @Test
    public void repairMessagesSavedBeforeTheStartBadgeTheRepairMenu() {
        // Message type 9 with a count of 2 is saved before start(), so the badge comes from state
        // read when the screen is built, not from an event.
        PreferenceHelper.putValue("messageTypeList", "[{\"messageType\":\"9\",\"messageNum\":2}]");

        MainActivity activity = start();

        RecyclerView firstPage = menuPages(activity).get(0).getView().findViewById(R.id.fragment_rv_menu);
        assertEquals(View.VISIBLE, item(firstPage, 2).findViewById(R.id.item_menu_repair_img).getVisibility());
    }

    @Test
    public void redPacketNoticePointAndUnreadCountFollowTheSavedState() {
        PreferenceHelper.putValue("redEnvelopesState", "2");
        PreferenceHelper.putValue("messageNum", "3");
        MainActivity activity = start();
        View redPacket = activity.findViewById(R.id.redPacketRl);
        TextView unread = activity.findViewById(R.id.tab_indicator_unread);

        assertEquals(View.VISIBLE, redPacket.getVisibility());
        // The box keeps the packet's width, so its close label covers no menu.
        assertEquals(activity.findViewById(R.id.redPacketImg).getWidth(), redPacket.getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noticePoint).getVisibility());
        assertEquals("3", unread.getText().toString());

        // Closed on the page and no message left: the message count query posts "red_packet".
        PreferenceHelper.putValue("redEnvelopesState", "3");
        PreferenceHelper.putValue("messageNum", "0");
        // The assertions follow without idling the looper, so the post is handled at once on the
        // test thread and the screen rereads the saved state then.
        EventBus.getDefault().post(new EventMessage("red_packet"));
        assertEquals(View.GONE, redPacket.getVisibility());
        // State "3" with a message count of 0 hides the box, the notice point and the unread badge
        // together.
        assertEquals(View.GONE, activity.findViewById(R.id.noticePoint).getVisibility());
        assertEquals(View.GONE, unread.getVisibility());

        // A new red packet, seen when the app comes back to the foreground.
        PreferenceHelper.putValue("redEnvelopesState", "1");
        // A "foreground" event makes the screen read redEnvelopesState again, and "1" shows the
        // box once more.
        EventBus.getDefault().post(new EventMessage("foreground"));
        assertEquals(View.VISIBLE, redPacket.getVisibility());
    }

    @Test
    public void messageClickOpensTheMessagePage() {
        MainActivity activity = start();

        // Checked against the same ServerUrls call rather than a fixed string, so the expected
        // link follows whatever that method returns.
        assertEquals(ServerUrls.getMessageRemindUrl(), open(activity, activity.findViewById(R.id.myMessage)));
    }
}
