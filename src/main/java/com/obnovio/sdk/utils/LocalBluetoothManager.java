package com.obnovio.sdk.utils;

import cn.cwkj.bluetooth.connect.BluetoothReceiver;

/**
 * The link to the fetal doppler, through the vendor SDK. While connected, the SDK keeps the latest
 * sample in ParseData.currentRate.
 */
public class LocalBluetoothManager {

    /** Connects to the doppler; returns its serial number, or null when no device was found. */
    public static String connect() {
        return BluetoothReceiver.connect();
    }

    public static boolean isConnected() {
        return BluetoothReceiver.isConnected();
    }

    public static void disconnectBluetooth() {
        BluetoothReceiver.disconnect();
    }
}
