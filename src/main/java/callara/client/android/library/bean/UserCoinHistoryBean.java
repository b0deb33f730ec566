package callara.client.android.library.bean;

public class UserCoinHistoryBean extends BaseDateBean {

    //{
    //    "backgroundType":0,	//0 无背景图 1 分享（某个任务做了多遍，用于折叠显示最新的一条） 2 金币订单 3 金币提现 4 兑换
    //    "taskType":0,		//货币类型 0 宠币  1 宠物币
    //    "taskName":"",		//任务名称
    //    "currencyType":0,	//0 币  1 钱
    //    "coinCount":0,		//货币数量，如“50”就是宠币50元
    //    "timelineTpye":0,	//静态时间类型 0 不显示 1 今天 2 昨天
    //    "date":0,			//变动时间戳
    //    "icon":""			//图标
    //}

    public int backgroundType;

    /**
     * Stored as long, although the sample above shows a small code.
     */
    public long taskType;

    public String taskName;

    public int currencyType;

    public int coinCount;

    public int timelineTpye;

    public long date;

    public String icon;

    /**
     * These two flags are not among the JSON fields listed above.
     */
    public boolean isDivider;
    public boolean isHaveLine;

    @Override
    public long getDate() {
        return date;
    }

    @Override
    public boolean isDisplayYear() {
        // Entries in this history never show the year.
        return false;
    }
}
