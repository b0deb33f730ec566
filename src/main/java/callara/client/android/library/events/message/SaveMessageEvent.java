/*
 * Wraps one MessageModel, the same shape as ReceiveMessageEvent and UpdateMessageEvent.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

public class SaveMessageEvent {

    public MessageModel messageModel;

    public SaveMessageEvent(MessageModel messageModel) {
        this.messageModel = messageModel;
    }
}
