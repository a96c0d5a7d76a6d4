/* Stand-in for the AMap map SDK class com.amap.api.maps.UiSettings: which map controls are shown. */
package com.amap.api.maps;

public final class UiSettings {

    private boolean zoomControls = true, zoomGestures = true, compass, scaleControls, myLocationButton;
    private int logoPosition;

    UiSettings() {
    }

    /**
     * These flags are only stored; the SDK shows or hides its controls by them.
     */
    public void setZoomControlsEnabled(boolean b) {
        zoomControls = b;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setZoomGesturesEnabled(boolean b) {
        zoomGestures = b;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setCompassEnabled(boolean b) {
        compass = b;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setScaleControlsEnabled(boolean b) {
        scaleControls = b;
    }

    public boolean isScaleControlsEnabled() {
        return scaleControls;
    }

    public void setMyLocationButtonEnabled(boolean b) {
        myLocationButton = b;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    /** 0 bottom left, 1 bottom centre, 2 bottom right. */
    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public int getLogoPosition() {
        return logoPosition;
    }
}
