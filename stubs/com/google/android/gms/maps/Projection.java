// Stand-in for Google Maps' Projection (Google Play services maps): the visible region worked out
// from the camera and the map view's size in the Web Mercator projection, where the whole world
// is 256 dp wide at zoom 0 and twice as wide at each further zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final double widthDp;
    private final double heightDp;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        LatLng southwest = fromPoint(x - widthDp / 2, y + heightDp / 2, world);
        LatLng northeast = fromPoint(x + widthDp / 2, y - heightDp / 2, world);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static LatLng fromPoint(double x, double y, double world) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, x / world * 360 - 180);
    }
}
