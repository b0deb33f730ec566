package callara.client.android.uilibrary.cluster;

import java.util.List;

import dravidor.client.android.map.marker.IMarker;

/**
 * Called with the tapped marker and the items of its cluster.
 */
public interface ClusterClickListener {

    void onClick(IMarker marker, List<ClusterItem> clusterItems);
}
