/*
 * Describes a gift and works out how many can still be sent today and which price to show. A
 * sendDailyCount of zero or less means there is no daily limit; otherwise the remaining allowance
 * is the limit minus hadSendCount.
 */
package callara.client.android.library.bean;

/**
 * 礼物
 */
public class GiftBean {

    /**
     * 1: 新礼;    2：热门
     */
    public int flag;
    /**
     * 礼物ID
     */
    public long giftId;
    /**
     * 礼物名称
     */
    public String giftName;
    /**
     * 价格
     */
    public int consumeCount;
    /**
     * 折扣价
     */
    public int discountCount;
    /**
     * 魅力值
     */
    public int charmValue;
    /**
     * 礼物图标
     */
    public String icon;
    /**
     * 礼物数量
     */
    public int giftCount;
    /**
     * 折扣开始时间
     */
    public long beginTime;
    /**
     * 折扣结束时间
     */
    public long endTime;
    /**
     * 1:折扣礼物
     */
    public int activityType;
    /**
     * 消费类型
     */
    public int consumeType;
    /**
     * 每天已赠送数
     */
    public int hadSendCount;

    /**
     * 每天可赠送数量
     */
    public int sendDailyCount;

    /**
     * 是否不限制发送数目
     * @return
     */
    public boolean isUnLimitSend() {
        return sendDailyCount <= 0;
    }

    /**
     * Goes negative if hadSendCount exceeds the limit; canSend treats that as not sendable.
     */
    public int getSendCount() {
        return sendDailyCount - hadSendCount;
    }

    /**
     * Capped at 99. A limit of 10 with 3 sent gives 7, a limit of 200 with 50 sent gives 99, and
     * no limit also gives 99.
     */
    public int getOnceSendCount() {
        if (isUnLimitSend())
            return 99;

        return  Math.min(sendDailyCount - hadSendCount, 99);
    }

    public boolean canSend() {
        return isUnLimitSend() || getSendCount() > 0;
    }

    public boolean isHot() {
        return flag == 2;
    }

    public boolean isNew() {
        return flag == 1;
    }
    /**
     * 是否是打折礼物
     * @return
     */
    public boolean isDisCountGift() {
        return activityType == 1;
    }

    /**
     * 是否还在有效时间内
     * @return
     */
    public boolean isInActive() {
        // True while the discount end time is still in the future, compared with the device clock
        // in milliseconds.
        return endTime > System.currentTimeMillis();
    }

    /**
     * 活动是否已经开始
     * @return
     */
    public boolean isActiveStart() {
        return System.currentTimeMillis() > beginTime;
    }

    /**
     * 获取显示价格
     * @return
     */
    public int getDisplayCount() {
        // Discount gifts show discountCount no matter what beginTime or endTime hold; getRealCount
        // returns the full price.
        return isDisCountGift() ? discountCount : consumeCount;
    }

    /**
     * 获取真实价格
     * @return
     */
    public int getRealCount() {
        return consumeCount;
    }

}
