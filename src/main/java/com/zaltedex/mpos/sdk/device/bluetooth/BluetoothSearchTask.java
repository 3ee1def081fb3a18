/*
 * Runs Bluetooth discovery as an AsyncTask. onPreExecute, on the main thread, registers a receiver
 * and sends 30101. The background thread starts discovery and waits on a latch for up to 15
 * seconds. The receiver forwards each found device and releases the latch when discovery finishes.
 * Either onPostExecute or onCancelled then calls stop, which unregisters the receiver, cancels
 * discovery and sends 30103, so every run that got past onPreExecute ends with exactly one 30103.
 */
package com.zaltedex.mpos.sdk.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;

import com.zaltedex.mpos.sdk.utils.Logger2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙设备搜索. Runs one discovery on the default adapter and reports to the handler: 30101 when the
 * search starts, 30102 for each device found (obj is the BluetoothDevice), 30103 when it ends,
 * whether it finished, timed out or was cancelled.
 */
public final class BluetoothSearchTask extends AsyncTask<Void, Void, Void> {
    private static final long SEARCH_TIMEOUT_SECONDS = 15;

    private final Context context;
    private final Handler handler;
    /**
     * Counted down by the receiver on ACTION_DISCOVERY_FINISHED, which ends the wait before the
     * timeout.
     */
    private final CountDownLatch finished = new CountDownLatch(1);
    private final BroadcastReceiver receiver = new DiscoveryReceiver();
    /**
     * Set in onPreExecute; null on a device without Bluetooth.
     */
    private BluetoothAdapter adapter;

    public BluetoothSearchTask(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void start() {
        execute();
    }

    @Override
    protected void onPreExecute() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);
        handler.obtainMessage(30101).sendToTarget();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // If discovery cannot start, the task returns at once. onPostExecute still runs stop, so
        // the handler gets 30103 right after 30101.
        if (adapter == null || !adapter.startDiscovery()) {
            Logger2.logDebug("BluetoothSearchTask", "discovery not started");
            return null;
        }
        try {
            // The result of await is ignored: a timeout and a finished discovery lead to the same
            // stop.
            finished.await(SEARCH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger2.logDebug("BluetoothSearchTask", "search cancelled");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        stop();
    }

    @Override
    protected void onCancelled() {
        stop();
    }

    /**
     * Called from only one of onPostExecute or onCancelled, so the receiver is unregistered once.
     */
    private void stop() {
        context.unregisterReceiver(receiver);
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        handler.obtainMessage(30103).sendToTarget();
    }

    private final class DiscoveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    handler.obtainMessage(30102, device).sendToTarget();
                }
            } else {
                // The filter admits only ACTION_FOUND and ACTION_DISCOVERY_FINISHED, so any other
                // action here is the end of discovery.
                finished.countDown();
            }
        }
    }
}
