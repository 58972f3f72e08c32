// Stand-in for the doppler vendor SDK (cn.cwkj.bluetooth): the parser of the device's data stream.
// The stand-in device (BluetoothReceiver.connect) hands it one line of its samples file per 500 ms;
// the line format is described in BluetoothReceiver.
package cn.cwkj.bluetooth.parse;

import cn.cwkj.bluetooth.data.ByteEntity;

public class ParseData {

    /** Receives the device's fetal-heart sound: PCM, 8000 Hz, 16 bit little-endian, mono. */
    public interface SoundCallback {
        void onSound(byte[] pcm);
    }

    /** The latest sample; never null (all zeros = no signal). */
    public static volatile ByteEntity currentRate = new ByteEntity();

    public static volatile SoundCallback soundCallback;

    /** Parses one sample line "fhr,toco,move[,autoMove[,soundHex]]" into currentRate. */
    public static void parse(String line) {
        String[] f = line.split(",");
        ByteEntity entity = new ByteEntity();
        entity.setFhr1(Integer.parseInt(f[0].trim()));
        entity.setToco(Integer.parseInt(f[1].trim()));
        entity.setTaidong(Integer.parseInt(f[2].trim()));
        if (f.length > 3) {
            entity.setTaidong_auto(Integer.parseInt(f[3].trim()));
        }
        currentRate = entity;
        SoundCallback callback = soundCallback;
        if (f.length > 4 && callback != null) {
            String hex = f[4].trim();
            byte[] pcm = new byte[hex.length() / 2];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            callback.onSound(pcm);
        }
    }
}
