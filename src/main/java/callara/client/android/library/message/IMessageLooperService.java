/*
 * Written in the form the aidl tool generates from IMessageLooperService.aidl.
 */
package callara.client.android.library.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import callara.client.android.library.socket.bean.SocketMessage;

/**
 * The binder interface of MessageLooperService (the chat socket's reader and writer).
 */
public interface IMessageLooperService extends IInterface {

    /**
     * Base class for the service side. A subclass implements the five methods, and the constructor
     * registers this object under DESCRIPTOR, so a caller in the same process gets it back
     * directly from asInterface.
     */
    abstract class Stub extends Binder implements IMessageLooperService {
        /**
         * Interface token that every Proxy call writes first and onTransact checks with
         * enforceInterface. Both sides must use the same string.
         */
        private static final String DESCRIPTOR = "callara.client.android.library.message.IMessageLooperService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local binder yields the Stub itself, so calls are plain
         * method calls. A remote binder is wrapped in a Proxy that marshals each call.
         */
        public static IMessageLooperService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMessageLooperService) {
                return (IMessageLooperService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads the arguments in the order the Proxy wrote them and calls the
         * implementation. It then writes a no-exception marker and any result. Codes not listed
         * fall through to Binder.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendSocketMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // An int flag comes before the message: 0 means null, and anything else means
                    // the parcelable follows. This must mirror the Proxy's writes, or the
                    // remaining fields are read out of step.
                    SocketMessage _arg1 = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    boolean _result = this.sendSocketMessage(_arg0, _arg1);
                    reply.writeNoException();
                    // The boolean result travels as an int: 1 for true and 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendControllerSocketMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    SocketMessage _arg0 = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    this.sendControllerSocketMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.disConnect(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setupMessageReadThreadPre: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setupMessageReadThreadPre();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setupMessageReadThread: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setupMessageReadThread();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used across processes. Each method fills a request Parcel, makes a blocking
         * transact and reads the reply.
         */
        private static class Proxy implements IMessageLooperService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean sendSocketMessage(long applicationKey, SocketMessage socketMessage) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(applicationKey);
                    if (socketMessage != null) {
                        _data.writeInt(1);
                        socketMessage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call: the thread waits until the remote
                    // onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_sendSocketMessage, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply. It has to be
                    // read before the result int.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void sendControllerSocketMessage(SocketMessage socketMessage) throws RemoteException {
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
                    mRemote.transact(Stub.TRANSACTION_sendControllerSocketMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disConnect(String why) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reason string may be null, because writeString and readString carry null
                    // through.
                    _data.writeString(why);
                    mRemote.transact(Stub.TRANSACTION_disConnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setupMessageReadThreadPre() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_setupMessageReadThreadPre, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setupMessageReadThread() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_setupMessageReadThread, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and client and
         * service must agree on them. A new method takes the next number rather than shifting
         * these.
         */
        static final int TRANSACTION_sendSocketMessage = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendControllerSocketMessage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_disConnect = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setupMessageReadThreadPre = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setupMessageReadThread = IBinder.FIRST_CALL_TRANSACTION + 4;
    }

    /**
     * The boolean is whatever the service implementation returns. A RemoteException is thrown when
     * the binder call itself fails.
     */
    boolean sendSocketMessage(long applicationKey, SocketMessage socketMessage) throws RemoteException;

    /**
     * Works like sendSocketMessage but has no application key and no result. A null message is
     * sent as the 0 flag.
     */
    void sendControllerSocketMessage(SocketMessage socketMessage) throws RemoteException;

    void disConnect(String why) throws RemoteException;

    /**
     * setupMessageReadThreadPre and setupMessageReadThread carry no arguments and no result. Each
     * still waits for the service to finish before returning.
     */
    void setupMessageReadThreadPre() throws RemoteException;

    void setupMessageReadThread() throws RemoteException;

}
