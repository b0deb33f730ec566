package dravidor.client.android.map.descriptor;

/**
 * A marker icon made by one SDK; only that SDK's adapter can draw it.
 */
public interface IBitmapDescriptor {
    void recycle();
}
