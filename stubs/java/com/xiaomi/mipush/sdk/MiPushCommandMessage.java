// Stand-in for Xiaomi push (not served by any registry): the answer to a push command.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    private final String mCommand;
    private final long mResultCode;

    public MiPushCommandMessage(String command, long resultCode) {
        mCommand = command;
        mResultCode = resultCode;
    }

    public String getCommand() {
        return mCommand;
    }

    public long getResultCode() {
        return mResultCode;
    }
}
