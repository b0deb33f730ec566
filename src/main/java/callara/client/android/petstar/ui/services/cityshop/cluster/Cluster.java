/*
 * Groups nearby ClusterItems under one screen-pixel center and its map coordinate. It also owns
 * the marker and the pending image-download Controller drawn for that group. ClusterOverlay
 * creates it from the first item's position, appends later items, sets the marker and controller
 * while drawing, and calls release to tear it down.
 */
package callara.client.android.petstar.ui.services.cityshop.cluster;

import android.graphics.Point;

import callara.client.android.library.controller.core.Controller;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

/**
 * Marker聚合板块，包括中心点的经纬度和包含的Marker
 */
class Cluster {

    /**
     * 聚合元素的中心点
     */
    private Point mPoint;
    private ILatLng mLatLng;
    private IMarker mMarker;
    private List<ClusterItem> mClusterItems;
    private Controller mController;


    /**
     * The center is fixed at creation from the first item's position; adding more items never
     * moves it.
     */
    Cluster(Point point, ILatLng latLng) {
        mPoint = point;
        mLatLng = latLng;
        mClusterItems = new ArrayList<>();
    }

    /**
     * 添加一个聚合元素
     * @param poiItem
     */
    void addClusterItem(ClusterItem poiItem) {
        mClusterItems.add(poiItem);
    }

    /**
     * 获取聚合元素的个数
     * @return
     */
    int getClusterCount() {
        return mClusterItems.size();
    }

    /**
     * 获取聚合元素的中心点
     * @return
     */
    Point getCenterPoint() {
        return mPoint;
    }

    /**
     * 获取聚合元素的中心点经纬度坐标
     * @return
     */
    ILatLng getCenterLatLng() {
        return mLatLng;
    }

    /**
     * 设置聚合元素的Marker
     * @param marker
     */
    void setMarker(IMarker marker) {
        mMarker = marker;
    }

    /**
     * 获取聚合元素的Marker
     * @return
     */
    IMarker getMarker() {
        return mMarker;
    }

    public void setController(Controller controller) {
        this.mController = controller;
    }
    /**
     * Cancels any in-flight download before a new one is set; a second call does nothing because
     * the field is nulled after cancelling.
     */
    public void releaseController() {
        if (mController != null) {
            mController.cancelController();
            mController = null;
        }
    }

    /**
     * 获取聚合元素包含的聚合Item
     * @return
     */
    List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }

    /**
     * Tears down in a fixed order: the marker is removed from the map before being destroyed, then
     * the items are dropped and any pending download is cancelled.
     */
    void release() {
        if (mMarker != null) {
            mMarker.remove();
            mMarker.destroy();
        }
        if (mClusterItems != null) {
            mClusterItems.clear();
        }
        releaseController();
    }
}
