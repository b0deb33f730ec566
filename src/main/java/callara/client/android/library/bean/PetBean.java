/*
 * Describes one pet profile for Gson. Every field carries @Expose, so a Gson that honors that
 * annotation includes all of them. The icon helpers build sized image URLs through ImageDisplayer
 * and fall back to Uri.EMPTY when parsing gives null, so they never return null. getBehindTime
 * counts the days since the pet came home, and stops counting at dieTime once that is set.
 */
package callara.client.android.library.bean;

import android.net.Uri;

import com.google.gson.annotations.Expose;

import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;

public class PetBean implements Serializable {
    private static final long serialVersionUID = -9020718794177486099L;
    @Expose
    public long id;
    @Expose
    public String userName;
    @Expose
    public String name;
    @Expose
    public String icon;
    @Expose
    public PetBreedBean breed;
    @Expose
    public int gender;
    @Expose
    public int sterilization;//0-未绝育  2-已绝育
    @Expose
    public long birthday;
    @Expose
    public long createTime;
    @Expose
    public int weight;
    @Expose
    public long uid;
    @Expose
    public long goHomeTime;//回家时间戳（毫秒）
    @Expose
    public long dieTime;// 异常时间，没有设置为0
    @Expose
    public DeviceInfoBean deviceInfo;

    public boolean isBoy(){
        // Only gender 1 counts as male.
        return gender == 1;
    }

    public boolean isSterilization(){
        // 2 means sterilized and 0 means not. Any other value makes both checks false.
        return sterilization == 2;
    }

    public boolean isNoSterilization(){
        return sterilization == 0;
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    public Uri getSmallIconUri(){
        // Small 60-size variant. getBigIconUri and getWebIconUri follow the same pattern with
        // other sizes.
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(icon));
        if(null == uri){
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public Uri getBigIconUri(){
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(icon));
        if(null == uri){
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public Uri getWebIconUri(){
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS150PicUrl(icon));
        if(null == uri){
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon(){
        return icon;
    }

    /**
     * endTime is 0 only when both dieTime and goHomeTime are 0, and in that case -1 is returned.
     * Otherwise the result counts days from goHomeTime to now, or to dieTime when dieTime is set.
     */
    public long getBehindTime() {
        long endTime = (dieTime == 0 ? goHomeTime : dieTime);
        long startTime = goHomeTime;
        long currentTime = (dieTime == 0 ? System.currentTimeMillis() : dieTime);
        if (endTime == 0) {
            return -1;
        }
        return TimeUtils.getIntervalDay(startTime, currentTime);
    }
}
