/*
 * Both public overloads unwrap their place into latitude, longitude and a name, then funnel into
 * the private method. A null place, activity or start position returns silently. The private
 * method builds a route URL and fires ACTION_VIEW. If no installed app can open it, a toast is
 * shown instead of a crash.
 */
package callara.client.android.petstar.ui.location.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Hands a route from the user's position to a place over to an installed map app.
 */
public class NavigationUtils {

    public static void navigation(Activity activity, ClientLocation from, LocationBean to) {
        if (to != null) {
            navigation(activity, from, to.lat, to.lng, to.address);
        }
    }

    public static void navigation(Activity activity, ClientLocation from, BusinessInfoBean to) {
        if (to != null) {
            navigation(activity, from, to.getLat(), to.getLng(), to.name);
        }
    }

    private static void navigation(Activity activity, ClientLocation from, double lat, double lng, String name) {
        if (activity == null || from == null) return;
        // saddr/daddr is the route form map apps understand; the start is the last known position.
        Uri uri = Uri.parse("http://maps.google.com/maps?saddr=" + from.getLongLat() / 1E06 + "," + from.getLongLng() / 1E06
                + "&daddr=" + lat + "," + lng + (name == null ? "" : "(" + Uri.encode(name) + ")"));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // Shown when no activity can handle the view intent.
            ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_714));
        }
    }
}
