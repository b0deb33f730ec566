package dravidor.client.android.map.descriptor;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class GBitmapDescriptor implements IBitmapDescriptor {

    private BitmapDescriptor bitmapDescriptor;

    public GBitmapDescriptor(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return bitmapDescriptor;
    }

    /**
     * A Google map icon holds nothing of the caller's to free.
     */
    @Override
    public void recycle() {
    }
}
