// Stand-in for the Google Maps SDK (needs the Play services app, absent on these machines).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
