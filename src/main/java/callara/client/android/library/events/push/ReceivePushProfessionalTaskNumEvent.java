/*
 * Wraps a ReceiveProfessionalTaskNumBody in data; the constructor keeps the reference itself, so
 * later edits to the body show through.
 */
package callara.client.android.library.events.push;

import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;

public class ReceivePushProfessionalTaskNumEvent {

    public ReceiveProfessionalTaskNumBody data;

    public ReceivePushProfessionalTaskNumEvent(ReceiveProfessionalTaskNumBody data) {
        this.data = data;
    }
}
