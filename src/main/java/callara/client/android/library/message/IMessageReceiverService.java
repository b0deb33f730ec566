/*
 * Written in the form the aidl tool generates from IMessageReceiverService.aidl.
 */
package callara.client.android.library.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import callara.client.android.library.socket.bean.SocketMessage;

/**
 * The binder interface of MessageReceiverService, which the chat socket's looper calls back.
 */
public interface IMessageReceiverService extends IInterface {

    /**
     * The receiving side: a service subclasses Stub and implements the ten methods, and onTransact
     * unpacks each incoming call and runs it on that object. Callers in another process reach it
     * through the Proxy that asInterface builds.
     */
    abstract class Stub extends Binder implements IMessageReceiverService {
        /**
         * Each Proxy call writes this token first, and each onTransact case checks it with
         * enforceInterface; if the two strings differ, the call is refused with a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "callara.client.android.library.message.IMessageReceiverService";

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // hand the Stub straight back to a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder from the same process yields the Stub itself, so calls are
         * direct Java calls with no parcels. Any other binder is wrapped in a new Proxy.
         */
        public static IMessageReceiverService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMessageReceiverService) {
                return (IMessageReceiverService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads the arguments in the order the Proxy wrote them, calls the method, and
         * writes writeNoException before any result, because the Proxy calls readException before
         * it reads the result. Codes not listed here fall to Binder's own handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The system's interface query, answered with the descriptor and no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_accountAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.accountAvailable();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0; the Proxy reads any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getSessionHost: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSessionHost();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_writeable: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int tells whether a SocketMessage follows: 0 gives null, so
                    // implementations of writeable, onReceive, onSendMessageFail and
                    // onSendMessageSuccess must accept null.
                    SocketMessage _arg0 = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    boolean _result = this.writeable(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onConnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDisConnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onHeartTime: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onHeartTime();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReceive: {
                    data.enforceInterface(DESCRIPTOR);
                    SocketMessage _arg0 = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    this.onReceive(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendMessageFail: {
                    data.enforceInterface(DESCRIPTOR);
                    SocketMessage _arg0 = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    this.onSendMessageFail(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendMessageSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    SocketMessage _arg0 = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    this.onSendMessageSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The calling side. Each method takes two pooled Parcels, writes the token and arguments,
         * and transacts with flags 0. It then rethrows any remote exception through readException
         * and recycles both parcels in finally, so they go back even when transact throws.
         */
        private static class Proxy implements IMessageReceiverService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a two-way call, so the calling thread waits until the remote
                    // method has returned.
                    mRemote.transact(Stub.TRANSACTION_reset, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean accountAvailable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_accountAvailable, _data, _reply, 0);
                    _reply.readException();
                    // The result must be read after readException, in the same order onTransact
                    // wrote it.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSessionHost() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSessionHost, _data, _reply, 0);
                    _reply.readException();
                    // A null host written by the Stub comes back here as null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean writeable(SocketMessage socketMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the same 1-or-0 marker that onTransact reads before calling CREATOR,
                    // so a null message crosses as null.
                    if (socketMessage != null) {
                        _data.writeInt(1);
                        // The Stub rebuilds this with SocketMessage.CREATOR, so writeToParcel and
                        // the creator must agree on field order.
                        socketMessage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_writeable, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onConnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDisConnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onDisConnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onHeartTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onHeartTime, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReceive(SocketMessage socketMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (socketMessage != null) {
                        _data.writeInt(1);
                        socketMessage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onReceive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSendMessageFail(SocketMessage socketMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (socketMessage != null) {
                        _data.writeInt(1);
                        socketMessage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSendMessageFail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSendMessageSuccess(SocketMessage socketMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (socketMessage != null) {
                        _data.writeInt(1);
                        socketMessage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSendMessageSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's index, and both Proxy and
         * onTransact use these constants. Reordering or inserting one changes the codes, so both
         * processes must be built from the same numbering.
         */
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_accountAvailable = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSessionHost = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_writeable = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onDisConnect = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onHeartTime = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onSendMessageFail = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onSendMessageSuccess = IBinder.FIRST_CALL_TRANSACTION + 9;
    }

    void reset() throws RemoteException;

    boolean accountAvailable() throws RemoteException;

    String getSessionHost() throws RemoteException;

    boolean writeable(SocketMessage socketMessage) throws RemoteException;

    void onConnected() throws RemoteException;

    void onDisConnect() throws RemoteException;

    void onHeartTime() throws RemoteException;

    void onReceive(SocketMessage socketMessage) throws RemoteException;

    void onSendMessageFail(SocketMessage socketMessage) throws RemoteException;

    void onSendMessageSuccess(SocketMessage socketMessage) throws RemoteException;

}
