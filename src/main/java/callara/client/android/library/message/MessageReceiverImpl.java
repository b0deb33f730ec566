package callara.client.android.library.message;

import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.RedDotPublishTmeBean;
import callara.client.android.library.bean.UserNoticeBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.events.ReceiveCoinEvent;
import callara.client.android.library.events.ShowPullRefreshAdEvent;
import callara.client.android.library.events.ShowTipWindowAdEvent;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.events.message.AdminKickEvent;
import callara.client.android.library.events.message.BgMusicMsgChangeEvent;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ConnectMessageServiceEvent;
import callara.client.android.library.events.message.DynamicStickersRedDotMsgChangeEvent;
import callara.client.android.library.events.message.LoginMessageServiceEvent;
import callara.client.android.library.events.message.MallRedDotMsgChangeEvent;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.events.message.ReceiveAdEvent;
import callara.client.android.library.events.message.ReceiveCommentEvent;
import callara.client.android.library.events.message.ReceiveLikeEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.events.message.ReceivePartyEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.StaticStickersRedDotMsgChangeEvent;
import callara.client.android.library.events.message.ThemeSkinRedDotMsgChangeEvent;
import callara.client.android.library.events.message.UnReadPartyChangeEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.events.message.UploadFileLogEvent;
import callara.client.android.library.events.pet.notice.PetNoticeEvent;
import callara.client.android.library.events.push.ReceiveHudEvent;
import callara.client.android.library.events.push.ReceivePushProfessionalTaskNumEvent;
import callara.client.android.library.events.share.DynamicUnReadCountEvent;
import callara.client.android.library.exception.SocketException;
import callara.client.android.library.socket.bean.AdminkickMessageRequestBody;
import callara.client.android.library.socket.bean.LoginMessageResponseBody;
import callara.client.android.library.socket.bean.ReceiveAdMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveCoinRequestBody;
import callara.client.android.library.socket.bean.ReceiveDynamicUnReadMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveHudBody;
import callara.client.android.library.socket.bean.ReceiveMessageArrayRequestBody;
import callara.client.android.library.socket.bean.ReceiveMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveMessageResponseBody;
import callara.client.android.library.socket.bean.ReceiveNoticeMessageResponseBody;
import callara.client.android.library.socket.bean.ReceivePetNoticeRequestBody;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.library.socket.bean.ReceiveRedDotMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.socket.bean.ReceiveUnReadPartyMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveUserNoticeRequestBody;
import callara.client.android.library.socket.bean.SendMessageResponseBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.statistics.StartStatistics;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.store.local.sharepre.DynamicPreferencesStore;
import callara.client.android.library.store.local.sharepre.PartyPreferencesStore;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import dravidor.client.android.controller.R;

/**
 * Handles messages pushed over the message socket: login state, heartbeat, send results, chats,
 * notices, unread counts, red dots and ads. There is one instance per process, obtained through
 * getInstance.
 */
