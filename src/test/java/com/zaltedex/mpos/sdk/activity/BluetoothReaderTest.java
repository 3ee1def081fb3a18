/*
 * Walks the payment screens to the Bluetooth search using helpers from ScreensTestSupport. It
 * feeds the search discovery broadcasts sent by the test and taps the reader it found. The path
 * runs from ConfirmOrderActivity through SwipCardPrepareActivity and DeviceLinkModeSelectActivity
 * to DeviceBluetoothSettingActivity, each built from the intent its predecessor started. The test
 * then checks that the reader was listed once, that the search and mode screens closed, and that
 * DeviceManager's model holds Bluetooth mode, the reader's address and its serial.
 */
package com.zaltedex.mpos.sdk.activity;

import static com.zaltedex.mpos.sdk.activity.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.landicorp.robert.comm.sim.SimulatedReader;
import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.modle.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothReaderTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /** Z1, Bluetooth: the search lists the MPOS readers it finds; a tap connects the reader. */
    @Test
    public void searchListsTheReaderAndATapConnectsIt() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmOrderActivity confirm = pay(caller, order("1.00"));
        confirm.findViewById(R.id.sdk_bt_confirm).performClick();
        SwipCardPrepareActivity prepare = startNext(confirm, SwipCardPrepareActivity.class).get();
        prepare.findViewById(R.id.sdk_rl_is_connected).performClick();
        DeviceLinkModeSelectActivity modes = startNext(prepare, DeviceLinkModeSelectActivity.class).get();
        // Row 1 of the link-mode list is the choice that starts the Bluetooth search.
        clickRow((ListView) modes.findViewById(R.id.lvDevice), 1);
        // The search screen is started for a result, so its intent is read from the for-result
        // queue.
        Intent intent = shadowOf(modes).getNextStartedActivityForResult().intent;
        DeviceBluetoothSettingActivity search =
                Robolectric.buildActivity(DeviceBluetoothSettingActivity.class, intent).setup().get();

        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The simulated reader's address is given an MPOS-style name, while the second device has
        // an unrelated name.
        BluetoothDevice reader = adapter.getRemoteDevice(SimulatedReader.BLUETOOTH_ADDRESS);
        shadowOf(reader).setName("MPOS-M35");
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("Phone");
        // The reader is sent twice and the other device once, so the list must drop both the
        // duplicate and the non-MPOS device.
        for (BluetoothDevice found : new BluetoothDevice[] {reader, phone, reader}) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        // The finished broadcast hides the pbarSching progress bar, which is the condition waitFor
        // checks.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        waitFor("search finished", () -> search.findViewById(R.id.pbarSching).getVisibility() == View.GONE);

        ListView list = search.findViewById(R.id.lvBth);
        // Exactly one row is left after filtering.
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0);
        // The connection completes asynchronously; the prepare screen's confirm button becoming
        // enabled is the sign that it finished.
        waitFor("reader connected", () -> prepare.findViewById(R.id.sdk_bt_confirm).isEnabled());

        assertTrue(search.isFinishing());
        assertTrue(modes.isFinishing());
        DeviceModel model = DeviceManager.getInstance().getDeviceModel();
        assertEquals(DeviceLinkModeEnum.BLUETOOTH, model.getLinkMode());
        assertEquals(SimulatedReader.BLUETOOTH_ADDRESS, model.getDeviceMAC());
        // The device ID equals the serial of the simulated reader once the connection has
        // completed.
        assertEquals(SimulatedReader.SERIAL_NUMBER, model.getDeviceID());
    }
}
