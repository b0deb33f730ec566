/*
 * Adapts one pet diary record to the Poster interface, with type driving its behavior. Event and
 * system records use icon as their image and the others use url. Image, video and walk records
 * report targetId as their id, and the rest report recordId. The ShareBean constructor builds a
 * record from a shared item and stamps recordId with the current time.
 */
package callara.client.android.library.bean;

public class PetRecordBean implements Poster{

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_EVENT = 4;
    public static final int TYPE_SYSTEM = 5;
    public static final int TYPE_WALK_PET = 6;

    public long recordId;
    public int type; //1为文字，2为图片，3为视频，4为事件，5为系统消息，6为遛宠
    public long targetId;
    public String icon;
    public String url;//图片,视频url
    public String content; //事件文字简介
    public long createTime; // 日记创建时间

    public PetRecordBean() {

    }

    /**
     * Only image and video shares get a type. Any other share leaves type at 0, which matches no
     * constant, so that record uses url and recordId.
     */
    public PetRecordBean(ShareBean shareBean) {
        this.recordId = System.currentTimeMillis();
        if (shareBean.isImage()) {
            this.type = PetRecordBean.TYPE_IMAGE;
        } else if (shareBean.isVideo()) {
            this.type = PetRecordBean.TYPE_VIDEO;
        }
        this.content = shareBean.content;
        this.createTime = shareBean.createTime;
        this.url = shareBean.getImageUrl();
        this.targetId = shareBean.id;
    }

    public int getPosterType() {
        return type;
    }

    public  boolean isSmallImageText() {
        return TYPE_EVENT == getPosterType()
                || TYPE_SYSTEM == getPosterType();
    }

    public boolean hasImage() {
        return getPosterType() == TYPE_IMAGE || getPosterType() == TYPE_VIDEO
                || getPosterType() == TYPE_WALK_PET;
    }

    @Override
    public int getImageCount() {
        // Always one image, whatever the type, including text records.
        return 1;
    }

    @Override
    public String getImageUrl() {
        return isSmallImageText() ? icon : url;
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
        // Uses the same three types as hasImage to choose targetId over recordId.
        return (getPosterType() == TYPE_IMAGE || getPosterType() == TYPE_VIDEO
        || getPosterType() == TYPE_WALK_PET) ? targetId : recordId;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }
}
