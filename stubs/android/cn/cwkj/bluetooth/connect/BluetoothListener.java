// Stand-in for the doppler vendor SDK (cn.cwkj.bluetooth): the callbacks BluetoothReceiver forwards system Bluetooth broadcasts to.
package cn.cwkj.bluetooth.connect;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public interface BluetoothListener {

    void onStateOn();

    void onPairingRequest(BluetoothDevice device, String pwd, String pin, int type);

    void onFound(BluetoothDevice device, String pwd, short rssi, BluetoothClass bluetoothClass);

    void onDiscoveryStarted();

    void onDiscoveryFinished();

    void onLocalNameChanged(String name);

    void remoteClassChanged(BluetoothDevice device, BluetoothClass bluetoothClass);

    void onRemoteNameChanged(BluetoothDevice device, String name);

    void onStateOFF();

    void onRequestBluetoothEnable();

    void onActionAclDisConnected();

    void onConnect(BluetoothDevice device);

    void onDisconnect(BluetoothDevice device);
}
