package callara.client.android.library.events.message;

import callara.client.android.exception.ClientException;
import callara.client.android.library.db.dao.MessageModel;

/**
 * The outcome of sending a message; error is null when it was sent.
 */
public class SendMessageEvent {

    public MessageModel messageModel;
    public ClientException error;

    public SendMessageEvent(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    public SendMessageEvent(MessageModel messageModel, ClientException error) {
        this.messageModel = messageModel;
        this.error = error;
    }
}
