// Stand-in for the Baidu Location SDK (com.baidu.location), which is not available here.
// On start() it delivers one BDLocation to the registered listeners, on the main thread, whose
// longitude, latitude and city come from the system properties baidu.location.longitude,
// baidu.location.latitude and baidu.location.city (defaults 116.397, 39.909, "北京市"), read when
// the fix is delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    /** Nothing to agree to here. */
    public static void setAgreePrivacy(boolean agree) {
    }

    public LocationClient(Context context) {
    }

    /** Options are not used: the stand-in always delivers a single fix. */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public String getVersion() {
        return "stand-in";
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        deliverFix();
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        if (started) {
            deliverFix();
        }
    }

    /** No hotspot information here. */
    public boolean requestHotSpotState() {
        return false;
    }

    public void enableAssistantLocation(WebView webView) {
    }

    public void disableAssistantLocation() {
    }

    private void deliverFix() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation(
                        Double.parseDouble(System.getProperty("baidu.location.longitude", "116.397")),
                        Double.parseDouble(System.getProperty("baidu.location.latitude", "39.909")),
                        System.getProperty("baidu.location.city", "北京市"));
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }
}
