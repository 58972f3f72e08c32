/*
 * Wraps one location client that every LocService instance shares through static fields. The first
 * constructor call creates the client, and every construction reapplies the default option.
 * Callers register a listener, then call start() and optionally requestLocation(), and call stop()
 * when done. setLocationOption swaps in a custom option but leaves the client stopped. Each method
 * checks for a null client, so if creation failed the calls do nothing and return false or null.
 */
package com.hospital.baitaike.service;

import android.content.Context;
import android.webkit.WebView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocService {
	/**
	 * Static, so the client and its listeners outlive any one LocService; it stays null only if
	 * the constructor threw.
	 */
	private static LocationClient client = null;
	private static LocationClientOption mOption, DIYoption;
    private Object objLock = new Object();

	public LocService(Context locationContext) {
        synchronized (objLock) {
			if (client == null) {
				try {
					client = new LocationClient(locationContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (client != null) {
				// Runs on every construction, so a custom option set earlier through
				// setLocationOption is replaced by the default here.
				client.setLocOption(getDefaultLocationClientOption());
			}
		}
	}

	public boolean registerListener(BDAbstractLocationListener listener) {
		boolean isSuccess = false;
		if (client != null && listener != null) {
			client.registerLocationListener(listener);
			isSuccess = true;
		}
		return isSuccess;
	}

	public void unregisterListener(BDAbstractLocationListener listener) {
		if (client != null && listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	public String getSDKVersion() {
		String version = null;
		if (client != null) {
			version = client.getVersion();
		}
		return version;
	}

	public static boolean setLocationOption(LocationClientOption option) {
		boolean isSuccess = false;
		if (client != null && option != null) {
			// Stopping first lets the new option take effect; the client is not restarted, so call
			// start() afterwards.
			if (client.isStarted())
				client.stop();
			DIYoption = option;
			client.setLocOption(option);
			isSuccess = true;
		}
		return isSuccess;
	}

	public void enableAssistanLocation(WebView webView) {
		if (client != null) {
			client.enableAssistantLocation(webView);
		}
	}

	public void disableAssistantLocation() {
		if (client != null) {
			client.disableAssistantLocation();
		}
	}

	public LocationClientOption getDefaultLocationClientOption() {
		// Built once and cached statically; later calls return the same object, so edits to it
		// change the default for every instance.
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setCoorType("bd09ll");
			mOption.setScanSpan(0);
			mOption.setIsNeedAddress(true);
			mOption.setIsNeedLocationDescribe(false);
			mOption.setNeedDeviceDirect(false);
			mOption.setLocationNotify(false);
			mOption.setIgnoreKillProcess(true);
			// This later call overrides the false set above, so location descriptions are
			// requested.
			mOption.setIsNeedLocationDescribe(true);
			mOption.setIsNeedLocationPoiList(false);
			mOption.SetIgnoreCacheException(false);
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mOption.setIsNeedAltitude(false);
			mOption.setFirstLocType(LocationClientOption.FirstLocType.SPEED_IN_FIRST_LOC);
		}
		return mOption;
	}

	public LocationClientOption getOption() {
		// Creates an empty option on first use; it reaches the client only when passed to
		// setLocationOption.
		if (DIYoption == null) {
			DIYoption = new LocationClientOption();
		}
		return DIYoption;
	}

	public void start() {
		synchronized (objLock) {
			// The isStarted check makes repeated start() calls no-ops.
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}
	}

	public void requestLocation() {

		if (client != null) {
			client.requestLocation();
		}
	}

	public void stop() {
		synchronized (objLock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}

	public boolean isStart() {
		if (client == null)
			return false;
		else
			return client.isStarted();
	}

	public boolean requestHotSpotState() {

		if (client == null) {
			return false;
		}
		return client.requestHotSpotState();
	}

}
