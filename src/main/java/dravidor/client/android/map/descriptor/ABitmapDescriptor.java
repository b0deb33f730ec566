/*
 * Wraps an AMap BitmapDescriptor; getBitmapDescriptor gives back the same SDK object it was built
 * with, and recycle passes to the SDK's own recycle.
 */
package dravidor.client.android.map.descriptor;

import com.amap.api.maps.model.BitmapDescriptor;

public class ABitmapDescriptor implements IBitmapDescriptor {

    private BitmapDescriptor bitmapDescriptor;

    public ABitmapDescriptor(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return bitmapDescriptor;
    }

    @Override
    public void recycle() {
        bitmapDescriptor.recycle();
    }
}
