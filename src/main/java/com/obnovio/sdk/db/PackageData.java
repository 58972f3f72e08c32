package com.obnovio.sdk.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sample buffers of the current monitoring run, one entry per 500 ms tick: NSTService's timer
 * thread fills them, the monitoring screen reads them, and MonitorActivity clears them when a run
 * starts.
 */
public class PackageData {
    public static List<Integer> fhr1 = Collections.synchronizedList(new ArrayList<Integer>());
    public static List<Integer> toco = Collections.synchronizedList(new ArrayList<Integer>());
    public static List<Integer> taidong = Collections.synchronizedList(new ArrayList<Integer>());
    public static List<Integer> taidong_auto = Collections.synchronizedList(new ArrayList<Integer>());
}
