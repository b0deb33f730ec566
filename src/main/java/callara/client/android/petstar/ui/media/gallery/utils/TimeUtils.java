/*
 * Turns a file's date into a yyyy-MM-dd string. A positive taken time is used when given;
 * otherwise the file's last-modified time is used. A missing file gives a fixed "1970-01-01".
 */
package callara.client.android.petstar.ui.media.gallery.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片时间工具类
 */
public class TimeUtils {

    /**
     * 时间格式化
     * @param time  需要格式化的时间
     * @param formatStr 需要格式化的格式字符串
     * @return  返回的日期
     */
    public static String timeFormat(long time,String formatStr){
        // A new formatter is built on each call with the China locale and the device's default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.CHINA);
        return format.format(new Date(time));
    }

    /**
     * 根据最后修改的时间日期格式化图片日期
     * @param lastModified  文件最后修改的时间
     * @return  返回格式化后的日期
     */
    public static String formatPhotoDate(long lastModified){
        return timeFormat(lastModified, "yyyy-MM-dd");
    }

    /**
     * 根据文件路径获取图片日期
     * @param path  文件路径
     * @return  返回文件最后修改的日期
     */
    public static String formatPhotoDate(String path){
        File file = new File(path);
        if (file.exists()) {
            return formatPhotoDate(file.lastModified());
        }
        return "1970-01-01";
    }

    public static String formatPhotoDate(String path, long dateTaken) {
    	// A taken time of zero or less falls back to the file's last-modified time. Even with a
    	// valid taken time, the file must exist or the fixed fallback date is returned.
    	if(dateTaken <= 0) {
    		return formatPhotoDate(path);
    	}
    	File file = new File(path);
    	if(file.exists()){
    		return formatPhotoDate(dateTaken);
        }
        return "1970-01-01";
    }
}
