/*
 * Groups business points into clusters by screen-pixel distance and draws one marker per cluster.
 * assignClusters drives the flow: it clears the map and old clusters, then projects each item's
 * LatLng to a screen Point with the projection taken at construction. Each point joins the first
 * existing cluster whose center is closer than mClusterSize, or starts a new one, and then every
 * cluster is drawn. A single-item cluster's marker shows its downloaded icon, while larger
 * clusters show a count badge. The click listener set in the constructor enlarges the tapped
 * cluster's marker and shrinks the previously tapped one, tracked in mLastClickCluster.
 */
package callara.client.android.petstar.ui.services.cityshop.cluster;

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
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.RoundCornerImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.projection.IProjection;

/**
 * 点聚合管理类
 */
public class ClusterOverlay {
    private IMapAdapter mMapAdapter;
    private List<Cluster> mClusters;
    private Context mContext;
    private List<ClusterItem> mPoints; //所有聚合元素
    /**
     * Pixel radius for grouping: a point joins a cluster only when its distance to that cluster's
     * center is strictly less than this value.
     */
    private int mClusterSize;
    private ClusterClickListener mClusterClickListener;
    /**
     * Obtained once in the constructor and reused by every assignClusters call.
     */
    private IProjection mProjection;
    private float level = 0;
    /**
     * The cluster whose marker is currently drawn enlarged, so the next click on a different
     * cluster can redraw it at normal size.
     */
    private Cluster mLastClickCluster;


