/*
 * Turns the year from YearClass.get into a level from 1 to 3 and caches it in a static field,
 * where -1 means not yet computed. Unless one of the four DeviceUtils brand checks matches, a year
 * below 2013 is lowered by one first. So 2012 becomes 2011 and yields 1 for other brands, while a
 * matched brand at 2012 yields 2, and 2013 or later yields 3.
 */
package callara.client.android.support;

import android.content.Context;

import callara.client.android.utils.DeviceUtils;
import callara.client.android.yearclass.YearClass;

public class DeviceYearUtils {
    private static int sDeviceLevel = -1;

    public static int getDeviceLevel(Context context) {
        if (sDeviceLevel > 0 && sDeviceLevel < 4) {
            return sDeviceLevel;
        }
        int level = YearClass.get(context);
        if (!DeviceUtils.isSamsungBrand() && !DeviceUtils.isLGBrand() && !DeviceUtils.isHTCBrand() && !DeviceUtils.isMotoBrand()) {
            if (level < 2013) {
                level--;
            }
        }
        if (level >= 2013) {
            sDeviceLevel = 3;
            return 3;
        } else if (level == 2012) {
            sDeviceLevel = 2;
            return 2;
        }
        sDeviceLevel = 1;
        return 1;
    }
}
