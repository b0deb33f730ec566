package callara.client.android.petstar.ui.services.cityshop.cluster;

import java.util.List;

import dravidor.client.android.map.marker.IMarker;

/**
 * 聚合点击监听: called with the clicked cluster's marker and the items it holds.
 */
public interface ClusterClickListener {

    void onClick(IMarker marker, List<ClusterItem> clusterItems);
}
