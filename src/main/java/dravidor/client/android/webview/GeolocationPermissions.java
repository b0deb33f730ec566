package dravidor.client.android.webview;

public class GeolocationPermissions {

    private GeolocationPermissions() {
    }

    /**
     * Answers a page's request for the device location.
     */
    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
