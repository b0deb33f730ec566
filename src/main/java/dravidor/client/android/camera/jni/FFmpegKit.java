/*
 * Bridge to a native library loaded on first use of the class; runFFmpegCommand splits a command
 * line on whitespace, passes the tokens to the native run and treats zero as success.
 */
package dravidor.client.android.camera.jni;

import callara.client.android.utils.LogUtils;

public class FFmpegKit {

    static {
        System.loadLibrary("ycffmpeg");
    }

    public static native int getVideoInfo(String path, int[] out_int);

    public static native int run(String[] commands);

    public static boolean runFFmpegCommand(String commandline) {
        String[] command = commandline.split("\\s+");
        LogUtils.d("demo", commandline + "   --->  ");
        boolean isSuccess = FFmpegKit.run(command) == 0;
        LogUtils.d("demo", isSuccess + "   --->  " + commandline);
        return isSuccess;
    }
}
