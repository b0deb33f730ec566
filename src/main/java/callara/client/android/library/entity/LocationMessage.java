package callara.client.android.library.entity;

/**
 * Content of a location chat message (type 5): the sent Location's lat, lng and address.
 */
public class LocationMessage extends Location {
    private static final long serialVersionUID = 6514322318467203947L;
}
