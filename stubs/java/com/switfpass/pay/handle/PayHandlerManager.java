// Stand-in for the switfpass pay SDK (not served by any registry): keeps the handler registered for
// each pay channel.
package com.switfpass.pay.handle;

import android.util.SparseArray;

import com.switfpass.pay.lib.PayHandler;

public class PayHandlerManager {
    private static final SparseArray<PayHandler> sHandlers = new SparseArray<>();

    private PayHandlerManager() {
    }

    public static void registerHandler(int channel, PayHandler handler) {
        sHandlers.put(channel, handler);
    }
}
