// Stand-in for the AMap location SDK (not served by any registry): whether the map data covers a
// point, answered from a rough box around the covered region.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {
    private static final double SOUTH = 3.86;
    private static final double NORTH = 53.56;
    private static final double WEST = 73.66;
    private static final double EAST = 135.05;

    public CoordinateConverter(Context context) {
    }

    public boolean isAMapDataAvailable(double latitude, double longitude) {
        return latitude >= SOUTH && latitude <= NORTH && longitude >= WEST && longitude <= EAST;
    }
}
