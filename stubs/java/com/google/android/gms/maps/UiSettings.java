// Stand-in for the Google Maps SDK (needs the Play services app, absent on these machines): the map's UI switches.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