public class MessageReceiverImpl {
    public static final String TAG = "MessageReceiverImpl";

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        public static final MessageReceiverImpl INSTANCE = new MessageReceiverImpl();
    }

    public static MessageReceiverImpl getInstance() {
        return MessageReceiverImpl.SingletonHolder.INSTANCE;
    }

    private final AtomicInteger mHeartTimeOutCounter = new AtomicInteger(0);
    private boolean isLogin = false;

    private MessageSenderImpl mMessageSender;

    /**
     * This must be called before onConnected, onHeartTime or any acknowledgment, since they all
     * send through mMessageSender.
     */
    public void setMessageSender(MessageSenderImpl messageSender) {
        mMessageSender = messageSender;
    }
    
    private MessageReceiverImpl() {
    }
    
    /**
     * Clears the login state and the heartbeat miss counter. The sender is left as it is.
     */
    public void reset() {
        isLogin = false;
        mHeartTimeOutCounter.set(0);
    }

    public boolean isLogin() {
        return isLogin;
    }

    private void sendMessageFail(final Account account, final MessageModel messageModel,final Object event) {
        // The failed status is persisted before the event is posted. The chat summary is refreshed
        // only when a type-1 chat for the target already exists; it is never created here.
        messageModel.setStatus(MessageModel.STATUS_SEND_FAIL);
        account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
        EventBusUtil.getInstance().getMessageEventBus().post(event);

        ChatModel tmpChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, messageModel.getTargetId());
        if (tmpChatModel != null) {
            tmpChatModel.setLastMsg(messageModel.toJsonString());
            account.getDBStoreManager().getChatDBStore().updateOrInsertChat(tmpChatModel);
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
        }
    }
    //推送消息
    private void onPush(final SocketMessage pushMessage) {
        if (pushMessage == null) {
            return;
        }

        LogUtils.d(TAG, "onPush--->"+pushMessage.toString());
        try {
            // IDs in this chain are handled on the calling thread. All others fall through to the
            // DB executor below.
            if (pushMessage.getMessageID() == 83001) {
                log("收到服务器消息: 登录失败 "+pushMessage.toString());
                // Every server-side rejection clears isLogin, which makes writeable block
                // everything except 81001 and 81004.
                isLogin = false;
                EventBusUtil.getInstance().getMessageEventBus().post(new LoginMessageServiceEvent(false));
            } else if (pushMessage.getMessageID() == 82004) {
                log("收到服务器消息: 收到心跳答复 "+pushMessage.toString());
                mHeartTimeOutCounter.set(0);
            } else if (pushMessage.getMessageID() == 81006) {
                log("收到服务器消息: 未登录，重新进行socket登录 "+pushMessage.toString());
                isLogin = false;
                // Only the socket login is retried here. For 81008, a full client login is
                // requested instead, through TokenExpireEvent on the common bus.
                loginSocket();
            } else if (pushMessage.getMessageID() == 81008) {
                log("收到服务器消息: 无权访问,重新登录，重新进行客户端登录 "+pushMessage.toString());
                isLogin = false;
                Account account = AccountManager.getInstance().getLoginAccount();
                EventBusUtil.getInstance().getCommonEventBus().post(new TokenExpireEvent(account));
            } else if (pushMessage.getMessageID() == 81011) {
                log("收到服务器消息: 已在其他地方登录 "+pushMessage.toString());
                isLogin = false;
                EventBusUtil.getInstance().getMessageEventBus().post(new PassiveLogoutEvent());
            } else if (pushMessage.getMessageID() == 81012) {
                LogUtils.d(TAG, "收到服务器消息: 广告推送"+pushMessage.toString());
                final Account account = AccountManager.getInstance().getLoginAccount();
                final ReceiveAdMessageRequestBody receiveAdMessageRequestBody = pushMessage.getContentBody(ReceiveAdMessageRequestBody.class);
                receiveAdMessage(account, receiveAdMessageRequestBody);
            } else if (pushMessage.getMessageID() == 81016) {
                LogUtils.d(TAG, "收到服务器消息: 推送积分消息"+pushMessage.toString());
                final ReceiveCoinRequestBody receiveCoinRequestBody = pushMessage.getContentBody(ReceiveCoinRequestBody.class);
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveCoinEvent(receiveCoinRequestBody));
            } else if (pushMessage.getMessageID() == 81017) {
                log("收到服务器消息: 被管理员踢下线 "+pushMessage.toString());
                //踢下线
                final AdminkickMessageRequestBody adminkickMessageRequestBody = pushMessage.getContentBody(AdminkickMessageRequestBody.class);
                isLogin = false;
                EventBusUtil.getInstance().getMessageEventBus().post(new AdminKickEvent(adminkickMessageRequestBody.content));
            } else if (pushMessage.getMessageID() == 81019) {
                LogUtils.d(TAG, "收到服务器消息: 未读活动消息 "+pushMessage.toString());
                final Account account = AccountManager.getInstance().getLoginAccount();
                final ReceiveUnReadPartyMessageRequestBody receiveUnReadPartyMsg = pushMessage.getContentBody(ReceiveUnReadPartyMessageRequestBody.class);
                receiveUnReadPartyMessage(account, receiveUnReadPartyMsg);
            }else if (pushMessage.getMessageID() == 81021) {
                LogUtils.d(TAG, "收到服务器消息: 收到养护提醒"+pushMessage.toString());
                ReceivePetNoticeRequestBody body=pushMessage.getContentBody(ReceivePetNoticeRequestBody.class);
                if(body!=null) {
                    EventBusUtil.getInstance().getMessageEventBus().post(new PetNoticeEvent(body.displayType, body.petId, body.type, body.content));
                }
            }else if (pushMessage.getMessageID() == 81025) {
                log("收到服务器消息: 上传日志信息 "+pushMessage.toString());
                EventBusUtil.getInstance().getMessageEventBus().post(new UploadFileLogEvent());
            }else if (pushMessage.getMessageID() == 81026) {
                log("收到服务器消息: 收到专家任务评论和邀请数量 "+pushMessage.toString());
                ReceiveProfessionalTaskNumBody body=pushMessage.getContentBody(ReceiveProfessionalTaskNumBody.class);
                if(body!=null) {
                    // The pushed counts are saved before the event is posted, so readers of the
                    // store see the new values.
                    SystemPreferencesStore.getInstance().saveReceiveProfessionalTaskNumBody(BaseApplication.app, AccountManager.getInstance().getLoginAccount(),body);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushProfessionalTaskNumEvent(body));
                }
            }else if (pushMessage.getMessageID() == 81027){
                log("收到服务器消息: 弹出hud "+pushMessage.toString());
                ReceiveHudBody body=pushMessage.getContentBody(ReceiveHudBody.class);
                if(body!=null) {
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveHudEvent(body));
                }
            }else if (pushMessage.getMessageID() == 81028){
                log("收到服务器消息: 收到圆点消息 "+pushMessage.toString());
                final ReceiveRedDotMessageRequestBody body=pushMessage.getContentBody(ReceiveRedDotMessageRequestBody.class);
                final Account account = AccountManager.getInstance().getLoginAccount();
                receiveUnReadRedDotMessage(account, body);
            }else if (pushMessage.getMessageID() == 81029){
                log("收到服务器消息: 收到动态未读消息 "+pushMessage.toString());
                ReceiveDynamicUnReadMessageRequestBody body = pushMessage.getContentBody(ReceiveDynamicUnReadMessageRequestBody.class);
                // The pushed value replaces the stored unread count rather than adding to it.
                DynamicPreferencesStore.saveDynamicUnReadCount(AccountManager.getInstance().getLoginAccount(), body.value);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicUnReadCountEvent());
            }else {
                // These IDs read and write the message and chat stores and run on
                // AsyncQueueExecutorWithDB. An ID matched by none of them is ignored.
                AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pushMessage.getMessageID() == 82001) {
                                log("收到服务器消息: 登录成功 "+pushMessage.toString());
                                // isLogin is set first, so writeable already returns true while
                                // the pending messages are resent.
                                isLogin = true;
                                EventBusUtil.getInstance().getMessageEventBus().post(new LoginMessageServiceEvent(true));

                                final Account account = AccountManager.getInstance().getLoginAccount();

                                List<MessageModel> list = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(MessageModel.STATUS_SENDED_WAIT_RESPONSE);
                                for (MessageModel message : list) {
                                    if (message == null) {
                                        continue;
                                    }

                                    // After socket login, every pending status-3 message older
                                    // than 10 min (600000 ms) is marked failed. The rest are
                                    // resent with their own flag, or marked failed when no resend
                                    // message can be built. Unlike the acknowledgment branches,
                                    // there is no 45 s lower bound here.
                                    if (BaseApplication.getServerTime() - message.getTime() > 600000L) {
                                        sendMessageFail(account, message, new UpdateMessageEvent(message));
                                    } else {
                                        SocketMessage socketMessage = message.getResendSocketMessage();
                                        if (socketMessage != null) {
                                            MessageSenderImpl.getInstance().sendChatMessage(account, message.getFlag(), socketMessage);
                                        } else {
                                            sendMessageFail(account, message, new UpdateMessageEvent(message));
                                        }
                                    }
                                }

                                LoginMessageResponseBody loginMessageResponseBody = pushMessage.getContentBody(LoginMessageResponseBody.class);
                                if (loginMessageResponseBody != null) {
                                    // loginSessionTime is recorded only when the response body
                                    // parses.
                                    BaseApplication.setLastLoginSessionTime(loginMessageResponseBody.loginSessionTime);
                                }
                            } else if (pushMessage.getMessageID() == 82002) {
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                final SendMessageResponseBody sendMessageResponseBody = pushMessage.getContentBody(SendMessageResponseBody.class);
                                MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(sendMessageResponseBody.flag);
                                messageModel.setMessageId(sendMessageResponseBody.msgid);

                                LogUtils.d(TAG, "收到服务器消息: 发送消息成功 "+pushMessage.toString());
                                log("收到服务器消息: 发送消息成功 "+messageModel.getFlag());


                                if (sendMessageResponseBody.code == -300) {
                                    // Code -300 maps to status 5, -400 to 6, and anything else to
                                    // 1. The server message id is stored in all cases.
                                    messageModel.setStatus(MessageModel.STATUS_SENDED_BLACK);
                                } else if (sendMessageResponseBody.code == -400) {
                                    messageModel.setStatus(MessageModel.STATUS_SENDED_SAY_HELLO_EXCEED);
                                } else {
                                    messageModel.setStatus(MessageModel.STATUS_SENDED);
                                }
                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel));

                                ChatModel tmpChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, messageModel.getTargetId());
                                if (tmpChatModel != null) {
                                    tmpChatModel.setLastMsg(messageModel.toJsonString());
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(tmpChatModel);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                }

                                List<MessageModel> list = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(MessageModel.STATUS_SENDED_WAIT_RESPONSE);
                                for (MessageModel message : list) {
                                    if (message == null) {
                                        continue;
                                    }

                                    long offsetTime = BaseApplication.getServerTime() - message.getTime();
                                    // Pending status-3 messages are checked again each time the
                                    // server acknowledges a send. Those younger than 45 s or older
                                    // than 10 min (600000 ms) are marked failed. The rest are
                                    // resent only if their flag is below the acknowledged
                                    // message's flag. Example: a message sent 2 min earlier with a
                                    // smaller flag is resent, while one sent 20 s earlier is
                                    // marked failed.
                                    if (offsetTime > 600000L || offsetTime < 45000L) {
                                        sendMessageFail(account, message, new UpdateMessageEvent(message));
                                    } else if (message.getFlag() < messageModel.getFlag()) {
                                        SocketMessage socketMessage = message.getResendSocketMessage();
                                        if (socketMessage != null) {
                                            MessageSenderImpl.getInstance().sendChatMessage(account, message.getFlag(), socketMessage);
                                        } else {
                                            sendMessageFail(account, message, new UpdateMessageEvent(message));
                                        }
                                    }
                                }

                            } else if (pushMessage.getMessageID() == 83002) {
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                final SendMessageResponseBody sendMessageResponseBody = pushMessage.getContentBody(SendMessageResponseBody.class);
                                MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(sendMessageResponseBody.flag);
                                sendMessageFail(account,messageModel,new SendMessageEvent(messageModel, new ClientException(sendMessageResponseBody.error)));

                                LogUtils.d(TAG, "收到服务器消息: 发送消息失败 "+pushMessage.toString());
                                log("收到服务器消息: 发送消息失败 "+messageModel.getFlag());

                                List<MessageModel> list = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(MessageModel.STATUS_SENDED_WAIT_RESPONSE);
                                for (MessageModel message : list) {
                                    if (message == null) {
                                        continue;
                                    }
                                    long offsetTime = BaseApplication.getServerTime() - message.getTime();
                                    // This is the same resend rule as after a successful
                                    // acknowledgment, here applied after the server reports a
                                    // failed send. The age window is 45 s to 10 min, and only
                                    // flags below the failed message's flag are resent.
                                    if (offsetTime > 600000L || offsetTime < 45000L) {
                                        sendMessageFail(account, message, new UpdateMessageEvent(message));
                                    } else if (message.getFlag() < messageModel.getFlag()) {
                                        SocketMessage socketMessage = message.getResendSocketMessage();
                                        if (socketMessage != null) {
                                            MessageSenderImpl.getInstance().sendChatMessage(account, message.getFlag(), socketMessage);
                                        } else {
                                            sendMessageFail(account, message, new UpdateMessageEvent(message));
                                        }
                                    }
                                }

                            } else if (pushMessage.getMessageID() == 81003) {
                                LogUtils.d(TAG, "收到服务器消息: 收到推送消息 "+pushMessage.toString());
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                final ReceiveMessageRequestBody receiveMessageRequestBody = pushMessage.getContentBody(ReceiveMessageRequestBody.class);
                                receiveMessage(account, receiveMessageRequestBody);
                            }else if (pushMessage.getMessageID() == 81010) {
                                LogUtils.d(TAG, "收到服务器消息: 收到批量推送消息 "+pushMessage.toString());
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                final ReceiveMessageArrayRequestBody receiveMessageRequestBody = pushMessage.getContentBody(ReceiveMessageArrayRequestBody.class);
                                if(receiveMessageRequestBody!=null){
                                    receiveMessages(account, receiveMessageRequestBody.messages);
                                }
                            } else if (pushMessage.getMessageID() == 81013) {
                                LogUtils.d(TAG, "收到服务器消息: 收到用户通知"+pushMessage.toString());
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                final ReceiveUserNoticeRequestBody receiveUserNoticeRequestBody = pushMessage.getContentBody(ReceiveUserNoticeRequestBody.class);
                                if (receiveUserNoticeRequestBody != null) {
                                    receiveUserNotice(account, receiveUserNoticeRequestBody);
                                }
                            } else if (pushMessage.getMessageID() == 81015) {
                                //点赞未读信息
                                LogUtils.d(TAG, "收到服务器消息: 收到未读消息数量"+pushMessage.toString());
                                Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = pushMessage.getContentBody(ReceiveUnReadMessageCountRequestBody.class);
                                if (receiveUnReadMessageCountRequestBody != null) {
                                    // The like summary lives in a type-0 chat row with id -1000.
                                    // Comments use -999 and user notices use -1001, so these ids
                                    // must stay distinct.
                                    ChatModel unReadLikePraiseChat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_SPECIAL, -1000L);
                                    if (unReadLikePraiseChat == null) {
                                        unReadLikePraiseChat = new ChatModel();
                                        unReadLikePraiseChat.setChaterType(ChatModel.CHAT_TYPE_SPECIAL);
                                        unReadLikePraiseChat.setChaterId(-1000L);
                                        ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountBeanSave = ChatPreferencesStore.getUnReadLikeCountBean(account);
                                        
                                        ChatPreferencesStore.clearUnReadLikeCountBean(account);

                                        if (receiveUnReadMessageCountBeanSave != null) {
                                            // With no stored chat row, the count saved in
                                            // preferences is added to the pushed count and then
                                            // cleared, so it is folded in only once. Example: 3
                                            // stored plus 2 pushed gives 5 in the new row.
                                            receiveUnReadMessageCountRequestBody.num += receiveUnReadMessageCountBeanSave.num;
                                        }
                                    } else {
                                        ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountBeanSave = unReadLikePraiseChat.getReceiveUnReadMessageCountRequestBody();
                                        
                                        if (receiveUnReadMessageCountBeanSave != null) {
                                            // With an existing row, the pushed count is added to
                                            // the count already on that row, so the row keeps a
                                            // running total rather than the latest push.
                                            receiveUnReadMessageCountRequestBody.num += receiveUnReadMessageCountBeanSave.num;
                                        }
                                    }
                                    unReadLikePraiseChat.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                                    unReadLikePraiseChat.setTime(receiveUnReadMessageCountRequestBody.createTime);
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(unReadLikePraiseChat);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveLikeEvent(receiveUnReadMessageCountRequestBody));
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                }
                            } else if (pushMessage.getMessageID() == 81014) {
                                //评论未读信息
                                LogUtils.d(TAG, "收到服务器消息: 收到未读消息数量"+pushMessage.toString());
                                Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = pushMessage.getContentBody(ReceiveUnReadMessageCountRequestBody.class);
                                if (receiveUnReadMessageCountRequestBody != null) {
                                    ChatModel unReadCommentChat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_SPECIAL, -999L);
                                    if (unReadCommentChat == null) {
                                        unReadCommentChat = new ChatModel();
                                        unReadCommentChat.setChaterType(ChatModel.CHAT_TYPE_SPECIAL);
                                        unReadCommentChat.setChaterId(-999L);
                                        ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountBeanSave = ChatPreferencesStore.getUnReadCommentCountBean(account);

                                        ChatPreferencesStore.clearUnReadCommentCountBean(account);

                                        if (receiveUnReadMessageCountBeanSave != null) {
                                            // This follows the same rule as the like count: the
                                            // preference value is merged once into the new row and
                                            // then cleared.
                                            receiveUnReadMessageCountRequestBody.num += receiveUnReadMessageCountBeanSave.num;
                                        }
                                    } else {
                                        ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountBeanSave = unReadCommentChat.getReceiveUnReadMessageCountRequestBody();
                                        if (receiveUnReadMessageCountBeanSave != null) {
                                            // The comment count in an existing row accumulates
                                            // across pushes.
                                            receiveUnReadMessageCountRequestBody.num += receiveUnReadMessageCountBeanSave.num;
                                        }
                                    }
                                    unReadCommentChat.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                                    unReadCommentChat.setTime(receiveUnReadMessageCountRequestBody.createTime);
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(unReadCommentChat);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveCommentEvent(receiveUnReadMessageCountRequestBody));
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void receiveUnReadRedDotMessage(final Account account, final ReceiveRedDotMessageRequestBody msgBody){
        // A body without publish times is ignored, leaving the stored red-dot data and its check
        // times unchanged.
        if(msgBody == null || msgBody.publishTimes == null || msgBody.publishTimes.isEmpty()){
            return;
        }

        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ReceiveRedDotMessageRequestBody oldBody = RedDotMsgPreferencesStore.getRedDotMsg(account);
                if(oldBody != null){
                    for(RedDotPublishTmeBean newPub : msgBody.publishTimes){
                        // For each incoming placeType, the checkTime of the first stored entry
                        // with the same placeType is copied over, so saving the new body keeps the
                        // local check time. Types missing from the stored body keep the pushed
                        // checkTime.
                        for (RedDotPublishTmeBean oldPub : oldBody.publishTimes){
                            if(newPub.placeType == oldPub.placeType){
                                //将新的数据checkTime和旧的同步过来
                                newPub.checkTime = oldPub.checkTime;
                                break;
                            }
                        }
                    }
                }

                // The new body replaces the stored one wholesale, so placeTypes left out of the
                // push are no longer stored.
                RedDotMsgPreferencesStore.saveRedDotMsg(account,msgBody);

                EventBusUtil.getInstance().getMessageEventBus().post(new MallRedDotMsgChangeEvent());
                EventBusUtil.getInstance().getMessageEventBus().post(new ThemeSkinRedDotMsgChangeEvent());
                EventBusUtil.getInstance().getMessageEventBus().post(new BgMusicMsgChangeEvent());
                EventBusUtil.getInstance().getMessageEventBus().post(new StaticStickersRedDotMsgChangeEvent());
                EventBusUtil.getInstance().getMessageEventBus().post(new DynamicStickersRedDotMsgChangeEvent());
            }
        });
    }

    private void loginSocket() {
        final Account account = AccountManager.getInstance().getLoginAccount();

        // Visitors, and clients without auth, never send a socket login. Their isLogin stays
        // false, and writeable keeps blocking ordinary messages for them.
        if (account.isVistor()) {
            return;
        }

        if (!BaseApplication.isGetAuthSuccess()) {
            return;
        }

        SocketMessage socketMessage = SocketMessage.getLoginRequestMessage(account.getSessionKey());
        // mMessageSender must already be set, since every control message goes through it.
        mMessageSender.sendControllerMessage(socketMessage);
    }

    private void receiveUserNotice(final Account account, final ReceiveUserNoticeRequestBody receiveUserNoticeRequestBody) {
        if (account == null || receiveUserNoticeRequestBody == null) {
            return;
        }
        AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<NoticeModel> list = new ArrayList<>();
                long respMsgId = -1;
                int respType = -1;
                for (UserNoticeBean notice : receiveUserNoticeRequestBody.notices) {
                    if (notice == null) {
                        continue;
                    }
                    // respMsgId and respType follow the last non-null notice, including ones
                    // already stored, so a batch made only of duplicates is still acknowledged.
                    respMsgId = notice.id;
                    respType = notice.type;

                    if (account.getDBStoreManager().getMessageDBStore().hasNotice(notice.id, notice.createTime)) {
                        continue;
                    }

                    NoticeModel noticeModel = new NoticeModel();
                    noticeModel.setNoticeId(notice.id);
                    noticeModel.setContent(notice.content);
                    noticeModel.setTime(notice.createTime);
                    noticeModel.setType(notice.type);
                    noticeModel.setCommon(GsonUtils.getInstance().parseIfNull(notice.common));
                    if (notice.user != null) {
                        noticeModel.setUser(notice.user.toJsonString());
                    }

                    long newMsgId = account.getDBStoreManager().getMessageDBStore().saveNotice(noticeModel);
                    // Only notices that the store saved with a positive row id update the -1001
                    // summary and go into the event list.
                    if (newMsgId > 0) {
                        ChatModel tmpChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_SPECIAL, -1001L);
                        if (tmpChatModel == null) {
                            tmpChatModel = new ChatModel();
                            tmpChatModel.setChaterType(ChatModel.CHAT_TYPE_SPECIAL);
                            tmpChatModel.setChaterId(-1001L);
                        }
                        tmpChatModel.setLastMsg(noticeModel.toJsonString());
                        tmpChatModel.setTime(noticeModel.getTime());
                        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(tmpChatModel);
                        list.add(noticeModel);
                    }
                }

                // One acknowledgment is sent per batch, using the last notice's id and type.
                // Nothing is sent when that id is not positive.
                if (respMsgId > 0) {
                    responseReceiveNoticeMessage(respMsgId, respType);
                }

                // Both events are posted even when every notice was a duplicate, in which case the
                // list is empty.
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveNoticeEvent(list));
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
            }
        });
    }

    private void receiveUnReadPartyMessage(final Account account, final ReceiveUnReadPartyMessageRequestBody unReadPartyMessageRequestBody){
        if(unReadPartyMessageRequestBody == null){
            return;
        }

        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The pushed unread party counts are stored as they are, then both party events
                // are posted.
                PartyPreferencesStore.saveUnReadPartyCount(account, unReadPartyMessageRequestBody);
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePartyEvent());
                EventBusUtil.getInstance().getMessageEventBus().post(new UnReadPartyChangeEvent());
            }
        });
    }

    private void receiveAdMessage(final Account account, final ReceiveAdMessageRequestBody receiveMessageBody) {
        if (account == null || receiveMessageBody == null) {
            return;
        }
        AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<AdBean> newList = new ArrayList<>();
                List<AdBean> tmpList = new ArrayList<>();
                List<AdBean> specialTopicList = new ArrayList<>();
                List<AdBean> hallList = new ArrayList<>();
                List<AdBean> bgMusicList = new ArrayList<>();
                List<AdBean> adTipsList = new ArrayList<>();
                List<AdBean> adPullRefreshAcList = new ArrayList<>();
                for (AdBean ad : receiveMessageBody.ads) {
                    // Ads are grouped by placeType, and any other placeType is dropped. Each
                    // non-empty group replaces the cached "Adverts" list for its placeType. Groups
                    // absent from the push leave their cache untouched.
                    if (ad.placeType == 1) {
                        newList.add(ad);
                    } else if (ad.placeType == 2) {
                        tmpList.add(ad);
                    } else if (ad.placeType == 4) {
                        specialTopicList.add(ad);
                    } else if (ad.placeType == 7) {
                        hallList.add(ad);
                    } else if (ad.placeType == 16) {
                        bgMusicList.add(ad);
                    } else if (ad.placeType == 23) {
                        adTipsList.add(ad);
                    } else if (ad.placeType == 24) {
                        adPullRefreshAcList.add(ad);
                    }
                }
                if (!newList.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = newList;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 1);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(1));
                }
                if (!tmpList.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = tmpList;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 2);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(2));
                }
                if (!specialTopicList.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = specialTopicList;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 4);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(4));
                }
                if (!hallList.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = hallList;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 7);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(7));
                }
                if (!bgMusicList.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = bgMusicList;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 16);
                    // For placeTypes 16, 23 and 24, only the first ad of the group is shown, but
                    // the whole group is still cached.
                    EventBusUtil.getInstance().getMessageEventBus().post(new ShowTipWindowAdEvent(bgMusicList.get(0), 16));
                }
                if (!adTipsList.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = adTipsList;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 23);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ShowTipWindowAdEvent(adTipsList.get(0), 23));
                }

                if (!adPullRefreshAcList.isEmpty()) {
                    AdListBean adListBean = new AdListBean();
                    adListBean.ads = adPullRefreshAcList;
                    account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", 24);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ShowPullRefreshAdEvent(adPullRefreshAcList.get(0)));
                }
            }
        });
    }

    private void receiveMessage(final Account account, final ReceiveMessageRequestBody receiveMessageBody) {
        if (account == null || receiveMessageBody == null) {
            return;
        }
        AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A message already stored with the same msgid and datetime is acknowledged again
                // but not stored, so a redelivery does not create a duplicate.
                if (account.getDBStoreManager().getMessageDBStore().hasMessageWithMessageIdAndTime(receiveMessageBody.msgid,receiveMessageBody.datetime)) {
                    responseReceiveMessage(receiveMessageBody.msgid, 1);
                    return;
                }

                log("收到服务器消息: 收到推送消息 " + receiveMessageBody.msgid);

                final MessageModel messageModel = new MessageModel();
                // The flag is the local key later used by getMessageByFlag. It is taken from
                // System.nanoTime(), not from the server id.
                messageModel.setFlag(System.nanoTime());
                messageModel.setMessageId(receiveMessageBody.msgid);
                messageModel.setAttachment(receiveMessageBody.attachment);
                messageModel.setTargetType(receiveMessageBody.msgtype);
                messageModel.setTime(receiveMessageBody.datetime);
                messageModel.setType(receiveMessageBody.type);
                if (receiveMessageBody.user != null) {
                    if (messageModel.getTargetType() == MessageModel.TARGET_TYPE_PRIVATE_MESSAGE) {
                        messageModel.setTargetId(receiveMessageBody.user.uid);
                    }
                    messageModel.setUser(receiveMessageBody.user.toJsonString());
                }
                // Types 1, 2 and 3 keep the content as a plain string, with null becoming "".
                // Other types are stored as JSON from parseIfNull.
                if (messageModel.getType() == MessageModel.TYPE_TEXT || messageModel.getType() == MessageModel.TYPE_IMAGE || messageModel.getType() == MessageModel.TYPE_VOICE) {
                    messageModel.setMsg(receiveMessageBody.content == null? "" : String.valueOf(receiveMessageBody.content));
                } else {
                    messageModel.setMsg(GsonUtils.getInstance().parseIfNull(receiveMessageBody.content));
                }
                //只有语音时，才下载语音文件
                if (messageModel.getType() == MessageModel.TYPE_VOICE) {
                    VoiceMessage voiceMessageBean = messageModel.getVoiceMessageBean();
                    if (voiceMessageBean != null && voiceMessageBean.voiceUri != null) {

                        if(NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                            // With network available, the message is saved from onStart, when the
                            // download begins, not when the file arrives. Without network, it is
                            // saved with no download.
                            MessagingController.getInstance().downloadVoiceMessage(account, messageModel, new Listener<File>() {
                                @Override
                                public void onStart(Controller controller) {
                                    saveReceiveMessage(account, messageModel, receiveMessageBody);
                                }
                            });
                        }else{
                            saveReceiveMessage(account, messageModel, receiveMessageBody);
                        }

                    }
                } else {
                    saveReceiveMessage(account, messageModel,receiveMessageBody);
                }
            }
        });
    }

    private void saveReceiveMessage(Account account,MessageModel messageModel, ReceiveMessageRequestBody receiveMessageBody){
        // The order is: store the message, acknowledge it with type 1, post the event, then
        // refresh the chat summary.
        account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel);
        responseReceiveMessage(receiveMessageBody.msgid, 1);
        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveMessageEvent(messageModel));

        ChatModel tmpChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, receiveMessageBody.user.uid);
        if (tmpChatModel == null) {
            tmpChatModel = new ChatModel();
            tmpChatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
            tmpChatModel.setChaterId(receiveMessageBody.user.uid);
        }
        tmpChatModel.setChaterName(receiveMessageBody.user.getDisplayName());
        tmpChatModel.setChaterIcon(receiveMessageBody.user.getIcon());
        tmpChatModel.setChaterBody(messageModel.getUser());
        // The chat row is always looked up and created with type 1, then its type is overwritten
        // with the message's target type.
        tmpChatModel.setChaterType(messageModel.getTargetType());
        tmpChatModel.setLastMsg(messageModel.toJsonString());
        tmpChatModel.setTime(messageModel.getTime());

        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(tmpChatModel);
        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
    }

    private void receiveMessages(final Account account, final List<ReceiveMessageRequestBody> receiveMessageBodys) {
        if (account == null || receiveMessageBodys == null) {
            return;
        }
        AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<MessageModel> list = new ArrayList<>();
                long respMsgId = -1;

                for (ReceiveMessageRequestBody receiveMessageBody : receiveMessageBodys) {
                    if (receiveMessageBody == null) {
                        continue;
                    }
                    try {
                    // respMsgId follows the last non-null body, duplicates included. The batch is
                    // acknowledged once with type 2, even if nothing new was stored.
                    respMsgId = receiveMessageBody.msgid;

                    // Duplicates by msgid and datetime are skipped and do not enter the event
                    // list.
                    if (account.getDBStoreManager().getMessageDBStore().hasMessageWithMessageIdAndTime(receiveMessageBody.msgid,receiveMessageBody.datetime)) {
                        continue;
                    }

                    log("收到服务器消息: 收到推送消息 " + receiveMessageBody.msgid);

                    MessageModel messageModel = new MessageModel();
                    messageModel.setFlag(System.nanoTime());
                    messageModel.setMessageId(receiveMessageBody.msgid);
                    messageModel.setAttachment(receiveMessageBody.attachment);
                    messageModel.setTargetType(receiveMessageBody.msgtype);
                    messageModel.setTime(receiveMessageBody.datetime);
                    messageModel.setType(receiveMessageBody.type);
                    if (receiveMessageBody.user != null) {
                        if (messageModel.getTargetType() == MessageModel.TARGET_TYPE_PRIVATE_MESSAGE) {
                            messageModel.setTargetId(receiveMessageBody.user.uid);
                        }
                        messageModel.setUser(receiveMessageBody.user.toJsonString());
                    }
                    if (messageModel.getType() == MessageModel.TYPE_TEXT || messageModel.getType() == MessageModel.TYPE_IMAGE || messageModel.getType() == MessageModel.TYPE_VOICE) {
                        messageModel.setMsg(receiveMessageBody.content == null? "" : String.valueOf(receiveMessageBody.content));
                    } else {
                        messageModel.setMsg(GsonUtils.getInstance().parseIfNull(receiveMessageBody.content));
                    }

                    // Unlike receiveMessage, voice messages in a batch are stored without starting
                    // a download.
                    account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel);

                    ChatModel tmpChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, receiveMessageBody.user.uid);
                    if (tmpChatModel == null) {
                        tmpChatModel = new ChatModel();
                        tmpChatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        tmpChatModel.setChaterId(receiveMessageBody.user.uid);
                    }
                    tmpChatModel.setChaterName(receiveMessageBody.user.getDisplayName());
                    tmpChatModel.setChaterIcon(receiveMessageBody.user.getIcon());
                    tmpChatModel.setChaterBody(messageModel.getUser());
                    tmpChatModel.setChaterType(messageModel.getTargetType());
                    tmpChatModel.setLastMsg(messageModel.toJsonString());
                    tmpChatModel.setTime(messageModel.getTime());

                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(tmpChatModel);

                    list.add(messageModel);

                    }catch (Exception e){

                    }
                }

                if (respMsgId > 0) {
                    responseReceiveMessage(respMsgId, 2);
                }

                // The list event and the chat refresh are posted once per batch, even when the
                // list is empty.
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveMessagesEvent(list));
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
            }
        });
    }

    private void responseReceiveMessage(final long msgId, final int type) {
        // Acknowledgments are sent on AsyncExecutor, apart from the DB queue. A ClientException
        // from building or sending one is dropped.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ReceiveMessageResponseBody responseBody = new ReceiveMessageResponseBody();
                    responseBody.msgid = msgId;
                    responseBody.type = type;
                    SocketMessage socketMessage = SocketMessage.getReceiveMessageResponseMessage(responseBody);
                    mMessageSender.sendControllerMessage(socketMessage);
                } catch (ClientException e) {
                    
                }
            }
        });
    }

    /**
     * This is sent on the caller's thread, unlike responseReceiveMessage.
     */
    private void responseReceiveNoticeMessage(long msgid, int type) {
        ReceiveNoticeMessageResponseBody responseBody = new ReceiveNoticeMessageResponseBody();
        responseBody.msgid = msgid;
        responseBody.type = type;
        SocketMessage socketMessage = SocketMessage.getReceiveNoticeMessageResponseMessage(responseBody);
        mMessageSender.sendControllerMessage(socketMessage);
    }

    public final void onReceive(SocketMessage pushMessage) {
        onPush(pushMessage);
    }

    public void onSendMessageFail(final SocketMessage socketMessage) {
        // A send without a body carries no flag and is ignored.
        if (TextUtils.isEmpty(socketMessage.getContentBody())) {
            return;
        }

        AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(socketMessage.getContentBody());
                    // optLong returns 0 when the key is missing or not numeric, so the flag > 0
                    // check drops bodies without a usable flag.
                    long flag = jsonObject.optLong("flag");

                    if (flag > 0) {
                        final Account account = AccountManager.getInstance().getLoginAccount();
                        MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(flag);
                        if (messageModel != null) {
                            sendMessageFail(account, messageModel, new SendMessageEvent(messageModel, new SocketException(BaseApplication.app.getResources().getString(R.string.pet_text_2492))));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onSendMessageSuccess(final SocketMessage socketMessage) {
        if (TextUtils.isEmpty(socketMessage.getContentBody())) {
            return;
        }

        AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(socketMessage.getContentBody());
                    long flag = jsonObject.optLong("flag");

                    if (flag > 0) {
                        final Account account = AccountManager.getInstance().getLoginAccount();
                        MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(flag);
                        // Only a message still in status 0 moves to 3 here. A status already set
                        // by the server's reply to this send (1, 5, 6 or -1) is therefore not
                        // overwritten when this callback comes later.
                        if (messageModel != null && messageModel.getStatus() == MessageModel.STATUS_SENDING) {
                            messageModel.setStatus(MessageModel.STATUS_SENDED_WAIT_RESPONSE);
                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));

                            ChatModel tmpChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, messageModel.getTargetId());
                            if (tmpChatModel != null) {
                                tmpChatModel.setLastMsg(messageModel.toJsonString());
                                account.getDBStoreManager().getChatDBStore().updateOrInsertChat(tmpChatModel);
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean writeable(SocketMessage pushMessage) {
        // Messages 81001 and 81004 may be written before login completes. Every other message is
        // held back until isLogin is true.
        if (pushMessage != null && (pushMessage.getMessageID() == 81001 || pushMessage.getMessageID() == 81004) ) {
            return true;
        } else {
            return isLogin;
        }
    }

    //每次进行心跳如果心跳未收到答复,socket重启
    public final void onHeartTime() {
        // Each tick increments the counter, and only an 82004 reply resets it, so one heartbeat
        // may go unanswered. Example: tick 1 sets it to 1 and a heartbeat is sent. With no reply,
        // tick 2 sets it to 2 and the connection is dropped without sending another heartbeat.
        if (mHeartTimeOutCounter.incrementAndGet() >= 2) {
            isLogin = false;
            ((MessagingApplication)BaseApplication.appLike).disConnect("心跳超过2次没有答复,断开连接重连");
        } else {
            SocketMessage socketMessage = SocketMessage.getHeartRequestMessage();
            mMessageSender.sendControllerMessage(socketMessage);
        }
    }

    public void onDisConnect() {
        // Any disconnect clears isLogin. onConnected posts the same ConnectMessageServiceEvent.
        isLogin = false;
        EventBusUtil.getInstance().getMessageEventBus().post(new ConnectMessageServiceEvent());
    }

    public final void onConnected() {
        // The miss counter is cleared before login, so heartbeats on a new connection start from
        // zero.
        mHeartTimeOutCounter.set(0);
        loginSocket();
        Account loginAccount = AccountManager.getInstance().getLoginAccount();
        // Start statistics are sent at most once per day of the year per account. Only the day
        // number is compared, not the year.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (SystemPreferencesStore.getInstance().getLastSocketConnectDate(loginAccount, BaseApplication.app) != day) {
            StatisticsController.getInstance().onStatisticsEvent(new StartStatistics(true));
            SystemPreferencesStore.getInstance().saveLastSocketConnectDate(loginAccount, BaseApplication.app, day);
        }
        EventBusUtil.getInstance().getMessageEventBus().post(new ConnectMessageServiceEvent());
    }

    /**
     * Also writes to the file log, unlike the plain LogUtils.d calls. It is used for login,
     * heartbeat and send-result messages.
     */
    private static void log(String msg) {
        LogUtils.d(MessageReceiverImpl.TAG, msg);
        FileLogUtils.wtf(MessageReceiverImpl.TAG, msg);
    }
}
