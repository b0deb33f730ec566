/*
 * Wraps a ReceiveHudBody in the data field, stored as given.
 */
package callara.client.android.library.events.push;

import callara.client.android.library.socket.bean.ReceiveHudBody;

public class ReceiveHudEvent {

    public ReceiveHudBody data;

    public ReceiveHudEvent(ReceiveHudBody data) {
        this.data = data;
    }
}
