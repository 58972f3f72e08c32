// Stand-in for the doppler vendor SDK (cn.cwkj.bluetooth): one decoded sample of the device, one per 500 ms.
package cn.cwkj.bluetooth.data;

/**
 * fhr1: fetal heart rate in bpm (0 = no signal); toco: uterine contraction 0-100; taidong and
 * taidong_auto: manual and automatic fetal-movement marks (non-zero = a mark). A new instance is
 * all zeros, i.e. no signal.
 */
public class ByteEntity {
    private int fhr1;
    private int toco;
    private int taidong;
    private int taidong_auto;

    public int getFhr1() {
        return fhr1;
    }

    public void setFhr1(int fhr1) {
        this.fhr1 = fhr1;
    }

    public int getToco() {
        return toco;
    }

    public void setToco(int toco) {
        this.toco = toco;
    }

    public int getTaidong() {
        return taidong;
    }

    public void setTaidong(int taidong) {
        this.taidong = taidong;
    }

    public int getTaidong_auto() {
        return taidong_auto;
    }

    public void setTaidong_auto(int taidong_auto) {
        this.taidong_auto = taidong_auto;
    }
}
