/*
 * Groups map items into clusters by on-screen pixel distance and draws one marker for each
 * cluster. assignClusters first clears the map and old clusters through release. It then projects
 * each item's coordinates to a screen point and either adds the item to an existing cluster within
 * mClusterSize pixels or starts a new cluster at that point. Finally it builds the markers. A
 * single-item cluster downloads its icon and shows it as a picture, while larger clusters, and
 * failed downloads, show the item count on a coloured circle. A marker click is matched to its
 * cluster by marker id, and that cluster is redrawn in the larger layout while the previously
 * clicked one goes back to normal size.
 */
package callara.client.android.uilibrary.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.uilibrary.publicview.RoundCornerImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.R;
import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.projection.IProjection;

public class ClusterOverlay {

    private Context mContext;
    private ClusterClickListener mClusterClickListener;
    /**
     * Rebuilt on every assignClusters call, unlike mPoints, which keeps every item that has been
     * added.
     */
    private List<Cluster> mClusters;
    /**
     * Pixel radius: an item joins a cluster only when its distance from that cluster's centre
     * point is strictly less than this value.
     */
    private int mClusterSize;
    private List<ClusterItem> mPoints;
    private IMapAdapter mMapAdapter;
    /**
     * Fetched once in the constructor and reused by every assignClusters call.
     */
    private IProjection mProjection;

    /**
     * Kept so that its marker can be switched back to the small layout when a different cluster is
     * clicked.
     */
    private Cluster mLastClickCluster;
    private float api = 0;

