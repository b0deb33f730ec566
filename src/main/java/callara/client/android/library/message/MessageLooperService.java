/*
 * Bound service that exposes the message looper through an AIDL binder; each binder method
 * forwards directly to the MessageLooperImpl singleton, so the first call creates it, registers
 * its heartbeat receiver and sends the first heartbeat broadcast.
 */
package callara.client.android.library.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import callara.client.android.library.socket.bean.SocketMessage;

/**
 * 消息处理器服务
 */
public class MessageLooperService extends Service {

    /**
     * Binder calls run on binder threads; setupMessageReadThreadPre is synchronized but
     * setupMessageReadThread is not, so callers must order the two themselves.
     */
    private final IMessageLooperService.Stub mIMessageLooperServiceBinder = new IMessageLooperService.Stub() {

        @Override
        public boolean sendSocketMessage(long applicationKey, SocketMessage socketMessage)
                throws RemoteException {
            return MessageLooperImpl.getInstance().sendSocketMessage(applicationKey, socketMessage);
        }

        @Override
        public void sendControllerSocketMessage(SocketMessage socketMessage) throws RemoteException {
            MessageLooperImpl.getInstance().sendControllerSocketMessage(socketMessage);
        }

        @Override
        public void disConnect(String why) throws RemoteException {
            MessageLooperImpl.getInstance().disConnect(why);
        }

        @Override
        public void setupMessageReadThreadPre() throws RemoteException {
            MessageLooperImpl.getInstance().setupMessageReadThreadPre();
        }

        @Override
        public void setupMessageReadThread() throws RemoteException {
            MessageLooperImpl.getInstance().setupMessageReadThread();
        }

    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives this same binder, so all clients share the single looper.
        return mIMessageLooperServiceBinder;
    }

}
