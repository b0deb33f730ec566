package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A tally entry, or (type 1) a day summary row made by the list.
 */
public class TallyBean extends BaseDateBean implements Serializable {

    public long tallybookId;
    public long createTime;
    /**
     * Amount in cents.
     */
    public long money;
    public String name;
    public String icon;
    /**
     * Photo of the entry.
     */
    public String url;
    /**
     * Note of the entry.
     */
    public String content;
    public long dayTotal;
    public long yearTotal;
    /**
     * 1: day summary row
     */
    public int type;
    /**
     * Position a summary row is inserted at.
     */
    public int index;
    public boolean isDisplayYear;

    public boolean isTotal() {
        return type == 1;
    }

    public boolean hasNote() {
        return !TextUtils.isEmpty(content);
    }

    @Override
    public long getDate() {
        return createTime;
    }

    @Override
    public boolean isDisplayYear() {
        return isDisplayYear;
    }
}
