// Stand-in for the Google Maps SDK (needs the Play services app, absent on these machines): a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
