/*
 * Tracks one walk: its start, elapsed time, distance, photos and GPS trace. Coordinates are stored
 * in long fields as degrees times 1e6 and divided back to degrees on read. The trace exists in two
 * forms: a traces list of TrackLocationBean, and a packed locations string of "lat,lng|lat,lng"
 * pairs. getLocations rebuilds the string from the list, and getTrackLocationList rebuilds the
 * list from the string.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WalkBean implements Serializable {

    private static final long serialVersionUID = -5381249822103069958L;

    public long walkId;
    public long startTime;
    public UserBean user;
    public long walkTime;//毫秒数
    public int walkDistance;//米
    public long createTime;
    public String imageUrl;
    public String localImageurl;
    private List<WalkpetImageUrlBean> imageUrls;
    public String address;
    /**
     * Scaled by 1e6: 39.9087654 degrees is stored as 39908765, which drops digits beyond six
     * decimals.
     */
    public long lat;
    public long lng;
    public int distance;
    public List<PetBean> pets;
    private String locations;
    private boolean isStop;
    public long lastAddTime;
    public List<TrackLocationBean> traces;

    /**
     * Created on first access, so callers can add to it without a null check.
     */
    public List<WalkpetImageUrlBean> getImageUrls() {
        if(imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        return imageUrls;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setIsStop(boolean stop) {
        isStop = stop;
    }

    public LatLng getLatLng() {
        return new LatLng(lat / 1e6, lng / 1e6);
    }

    public double getLat() {
        return lat / 1e6;
    }
    public double getLng() {
        return lng / 1e6;
    }

    public LatLonPoint getLatLogPoint() {
        return new LatLonPoint(lat / 1e6, lng / 1e6);
    }

    public void updataWalkTime() {
        // Only meaningful once startTime is set; with startTime 0 this yields the current epoch
        // milliseconds.
        walkTime = System.currentTimeMillis() - startTime;
    }

    public void updataWalkDistance(float distance) {
        // Adds the new distance rounded half up: 12.5 m becomes 13 and 12.4 m becomes 12.
        walkDistance = walkDistance + (int)(distance + 0.5);
    }

    public void addLocation(double lat, double lng) {
        // Points that arrive before the walk has a start time are dropped.
        if (startTime == 0) {
            return;
        }
        lastAddTime = System.currentTimeMillis();
        this.lat = (long) (lat * 1e6);
        this.lng = (long) (lng * 1e6);
        if (traces == null) {
            traces = new ArrayList<TrackLocationBean>();
        }
        // The list keeps full-precision degrees plus a timestamp; only the packed string loses
        // precision.
        traces.add(new TrackLocationBean(lat, lng, lastAddTime));
    }

    public String getLocations() {
        // Without a list, the last packed string (or "") is returned unchanged; otherwise the
        // string is rebuilt and overwrites locations.
        if (traces == null) {
            return locations == null ? "" : locations;
        }
        StringBuilder builder = new StringBuilder();
        for (TrackLocationBean trackLocationBean : traces) {
            long lat = (long) (trackLocationBean.lat * 1e6);
            long lng = (long) (trackLocationBean.lng * 1e6);
            // Adds the separator before every point except the first, giving for example
            // "39908765,116397470|39908800,116397500".
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append("|");
            }
            builder.append(lat);
            builder.append(",");
            builder.append(lng);
        }
        locations = builder.toString();
        return locations;
    }

    public List<TrackLocationBean> getTrackLocationList() {
        // An empty list counts as missing and is replaced by a list parsed from locations.
        if(traces != null && !traces.isEmpty()) {
            return traces;
        }
        traces = new ArrayList<>();
        if (!TextUtils.isEmpty(locations)) {
            // split takes a regex, so the pipe must be escaped; entries with fewer than two comma
            // parts are skipped.
            String[] splitStrings = locations.split("\\|");
            for (String oneLocation : splitStrings) {
                String[] splitStrings2 = oneLocation.split(",");
                if (splitStrings2.length >= 2) {
                    try {
                        long lat = Long.parseLong(splitStrings2[0]);
                        long lng = Long.parseLong(splitStrings2[1]);
                        double realLat = lat / 1e6;
                        double realLng = lng / 1e6;
                        // Points restored from the string get timestamp 0, because the packed form
                        // stores no time.
                        traces.add(new TrackLocationBean(realLat, realLng, 0));
                    } catch (NumberFormatException ex) {
                        // 跳过格式错误的坐标点
                    }
                }
            }

        }
        return traces;
    }
}
