/*
 * Watches the SMS content provider and passes the body of a recent message to a listener when the
 * sender is in a chosen address list. register creates a Handler-backed ContentObserver on the SMS
 * URI. startListen then sets the addresses and the caller's listener, so it must come after
 * register. On each change the observer reads the newest message from the last minute and posts
 * its body to the handler, which relays it through a weakly held inner listener to the proxy.
 * unregister drops the observer registration, the handler and the proxy.
 */
package callara.client.android.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 监听短信的帮助类
 */
public class SMSUtils {

    /**
     * Observed with notifyForDescendants true and also queried directly, so changes under any
     * sub-path trigger onChange.
     */
    private final static Uri SMS_INBOX = Uri.parse("content://sms/");
    private static final int MESSAGE_WHAT_SMSBODY = 1;

    private SmsObserver mSmsObserver;
    private OnSmsChangeListener mProxyOnSmsChangeListener;
    private MyHandler mMyHandler;


    public void register(Context context) {
        if (context == null) {
            return;
        }

        try {
            if (mMyHandler == null) {
                // The handler weakly holds the OnSmsChangeListener field, which this instance
                // holds strongly, so the reference stays alive as long as this object does; the
                // handler is reused across register calls until unregister nulls it.
                mMyHandler = new MyHandler(OnSmsChangeListener);
            }
            // Each call builds a fresh observer with no addresses, so startListen has to be called
            // again after re-registering.
            mSmsObserver = new SmsObserver(context, mMyHandler);
            context.getContentResolver().registerContentObserver(SMS_INBOX, true, mSmsObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void unregister(Context context) {
        if (context != null) {

            if (mSmsObserver != null) {
                try {
                    context.getContentResolver().unregisterContentObserver(mSmsObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mMyHandler != null) {
                // Clearing the weak reference makes handleMessage drop any message still queued
                // after this point.
                mMyHandler.release();
                mMyHandler = null;
            }

            mProxyOnSmsChangeListener = null;
        }
    }

    /***
     * 启动监听
     **/
    public void startListen(List<String> addressList, OnSmsChangeListener onSmsChangeListener) {

        // A null or empty list returns early and keeps the previous addresses and listener.
        if (addressList == null || addressList.isEmpty()) {
            return;
        }

        // Before register there is no observer, so the call is ignored and the listener is not
        // stored.
        if (mSmsObserver != null) {
            mProxyOnSmsChangeListener = onSmsChangeListener;
            mSmsObserver.setAddress(addressList);
        }
    }

    private static class SmsObserver extends ContentObserver {
        private Handler handler;
        private Context context;
        private List<String> listenAddresses;

        public SmsObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
            this.handler = handler;
        }

        public void setAddress(List<String> addressList) {
            if (addressList == null) {
                listenAddresses = new ArrayList<String>();
            } else {
                // Copies the list so later changes by the caller do not alter matching.
                listenAddresses = new ArrayList<String>(addressList);
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // With no addresses set, no query is made on change.
            if (listenAddresses != null && !listenAddresses.isEmpty()) {
                String[] addressBody = this.getSmsFromPhone(context);
                // Index 0 stays null when the query found no row or threw.
                if (addressBody[0] != null) {
                    // Matching is exact string equality, so "+8610086" and "10086" do not match
                    // each other.
                    if (listenAddresses.contains(addressBody[0])) {
                        Message message = new Message();
                        message.what = MESSAGE_WHAT_SMSBODY;
                        message.obj = addressBody[1];
                        // The observer was built with the same handler, so delivery runs on that
                        // handler's looper thread.
                        this.handler.sendMessage(message);
                    }
                }
            }
        }

        private String[] getSmsFromPhone(Context context) {
            String[] cursorInString = new String[2];

            Cursor cursor = null;
            try {
                // Only rows newer than one minute are read, newest first. For example, at
                // 1,000,000 ms the condition is date > 940,000, and only the first row is used.
                cursor = context.getContentResolver().query(SMS_INBOX,
                        new String[]{
                                "address",
                                "body"
                        }
                        , " date >  " + (System.currentTimeMillis() - 60 * 1000), null, "date desc");
                if (cursor != null && cursor.moveToNext()) {
                    cursorInString[0] = cursor.getString(cursor.getColumnIndex("address"));
                    cursorInString[1] = cursor.getString(cursor.getColumnIndex("body"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return cursorInString;
        }
    }

    private static class MyHandler extends Handler {

        private WeakReference<OnSmsChangeListener> onSmsChangeListenerWeakReference;

        public MyHandler(OnSmsChangeListener onSmsChangeListener) {
            onSmsChangeListenerWeakReference = new WeakReference<OnSmsChangeListener>(onSmsChangeListener);
        }

        public void release() {
            if (onSmsChangeListenerWeakReference != null) {
                onSmsChangeListenerWeakReference.clear();
                onSmsChangeListenerWeakReference = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MESSAGE_WHAT_SMSBODY) {
                    String body = (String) msg.obj;
                    // The listener may have been released by unregister, so a null result simply
                    // skips delivery.
                    if (onSmsChangeListenerWeakReference != null && onSmsChangeListenerWeakReference.get() != null) {
                        onSmsChangeListenerWeakReference.get().onSmsBody(body);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Field whose name matches the interface; it forwards to whatever proxy is set at delivery
     * time, so startListen can swap listeners without rebuilding the handler.
     */
    private OnSmsChangeListener OnSmsChangeListener = new OnSmsChangeListener() {
        @Override
        public void onSmsBody(String body) {
            if (mProxyOnSmsChangeListener != null) {
                mProxyOnSmsChangeListener.onSmsBody(body);
            }
        }
    };

    public interface OnSmsChangeListener {
        void onSmsBody(String body);
    }
}
