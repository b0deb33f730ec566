package callara.client.android.yearclass;

import android.content.Context;

/**
 * Hands on to Facebook's Year Class library (com.facebook.device.yearclass): the year in which
 * the device would have been a high-end phone, judged from its CPU and memory.
 */
public class YearClass {

    public static int get(Context context) {
        return com.facebook.device.yearclass.YearClass.get(context);
    }
}
