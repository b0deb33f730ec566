/*
 * Adapts a circle-join entry to the Poster interface so it can be shown like a post. The icon is
 * its only image, and content, creation time and id pass through unchanged.
 */
package callara.client.android.library.bean;

public class MomentJoinBean implements Poster {
    public String content;
    public long createTime;
    public long id;
    public String icon;

    @Override
    public int getImageCount() {
        // Always reports one image, the icon, even when icon is null.
        return 1;
    }

    @Override
    public String getImageUrl() {
        return icon;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getId() {
        return id;
    }
}
