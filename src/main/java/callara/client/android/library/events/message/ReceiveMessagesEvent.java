/*
 * Stores the caller's List of MessageModel reference as passed, so later changes to that list stay
 * visible here.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;
import java.util.List;

public class ReceiveMessagesEvent {

    public List<MessageModel> messageModels;

    public ReceiveMessagesEvent(List<MessageModel> messageModels) {
        this.messageModels = messageModels;
    }
}
