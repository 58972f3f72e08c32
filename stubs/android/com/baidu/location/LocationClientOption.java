// Stand-in for the Baidu Location SDK (com.baidu.location): the client options. The stand-in
// client always delivers a single fix, so the settings are accepted and not used.
package com.baidu.location;

public final class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    public enum FirstLocType { SPEED_IN_FIRST_LOC }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAltitude(boolean need) {
    }

    public void setFirstLocType(FirstLocType type) {
    }
}
