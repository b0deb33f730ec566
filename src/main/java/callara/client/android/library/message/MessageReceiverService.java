/*
 * Bound service that answers the looper's questions and receives its events through an AIDL
 * binder. Queries about account status and session host are answered from AccountManager,
 * BaseApplication and SystemPreferencesStore, while reset, writeable and every event callback are
 * forwarded to the MessageReceiverImpl singleton.
 */
package callara.client.android.library.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;

/**
 * 消息接收器服务
 */
public class MessageReceiverService extends Service {

    /**
     * The looper side swallows exceptions from most of these calls, so a failure here usually just
     * means a missed event or a retry.
     */
    private final IMessageReceiverService.Stub mIMessageReceiverServiceBinder = new IMessageReceiverService.Stub() {

        @Override
        public void reset() throws RemoteException {
            MessageReceiverImpl.getInstance().reset();
        }

        @Override
        public boolean accountAvailable() throws RemoteException {
            Account account = AccountManager.getInstance().getLoginAccount();
            // A connection is allowed only for a logged-in account that is not a visitor and only
            // after authorisation has succeeded; otherwise the read thread keeps waiting in 6 s
            // steps.
            return !account.isVistor() && BaseApplication.isGetAuthSuccess();
        }

        @Override
        public String getSessionHost() throws RemoteException {
            Account account = AccountManager.getInstance().getLoginAccount();
            // The cached value must be in host:port form, because the read thread splits it on the
            // colon and rejects anything else.
            return SystemPreferencesStore.getInstance().getSessionHostCache(BaseApplication.app, account);
        }

        @Override
        public boolean writeable(SocketMessage socketMessage) throws RemoteException {
            return MessageReceiverImpl.getInstance().writeable(socketMessage);
        }

        @Override
        public void onConnected() throws RemoteException {
            MessageReceiverImpl.getInstance().onConnected();
        }

        @Override
        public void onDisConnect() throws RemoteException {
            MessageReceiverImpl.getInstance().onDisConnect();
        }

        @Override
        public void onHeartTime() throws RemoteException {
            MessageReceiverImpl.getInstance().onHeartTime();
        }

        @Override
        public void onReceive(SocketMessage socketMessage) throws RemoteException {
            MessageReceiverImpl.getInstance().onReceive(socketMessage);
        }

        @Override
        public void onSendMessageFail(SocketMessage socketMessage) throws RemoteException {
            MessageReceiverImpl.getInstance().onSendMessageFail(socketMessage);
        }

        @Override
        public void onSendMessageSuccess(SocketMessage socketMessage) throws RemoteException {
            MessageReceiverImpl.getInstance().onSendMessageSuccess(socketMessage);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns the same binder, so all clients talk to the same MessageReceiverImpl.
        return mIMessageReceiverServiceBinder;
    }

}
