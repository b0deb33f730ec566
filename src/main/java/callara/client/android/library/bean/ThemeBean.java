/*
 * Describes one downloadable theme with its pricing, activity window, download state and version
 * fields. getDisplayCount picks which count to show from the activity type.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class ThemeBean implements Serializable {

    private static final long serialVersionUID = -1240037385599712952L;

    // 消费类型 1/免费,2/矿币兑换免费,3/r币购买
    public static final int CONSUME_TYPE_FREE = 1;

    //活动类型 1/折扣,2/限免
    public static final int ACTIVITY_TYPE_DISCOUNT = 1;
    public static final int ACTIVITY_TYPE_FREE = 2;

    //消费状态 0/免费,1/购买
    public static final int STATUS_BUY = 1;

    //下载状态 0/立即下载,1/下载中...,2/立即更新,3/立即启用
    public static final int DOWNLOAD_STATUS_NONE = 0;
    public static final int DOWNLOAD_STATUS_RUNNING = 1;
    public static final int DOWNLOAD_STATUS_COMPLETE = 3;

    public long themeId;
    public String themeName;
    public String coverImage;

    public int consumeType;
    public int consumeCount;
    public int activityType;
    public int discountCount;

    public String downloadUrl;
    public long size;

    public long beginTime;
    public long endTime;

    public List<String> imageUrls;
    public int status;

    public int downloadStatus;
    public int downloadProgress;
    //热门，最新及默认
    public int isHot;
    public int isNew;
    public int isDefault;

    // 版本控制
    public String packageName;
    public int lessVersion;

    /**
     * Free-activity themes show 0, discounted ones show discountCount, and all others fall back to
     * consumeCount. For example, activityType 1 with discountCount 50 and consumeCount 100 gives
     * 50, while activityType 0 with the same counts gives 100.
     */
    public int getDisplayCount() {
        if (activityType == ACTIVITY_TYPE_FREE) {
            return 0;
        } else if (activityType == ACTIVITY_TYPE_DISCOUNT) {
            return discountCount;
        } else {
            return consumeCount;
        }
    }
}
