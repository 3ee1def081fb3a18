/*
 * Tests the salesman's record list opened by ZalteDexSdk.queryRecord after one real card payment.
 * The list activity's records and pageNo fields and its pull-to-refresh header text show when each
 * load ends. A pull-up asks for a further page, an EventBus SetFlagHolder reloads the list, and
 * tapping a row opens the detail screen. The test then checks the detail screen's fields against
 * the order and the host's sale.
 */
package com.zaltedex.mpos.sdk.activity;

import static com.zaltedex.mpos.sdk.activity.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.ZalteDexSdk;
import com.zaltedex.mpos.sdk.activity.txn.PosActivity;
import com.zaltedex.mpos.sdk.event.SetFlagHolder;
import com.zaltedex.mpos.sdk.modle.InsuranceInfo;
import com.zaltedex.mpos.sdk.widget.ptr.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.posp.PospHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryRecordTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /** Z2: the salesman's paid order is listed; pull-up asks for the next page; a tap opens the detail. */
    @Test
    public void recordsListPagesAndOpenTheDetail() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InsuranceInfo order = order("1.00");
        PosActivity sale = payByCard(pay(caller, order), card());
        waitFor("sale notified", sale::isFinishing);

        // Lists records for the salesman id that order() puts on every order.
        ZalteDexSdk.queryRecord(caller, SALESMAN_ID);
        QueryRecordActivity records = startNext(caller, QueryRecordActivity.class).get();
        waitFor("first page", () -> records.records.size() == 1);
        // Lets the list be laid out so the drag's coordinates, computed from its size, are not
        // zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PullToRefreshListView list = records.findViewById(R.id.lv_record);

        // The header's idle text is saved; its return to that text marks the end of a load.
        TextView header = list.findViewById(R.id.pull_to_refresh_text);
        String idle = header.getText().toString();
        // An upward drag from 80% to 20% of the height is the pull-up that asks for the next page.
        drag(list, 0.8f, 0.2f);
        waitFor("next page", () -> idle.equals(header.getText().toString()));
        // There is only one record, so pageNo stays 1, a toast says there is no more data, and
        // nothing is added.
        assertEquals(1, records.pageNo);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(1, records.records.size());

        // Posting SetFlagHolder reloads the list; the size staying 1 shows the page is replaced,
        // not appended.
        EventBus.getDefault().post(new SetFlagHolder());
        waitFor("reload", () -> idle.equals(header.getText().toString()));
        assertEquals(1, records.records.size());

        ListView rows = list.getRefreshableView();
        shadowOf(rows).populateItems();
        // With one record the row sits at position 1, after the list's header item at position 0.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        QueryRecordDetailActivity detail = startNext(records, QueryRecordDetailActivity.class).get();
        assertEquals(order.orderId, text(detail, R.id.sdk_tv_order_id));
        assertEquals(order.beneficiary, text(detail, R.id.sdk_tv_beneficiary));
        assertEquals(PospHost.sales().get(0).trace, text(detail, R.id.sdk_tv_serials_number));
        // The detail screen shows the status as payment success.
        assertEquals("支付成功", text(detail, R.id.sdk_tv_pay_status));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A finger drag from one height to another, as fractions of the list's height. */
    private static void drag(PullToRefreshListView list, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float h = list.getHeight();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, h * (from + to) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, h * to, 0));
    }
}