    public ClusterOverlay(IMapAdapter baiduMap,
                          List<ClusterItem> points,
                          int clusterSize,
                          Context context) {
        // The caller's list is stored by reference, so addClusterItem also appends to it.
        if (points != null) {
            mPoints = points;
        } else {
            mPoints = new ArrayList<ClusterItem>();
        }
        mContext = context;
        mClusters = new ArrayList<Cluster>();
        mMapAdapter = baiduMap;
        // The click handler returns true in both branches, whether or not a cluster matched.
        mMapAdapter.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(IMarker marker) {
                if (mClusterClickListener != null && marker != null) {
                    outer:
                    for (Cluster cluster : mClusters) {
                        IMarker clusterMarker = cluster.getMarker();
                        // Markers are matched by id. A cluster whose single-item download has not
                        // finished has no marker yet, so it cannot match.
                        if (clusterMarker != null && marker.getId().equals(clusterMarker.getId())) {
                            mClusterClickListener.onClick(marker, cluster.getClusterItems());
                            // Redraws the clicked cluster with isChoice true, which uses the 45×52
                            // dp layout. The previous choice is reverted only if it is a different
                            // cluster, so clicking the same cluster twice keeps it large.
                            addSingleClusterToMap(cluster, true);
                            if (mLastClickCluster != null && !mLastClickCluster.equals(cluster)) {
                                addSingleClusterToMap(mLastClickCluster, false);
                            }
                            mLastClickCluster = cluster;
                            break outer;
                        }
                    }
                    return true;
                }
                return true;
            }
        });
        mProjection = mMapAdapter.getProjection();
        mClusterSize = clusterSize;
    }

    public ClusterOverlay(IMapAdapter baiduMap,
                          int clusterSize,
                          Context context) {
        this(baiduMap, null, clusterSize, context);
    }

    /**
     * Calls clear on the whole map adapter and releases every cluster. mPoints is left intact, so
     * assignClusters can rebuild from it.
     */
    public void release() {
        if (mMapAdapter != null) {
            mMapAdapter.clear();
        }
        if (mClusters != null) {
            for (Cluster cluster : mClusters) {
                cluster.release();
            }
            mClusters.clear();
        }
    }

    /**
     * 地图操作监听器
     *
     * @param clusterClickListener 地图操作监听器
     */
    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }


    /**
     * 添加聚合点
     *
     * @param item 聚合点
     */
    public void addClusterItem(ClusterItem item) {
        // A new item appears on the map only after the next assignClusters call.
        mPoints.add(item);
    }


    /**
     * 添加marker到地图
     */
    private void addClusterToMap() {
        for (Cluster cluster : mClusters) {
            // The map was already cleared by release, so the stale marker reference is dropped.
            // This makes the draw step add a new marker instead of calling setIcon on the old one.
            cluster.setMarker(null);
            addSingleClusterToMap(cluster, false);
        }
    }

    private void addSingleClusterToMap(final Cluster cluster, final boolean isChoice) {
        // Clusters that are empty, or whose first item has an empty icon string, get no marker.
        // getIcon() is dereferenced here, so it must not be null.
        if (cluster.getClusterItems() != null && !cluster.getClusterItems().isEmpty()
                && !TextUtils.isEmpty(cluster.getClusterItems().get(0).getIcon().toString())) {
            // Releases the cluster's previous controller before a new one may be stored.
            cluster.releaseController();
            // Only a single-item cluster downloads a picture, using the logged-in account. The
            // marker is created or updated inside the callback, so it appears asynchronously.
            if (cluster.getClusterItems().size() == 1) {
                cluster.setController(PictureController.getInstance().downloadPicToBitmap(
                        AccountManager.getInstance().getLoginAccount(),
                        cluster.getClusterItems().get(0).getIcon().toString(),
                        new Listener<Bitmap>() {
                            @Override
                            public void onNext(Controller request, Bitmap response) {
                                LogUtils.d("demo", "111111");
                                IBitmapDescriptor bitmapDes = getBitmapDes(cluster.getClusterCount(), response, isChoice);
                                IMarker marker = cluster.getMarker();
                                if (marker != null) {
                                    LogUtils.d("demo", "222222");
                                    marker.setIcon(bitmapDes);
                                } else {
                                    LogUtils.d("demo", "333333");
                                    ILatLng latlng = cluster.getCenterLatLng();
                                    // The anchor 0.5, 0.5 centres the marker image on the
                                    // cluster's centre coordinate.
                                    marker = mMapAdapter.addMarker(0.5f, 0.5f, bitmapDes, latlng);
                                    cluster.setMarker(marker);
                                }
                            }

                            @Override
                            public void onError(Controller request, ClientException exception) {
                                LogUtils.d("demo", "444444");
                                // On a failed download the count view is used instead, and for a
                                // single-item cluster that count is 1.
                                IBitmapDescriptor bitmapDes = getBitmapDes(cluster.getClusterCount(), null, isChoice);
                                IMarker marker = cluster.getMarker();
                                if (marker != null) {
                                    LogUtils.d("demo", "555555");
                                    marker.setIcon(bitmapDes);
                                } else {
                                    LogUtils.d("demo", "666666");
                                    ILatLng latlng = cluster.getCenterLatLng();
                                    marker = mMapAdapter.addMarker(0.5f, 0.5f, bitmapDes, latlng);
                                    cluster.setMarker(marker);
                                }
                            }
                        }));
            } else {
                // Clusters with more than one item skip the download and show their count at once.
                IBitmapDescriptor bitmapDes = getBitmapDes(cluster.getClusterCount(), null, isChoice);
                IMarker marker = cluster.getMarker();
                LogUtils.d("demo", "777777");
                if (marker != null) {
                    LogUtils.d("demo", "888888");
                    marker.setIcon(bitmapDes);
                } else {
                    LogUtils.d("demo", "999999");
                    ILatLng latlng = cluster.getCenterLatLng();
                    marker = mMapAdapter.addMarker(0.5f, 0.5f, bitmapDes, latlng);
                    cluster.setMarker(marker);
                }
            }
        }
    }

    /**
     * Inflates the normal layout at 35×40 dp, or the chosen layout at 45×52 dp. With no bitmap,
     * the icon is filled with a colour and the count is shown. With a bitmap, the picture is shown
     * and the count text is cleared. The view is then rendered through fromView at those sizes.
     */
    private IBitmapDescriptor getBitmapDes(int num, Bitmap bitmap, boolean isChoice) {
        View view = null;
        int width = ScreenUtils.dp2px(mContext, 35);
        int height = ScreenUtils.dp2px(mContext, 40);
        if (isChoice) {
            view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay_big, null);
            width = ScreenUtils.dp2px(mContext, 45);
            height = ScreenUtils.dp2px(mContext, 52);
        } else {
            view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay, null);
        }
        if (bitmap == null) {
            ((RoundCornerImageView) view.findViewById(android.support.v4.R.id.icon)).setImageColor(ContextCompat.getColor
                    (BaseApplication.app, R.color.ffbc82));
            TextView tv = (TextView) view.findViewById(R.id.num);
            tv.setText(String.valueOf(num));
        } else {
            ((RoundCornerImageView) view.findViewById(android.support.v4.R.id.icon)).setImageDrawable(new BitmapDrawable
                    (bitmap));
            TextView tv = (TextView) view.findViewById(R.id.num);
            tv.setText(null);
        }
        return mMapAdapter.fromView(view, width, height);
    }


    /**
     * 对点的简单聚类
     */
    public void assignClusters() {
        // Markers and clusters are rebuilt from scratch, so every item is assigned again against
        // the current projection.
        release();

        // 顺序遍历所有聚合点
        for (ClusterItem item : mPoints) {
            ILatLng position = mMapAdapter.getLatLng(item.getData().getLat(), item.getData().getLng());
            // Items at (100,100) and (130,140) are √(900 + 1600) = 50 px apart. With mClusterSize
            // 60 the second item joins the first item's cluster; with 50 it starts its own
            // cluster.
            Point p = mProjection.toScreenLocation(position);
            Cluster cluster = getCluster(p);
            if (cluster != null) {
                cluster.addClusterItem(item);
            } else {
                // The new cluster is built from the first item's screen point and coordinate, so
                // later items are measured against that item's position.
                cluster = new Cluster(p, position);
                mClusters.add(cluster);
                cluster.addClusterItem(item);
            }
        }

        addClusterToMap();
    }

    /**
     * Returns the first cluster in creation order that lies within range, not necessarily the
     * nearest one, or null when none does.
     */
    private Cluster getCluster(Point p) {
        Point center;
        for (Cluster cluster : mClusters) {
            center = cluster.getCenterPoint();
            double distance = getDistanceBetweenTwoPoints(p.x, p.y, center.x, center.y);
            if (distance < mClusterSize) {
                return cluster;
            }
        }
        return null;
    }

    private double getDistanceBetweenTwoPoints(double x1, double y1, double x2, double y2) {
        // Plain Euclidean distance between the two points, in pixels.
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
}
