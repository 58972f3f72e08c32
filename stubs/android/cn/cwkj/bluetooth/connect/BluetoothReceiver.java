// Stand-in for the doppler vendor SDK (cn.cwkj.bluetooth): the receiver that forwards the system
// Bluetooth broadcasts to a BluetoothListener, and (static part) the link to the fetal doppler.
//
// The stand-in device. connect() finds the device when the system property doppler.samples
// names a readable samples file (otherwise it returns null: no device), and returns its serial
// number, the system property doppler.sn (default "DP0000001"). From then on it delivers one line
// of the file per 500 ms into ParseData.currentRate, the first at once.
// Samples file: plain text, one sample a line, comma separated: fhr,toco,move[,autoMove[,soundHex]]
//   fhr       fetal heart rate in bpm (0 = no signal)
//   toco      uterine contraction, 0-100
//   move      manual fetal-movement mark (0 or 1)
//   autoMove  automatic fetal-movement mark (0 or 1), 0 when left out
//   soundHex  the sound of those 500 ms: hex of PCM bytes (8000 Hz, 16 bit little-endian, mono), optional
// Blank lines and lines starting with '#' are skipped. Example: "142,18,0" or "140,20,1,0,00010002".
// When the file ends while still connected, or when dropLink() is called, the link drops:
// currentRate becomes an all-zero sample and every registered receiver gets
// BluetoothDevice.ACTION_ACL_DISCONNECTED on the main thread, as the system would send it.
// disconnect() closes the link quietly (the app ends it).
package cn.cwkj.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import cn.cwkj.bluetooth.data.ByteEntity;
import cn.cwkj.bluetooth.parse.ParseData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothReceiver extends BroadcastReceiver {

    private static final List<BluetoothReceiver> registered = new CopyOnWriteArrayList<>();
    private static Timer link;

    private Context context;
    private BluetoothListener listener;

    public void register(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(this, filter);
        registered.add(this);
    }

    public void setListener(BluetoothListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent.getAction() == null) {
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        BluetoothClass bluetoothClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    listener.onStateOn();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    listener.onStateOFF();
                }
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                listener.onDiscoveryStarted();
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                listener.onDiscoveryFinished();
                break;
            case BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED:
                listener.onLocalNameChanged(intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME));
                break;
            case BluetoothDevice.ACTION_PAIRING_REQUEST:
                listener.onPairingRequest(device, null,
                        String.valueOf(intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0)),
                        intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1));
                break;
            case BluetoothDevice.ACTION_FOUND:
                listener.onFound(device, null, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE), bluetoothClass);
                break;
            case BluetoothDevice.ACTION_CLASS_CHANGED:
                listener.remoteClassChanged(device, bluetoothClass);
                break;
            case BluetoothDevice.ACTION_NAME_CHANGED:
                listener.onRemoteNameChanged(device, intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                listener.onConnect(device);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                listener.onActionAclDisConnected();
                listener.onDisconnect(device);
                break;
        }
    }

    /** Connects to the stand-in device; returns its serial number, or null when no device is found. */
    public static synchronized String connect() {
        disconnect();
        String path = System.getProperty("doppler.samples");
        if (path == null) {
            return null;
        }
        final List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            return null;
        }
        final Timer timer = new Timer("doppler", true);
        link = timer;
        timer.scheduleAtFixedRate(new TimerTask() {
            int next;

            @Override
            public void run() {
                synchronized (BluetoothReceiver.class) {
                    if (link != timer) {
                        return;
                    }
                    if (next < lines.size()) {
                        ParseData.parse(lines.get(next++));
                        return;
                    }
                }
                dropLink();
            }
        }, 0, 500);
        return System.getProperty("doppler.sn", "DP0000001");
    }

    public static synchronized boolean isConnected() {
        return link != null;
    }

    /** Closes the link without a disconnect broadcast. */
    public static synchronized void disconnect() {
        if (link != null) {
            link.cancel();
            link = null;
        }
        ParseData.currentRate = new ByteEntity();
    }

    /** The device loses the link: as when the samples file runs out. Does nothing when not connected. */
    public static void dropLink() {
        synchronized (BluetoothReceiver.class) {
            if (link == null) {
                return;
            }
            disconnect();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothReceiver receiver : registered) {
                    receiver.onReceive(receiver.context, new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
                }
            }
        });
    }
}
