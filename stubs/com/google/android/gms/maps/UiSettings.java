// Stand-in for Google Maps' UiSettings (not served here): which controls the map shows. The
// plain map of MapView draws no controls, so these are only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean allGesturesEnabled = true;
    boolean compassEnabled = true;
    boolean indoorLevelPickerEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean zoomControlsEnabled;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
