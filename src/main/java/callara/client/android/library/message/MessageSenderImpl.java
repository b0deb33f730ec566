/*
 * Sends outgoing socket messages through the looper service that MessagingApplication installs
 * with setMessageLooper, and records each chat message's send status. Chat sends run on
 * AsyncQueueExecutorWithDB. If the service accepts a message, it is marked as sending. If the
 * service is missing, refuses the message or throws, the send is retried after one second until
 * retryCount is used up, and then it is marked as failed. Each status change is written to the
 * message store and posted on the message event bus, and the private chat's last message is
 * refreshed to match.
 */
package callara.client.android.library.message;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;

/**
 * Single shared sender: the looper service reference is set here once and read by every send.
 */
public class MessageSenderImpl {
	public static final String TAG = "MessageSenderImpl";
	/**
	 * Null until the looper service binds and again after it disconnects; sends check it each time
	 * rather than caching it.
	 */
	private IMessageLooperService mMessageLooperService;
	
	private MessageSenderImpl() {
	}

	private static class SingletonHolder{
		public static final MessageSenderImpl INSTANCE = new MessageSenderImpl();
	}
	
	public static MessageSenderImpl getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public void setMessageLooper(IMessageLooperService service) {
		mMessageLooperService = service;
	}
	
	public void sendControllerMessage(SocketMessage socketMessage) {
		// With no service bound, controller messages are dropped, not queued or retried, and any
		// failure from the service call is ignored.
		if (mMessageLooperService != null) {
			log("加入发送队列:"+socketMessage.getContentBody());
			try {
				mMessageLooperService.sendControllerSocketMessage(socketMessage);
			} catch (Exception e) {
			}
		}
	}
	
	public void sendChatMessage(final Account account, final long messageFlag, final SocketMessage socketMessage) {
		// A count of 10 gives up to 11 attempts (counts 10 down to 0) with about one second
		// between them before the message is marked as failed.
		sendChatMessage(10, account, messageFlag, socketMessage);
	}
	
	/**
	 * Writes the new status to the message store first, so listeners of UpdateMessageEvent read
	 * the stored state, then mirrors the message as the last message of its chat.
	 */
	private void updateSendMessage(final Account account, final MessageModel messageModel, int status) {
		messageModel.setStatus(status);
		account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
		EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
		
		// Only a private chat keyed by the message's target id is looked up; if none exists, no
		// chat row is created and no ChatRecordChangeEvent is posted.
		ChatModel oldChat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, messageModel.getTargetId());
		if (oldChat != null) {
			oldChat.setLastMsg(messageModel.toJsonString());
			account.getDBStoreManager().getChatDBStore().updateOrInsertChat(oldChat);
			EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
		}
	}
	
	public void sendChatMessage(final int retryCount, final Account account, final long messageFlag, final SocketMessage socketMessage) {
		// A negative count stops at once without touching the stored status; only a count of
		// exactly 0 leads to STATUS_SEND_FAIL.
		if(retryCount < 0)return;
		AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
        	@Override
            public void run() {
         	   try{
            	   // An unbound service and a false return both take the retry path below. The
            	   // message is marked as sending only when the service accepts it, and only if a
            	   // stored message with this flag exists.
            	   if(mMessageLooperService != null && mMessageLooperService.sendSocketMessage(messageFlag, socketMessage)){
       				   log("加入发送队列:"+socketMessage.getContentBody());
       				MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(messageFlag);
       				if (messageModel != null) {
       					updateSendMessage(account, messageModel, MessageModel.STATUS_SENDING);
       				}
            	   }else{
                	   AsyncQueueExecutorWithDB.getInstance().executeDelayed(new Runnable() {
                       	@Override
                           public void run() {
                       		// The count is checked after the one-second delay, so the last attempt
                       		// also waits one second before the message is marked as failed.
                       		if(retryCount == 0){
                   				MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(messageFlag);
                   				if (messageModel != null) {
                   					updateSendMessage(account, messageModel, MessageModel.STATUS_SEND_FAIL);
                   				}
            				   }else{
                        	   sendChatMessage(retryCount-1, account, messageFlag, socketMessage);
                       		}
                           }
                       }, 1*1000);
            	   }
         	   }catch(Exception e){
            	   // Exceptions from the service call or the database get the same one-second
            	   // retry and countdown as a refused send.
            	   AsyncQueueExecutorWithDB.getInstance().executeDelayed(new Runnable() {
            	   		@Override
            	   		public void run() {
            	   			if(retryCount == 0){
                				MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(messageFlag);
                				if (messageModel != null) {
                					updateSendMessage(account, messageModel, MessageModel.STATUS_SEND_FAIL);
                				}
            	   			}else{
                	   			sendChatMessage(retryCount-1, account, messageFlag, socketMessage);
            	   			}
            	   		}
            	   }, 1*1000);
         	   }
            }
        });
	}
	
	/**
	 * Each message goes both to the debug log and to the file log.
	 */
	private static void log(String msg) {
		LogUtils.d(TAG, msg);
		FileLogUtils.wtf(TAG, msg);
	}

}
