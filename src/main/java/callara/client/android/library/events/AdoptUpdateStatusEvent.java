/*
 * Carries an adoption id and one of the three TYPE_ constants; the int type is widened into the
 * long field.
 */
package callara.client.android.library.events;

public class AdoptUpdateStatusEvent {

    public static final int TYPE_NOT_ADOPT = 1;
    public static final int TYPE_ADOPTED = 2;
    public static final int TYPE_DELETE = 3;

    public long adoptId;
    public long type;

    public AdoptUpdateStatusEvent(long adoptId, int type) {
        this.adoptId = adoptId;
        this.type = type;
    }
}
