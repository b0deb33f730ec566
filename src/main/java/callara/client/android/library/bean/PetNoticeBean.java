/*
 * Describes one pet care reminder: its pet, type, last and next dates, icon, and whether it is
 * switched on. The display name is the stored name when there is one; otherwise it is a string
 * resource looked up by type in sNoticeDesArray. getNextTime drops the time of day from nextTime,
 * so callers get the start of that date.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import dravidor.client.android.controller.R;

public class PetNoticeBean implements Serializable {
    private static final long serialVersionUID = 31893831745377259L;

    public static final int NOTICE_TYPE_IMMUNE = 1;//预防免疫;
    public static final int NOTICE_TYPE_ANTI_WORMS = 2;//驱虫注射
    public static final int NOTICE_TYPE_ANTI_WORMS_OUTSIDE = 3;//驱内外虫
    public static final int NOTICE_TYPE_BATH = 4;//洗澡
    public static final int NOTICE_TYPE_PHYSICAL_EXAMINATION = 5;//体检
    public static final int NOTICE_TYPE_ANUS_PUSH = 6;//肛门腺挤压
    public static final int NOTICE_TYPE_TRIM_NAILS = 7;//剪指甲
    public static final int NOTICE_TYPE_SHEARING = 8;//剪毛
    public static final int NOTICE_TYPE_BRUSHING_TEETH = 9;//刷牙
    public static final int NOTICE_TYPE_EAR_CLEANING = 10;//清洁耳朵
    public static final int NOTICE_TYPE_EYE_CLEANING = 11;//清洁眼部

    public long petId;
    public int type;
    public long nextTime;
    public long lastTime;
    public String icon;
    public boolean isOpen;

    private String name;

    /**
     * Indexed directly by type. Slot 0 is a placeholder, so NOTICE_TYPE_IMMUNE (1) maps to index 1
     * and NOTICE_TYPE_EYE_CLEANING (11) to the last index. A new type needs an entry appended in
     * the same order.
     */
    private static int[] sNoticeDesArray = new int[]{
            0,
            R.string.vaccinated,
            R.string.pet_text_1386,
            R.string.pet_text_2219,
            R.string.pet_text_2225,
            R.string.pet_text_2226,
            R.string.pet_text_2227,
            R.string.pet_text_2228,
            R.string.pet_text_2229,
            R.string.pet_text_2230,
            R.string.pet_text_2231,
            R.string.pet_text_2232,
    };

    public String getName() {
        if(!TextUtils.isEmpty(name)){
            return name;
        }
        // The array has 12 slots, so only types 1 to 11 get a name; any other type gets an empty
        // string.
        if (type > 0 && type < sNoticeDesArray.length) {
            return PetStringUtil.getString(sNoticeDesArray[type]);
        }
        return "";
    }

    public void setNextTime(long time) {
        nextTime = time;
    }

    /**
     * Formats nextTime with TimeUtils.timeFormat3 and parses the result back as yyyy-MM-dd in the
     * default time zone, which gives midnight of that day. parse reads the date from the start of
     * the text and ignores anything after it. If parsing fails, the raw nextTime is returned.
     */
    public long getNextTime() {
        try {
            // 截去时分秒，只保留日期
            String timeString = TimeUtils.timeFormat3(nextTime);
            return new SimpleDateFormat("yyyy-MM-dd").parse(timeString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return nextTime;
    }
}