    /**
     * 构造函数
     * @param mapAdapter 地图控制器
     * @param points     聚合元素
     * @param clusterSize  聚合距离
     * @param context    上下文
     */
    public ClusterOverlay(IMapAdapter mapAdapter, List<ClusterItem> points,
                          int clusterSize, Context context) {
        // A null list is replaced with an empty one so addClusterItem and assignClusters can
        // iterate without null checks.
        if (points != null) {
            mPoints = points;
        } else {
            mPoints = new ArrayList<>();
        }
        mContext = context;
        mClusters = new ArrayList<>();
        mMapAdapter  = mapAdapter;
        mMapAdapter.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(IMarker marker) {
                // Clicks are matched to clusters by marker id. Nothing happens until a
                // ClusterClickListener is set, and clusters whose marker is still null (download
                // not finished) are skipped.
                if (null != mClusterClickListener && marker != null) {
                    for (Cluster cluster : mClusters) {
                        if (cluster.getMarker() == null) {
                            continue;
                        }
                        if (marker.getId().equals(cluster.getMarker().getId())) {
                            mClusterClickListener.onClick(marker, cluster.getClusterItems());
                            // The tapped cluster is redrawn with the big layout before the
                            // previous selection is shrunk. Cluster does not override equals, so
                            // the comparison is by identity, and tapping the same cluster twice
                            // keeps it big.
                            addSingleClusterToMap(cluster, true);
                            if (mLastClickCluster != null && !mLastClickCluster.equals(cluster)) {
                                addSingleClusterToMap(mLastClickCluster, false);
                            }
                            mLastClickCluster = cluster;
                            break;
                        }
                    }
                }
                // Returns true whether or not a cluster matched the marker.
                return true;
            }
        });
        mProjection = mMapAdapter.getProjection();
        mClusterSize = clusterSize;
    }

    public ClusterOverlay(IMapAdapter mapAdapter, int clusterSize, Context context) {
        this(mapAdapter, null, clusterSize, context);
    }

    /**
     * 清除地图及所有聚合元素
     */
    public void release() {
        // Clearing the map removes all markers at once; each cluster then also cancels its pending
        // download controller and drops its items.
        mMapAdapter.clear();
        if (mClusters != null) {
            for (Cluster cluster : mClusters) {
                cluster.release();
            }
            mClusters.clear();
        }
    }

    /**
     * 设置聚合元素的点击事件
     * @param clusterClickListener
     */
    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    /**
     * 添加一个聚合元素
     * @param poiItem
     */
    public void addClusterItem(ClusterItem poiItem) {
        mPoints.add(poiItem);
    }

    /**
     * Clears each cluster's marker reference first, so drawing adds a new marker rather than
     * calling setIcon on an existing one.
     */
    private void addClusterToMap() {
        for (final Cluster cluster : mClusters) {
            cluster.setMarker(null);
            addSingleClusterToMap(cluster, false);
        }
    }

    private void addSingleClusterToMap(final Cluster cluster, final boolean isChoice) {
        // Clusters with no items, or whose first item's icon URI string is empty, are not drawn
        // and keep whatever marker they had.
        if (cluster.getClusterItems() == null || cluster.getClusterItems().isEmpty() || TextUtils.isEmpty(cluster.getClusterItems().get(0).getIcon().toString())) {
            return;
        }

        //释放前一操作
        cluster.releaseController();
        // Any earlier download for this cluster was cancelled just above, before a new one starts.
        // Only single-item clusters fetch the first item's icon asynchronously, so their marker
        // appears only when the download finishes or fails.
        if (cluster.getClusterItems().size() == 1) {
            cluster.setController(PictureController.getInstance().downloadPicToBitmap(AccountManager.getInstance().getLoginAccount(), cluster.getClusterItems().get(0).getIcon().toString(), new Listener<Bitmap>() {
                // On success the marker shows the shop image with no count. The marker is updated
                // in place if one exists; otherwise it is added at the cluster's center LatLng and
                // stored on the cluster.
                @Override
                public void onNext(Controller controller, Bitmap bitmap) {
                    LogUtils.d("demo", "111111");
                    IBitmapDescriptor icon = getBitmapDes(cluster.getClusterCount(), bitmap, isChoice);
                    IMarker marker = cluster.getMarker();
                    if (marker != null) {
                        LogUtils.d("demo", "222222");
                        marker.setIcon(icon);
                    } else {
                        LogUtils.d("demo", "333333");
                        ILatLng markerPosition = cluster.getCenterLatLng();
                        marker = mMapAdapter.addMarker(0.5f, 0.5f, icon, markerPosition);
                        cluster.setMarker(marker);
                    }
                }

                // On failure the marker falls back to the colored placeholder showing the count,
                // which is always 1 in this branch.
                @Override
                public void onError(Controller controller, ClientException e) {
                    LogUtils.d("demo", "444444");
                    IBitmapDescriptor icon = getBitmapDes(cluster.getClusterCount(), null, isChoice);
                    IMarker marker = cluster.getMarker();
                    if (marker != null) {
                        LogUtils.d("demo", "555555");
                        marker.setIcon(icon);
                    } else {
                        LogUtils.d("demo", "666666");
                        ILatLng markerPosition = cluster.getCenterLatLng();
                        marker = mMapAdapter.addMarker(0.5f, 0.5f, icon, markerPosition);
                        cluster.setMarker(marker);
                    }
                }
            }));
        } else {
            // Clusters of two or more items get the count badge immediately, with no download.
            IBitmapDescriptor icon = getBitmapDes(cluster.getClusterCount(), null, isChoice);
            IMarker marker = cluster.getMarker();
            LogUtils.d("demo", "777777");
            if (marker != null) {
                LogUtils.d("demo", "888888");
                marker.setIcon(icon);
            } else {
                LogUtils.d("demo", "999999");
                ILatLng markerPosition = cluster.getCenterLatLng();
                marker = mMapAdapter.addMarker(0.5f, 0.5f, icon, markerPosition);
                cluster.setMarker(marker);
            }
        }
    }

    /**
     * 获取聚合元素的背景图片
     * @param clusterNum
     * @return
     */
    private IBitmapDescriptor getBitmapDes(int clusterNum, Bitmap bitmap, boolean isBig) {
        // Normal markers are 35x40 dp, and selected ones use the big layout at 45x52 dp; both are
        // converted to pixels for the current screen.
        int  width = ScreenUtils.dp2px(mContext, 35);
        int  height = ScreenUtils.dp2px(mContext, 40);
        // 根据是否选中获取背景布局
        View view;
        if (isBig) {
            view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay_big, null);
            width = ScreenUtils.dp2px(mContext, 45);
            height = ScreenUtils.dp2px(mContext, 52);
        } else {
            view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay, null);
        }
        // Without a bitmap the icon area is filled with a flat color and the count is shown, e.g.
        // 3 for a three-item cluster. With a bitmap the image is shown and the count text is
        // cleared.
        if (bitmap == null) {
            RoundCornerImageView imageView= (RoundCornerImageView)view.findViewById(R.id.icon);
            imageView.setImageColor(ContextCompat.getColor(BaseApplication.app, R.color.ffbc82));
            TextView textView = (TextView)view.findViewById(R.id.num);
            textView.setText(String.valueOf(clusterNum));
        } else {
            RoundCornerImageView imageView= (RoundCornerImageView)view.findViewById(R.id.icon);
            imageView.setImageDrawable(new BitmapDrawable(bitmap));
            TextView textView = (TextView)view.findViewById(R.id.num);
            textView.setText(null);
        }
        // The inflated view is rendered into a map bitmap descriptor at the pixel size chosen
        // above.
        return mMapAdapter.fromView(view, width, height);
    }

    /**
     * 对点信息进行聚合
     */
    public void assignClusters() {
        // Everything is rebuilt from mPoints on each call, so items added through addClusterItem
        // appear only after the next assignClusters.
        release();
        for (ClusterItem clusterItem : mPoints) {
            ILatLng latLng = mMapAdapter.getLatLng(clusterItem.getLat(), clusterItem.getLng());
            //通过经纬度获取点在屏幕中坐标位置
            Point point = mProjection.toScreenLocation(latLng);
            //查找是否有已成组的点集合
            Cluster cluster = getCluster(point);
            // Grouping is greedy and order-dependent: the first item placed defines the cluster
            // center, and later items join the first cluster found in range even if another center
            // is nearer.
            if (cluster != null) {
                //添加到一个已有的Cluster中
                cluster.addClusterItem(clusterItem);
            } else {
                //创建新的Cluster点集合
                cluster = new Cluster(point, latLng);
                mClusters.add(cluster);
                cluster.addClusterItem(clusterItem);
            }
        }
        addClusterToMap();
    }

    /**
     * 查找是否有已经创建了的组群
     * @param point
     * @return
     */
    private Cluster getCluster(Point point) {
        // With mClusterSize 100 and a center at (0,0), a point at (30,40) is 50 px away and joins.
        // A point at (60,80) is exactly 100 px away and starts a new cluster. Returns null when no
        // cluster is in range, including when the list is empty.
        Point clusterCenterPoint;
        for (Cluster cluster : mClusters) {
            clusterCenterPoint = cluster.getCenterPoint();
            double distance = getDistanceBetweenTwoPoints(clusterCenterPoint.x,
                    clusterCenterPoint.y, point.x, point.y);
            if (distance < mClusterSize) {
                return cluster;
            }
        }
        return null;
    }

    /**
     * 计算两点之间的距离
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    private double getDistanceBetweenTwoPoints(double x1, double y1,
                                               double x2, double y2) {
        // Plain Euclidean distance in screen pixels.
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

}
