package dravidor.client.android.map.latlng;

/**
 * A point on the map in degrees, whichever SDK made it.
 */
public interface ILatLng {
    double getLat();

    double getLng();
}
