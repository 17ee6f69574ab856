/* Stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps): where the camera is to go. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
