package callara.client.android.uilibrary.cluster;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.library.controller.core.Controller;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

/**
 * A group of nearby items drawn as one marker: its center (the first item's place), its items,
 * its marker and the icon download under way for it.
 */
class Cluster {

    private final Point mPoint;
    private final ILatLng mLatLng;
    private final List<ClusterItem> mClusterItems = new ArrayList<ClusterItem>();
    private IMarker mMarker;
    private Controller mController;

    Cluster(Point point, ILatLng latLng) {
        mPoint = point;
        mLatLng = latLng;
    }

    void addClusterItem(ClusterItem item) {
        mClusterItems.add(item);
    }

    int getClusterCount() {
        return mClusterItems.size();
    }

    Point getCenterPoint() {
        return mPoint;
    }

    ILatLng getCenterLatLng() {
        return mLatLng;
    }

    void setMarker(IMarker marker) {
        mMarker = marker;
    }

    IMarker getMarker() {
        return mMarker;
    }

    List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }

    void setController(Controller controller) {
        mController = controller;
    }

    void releaseController() {
        if (mController != null) {
            mController.cancelController();
            mController = null;
        }
    }

    /**
     * Removes the marker, empties the items and cancels the icon download.
     */
    void release() {
        if (mMarker != null) {
            mMarker.remove();
            mMarker.destroy();
        }
        mClusterItems.clear();
        releaseController();
    }
}
