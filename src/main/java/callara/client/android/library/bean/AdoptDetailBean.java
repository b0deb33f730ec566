/*
 * Holds one adoption post, filled through its public fields, and serves it as a Poster. It turns
 * the numeric health codes into display strings and the image list into sized image URLs. Only the
 * first entry of imageUrls is ever shown, while getImageCount reports the full size. hasImage
 * guards each access, so a null or empty list yields "", null or 0 depending on the getter.
 */
package callara.client.android.library.bean;

import android.content.Context;
import android.net.Uri;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.List;

import dravidor.client.android.controller.R;

public class AdoptDetailBean implements Serializable, Poster {
    private static final long serialVersionUID = -5418789896435169803L;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 3;

    public long id;
    public int type;//1图片，3视频;
    public UserBean user;
    public PetBreedBean breed;
    public PetBean pet;
    public int gender;
    public int age;
    public int sterilization;
    public int status;
    public String address;
    public String content;
    public String introduce;
    public List<String> imageUrls;
    public String attachment;
    public long createTime;
    public int source;
    public int immunity;
    public int inDisinfestation;
    public String breedName;
    public String breedIcon;

    /**
     * The video address is the attachment field itself; type is not checked.
     */
    public String getVideoUrl() {
        return attachment;
    }

    /**
     * Codes 1 to 3 map to fixed string resources; 0 or any other value gives an empty string.
     * getImmunity and getInDisinfestation follow the same scheme.
     */
    public String getSterilization() {
        if (sterilization == 1) {
            return PetStringUtil.getString(R.string.pet_text_618);
        } else if (sterilization == 2) {
            return PetStringUtil.getString(R.string.pet_text_1399);
        } else if (sterilization == 3) {
            return PetStringUtil.getString(R.string.pet_text_2210);
        } else {
            return "";
        }
    }

    public String getImmunity() {
        if (immunity == 1) {
            return PetStringUtil.getString(R.string.pet_text_2211);
        } else if (immunity == 2) {
            return PetStringUtil.getString(R.string.pet_text_2212);
        } else if (immunity == 3) {
            return PetStringUtil.getString(R.string.pet_text_2213);
        } else {
            return "";
        }
    }

    public String getInDisinfestation() {
        if (inDisinfestation == 1) {
            return PetStringUtil.getString(R.string.pet_text_2214);
        } else if (inDisinfestation == 2) {
            return PetStringUtil.getString(R.string.pet_text_2215);
        } else if (inDisinfestation == 3) {
            return PetStringUtil.getString(R.string.pet_text_2216);
        } else {
            return "";
        }
    }

    /**
     * With no images, an empty string is still passed to the 160 size URL helper, and the result
     * is parsed into a Uri.
     */
    public Uri getDisplayImageUri() {
        String displayImageUrl = ImageDisplayer.getWebP160PicUrl(hasImage() ? imageUrls.get(0) : "");
        return UriUtils.parseUri(displayImageUrl);
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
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

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }

    /**
     * Returns null when there are no images, whereas getSmallImageUrl and getBigImageUrl return
     * "".
     */
    @Override
    public String getImageUrl() {
        return hasImage() ? imageUrls.get(0) : null;
    }

    @Override
    public int getImageCount() {
        return hasImage() ? imageUrls.size() : 0;
    }

    /**
     * Picks the size by screen width in pixels: 1080 is at least 960 and gets the full WebP URL,
     * 800 gets the 640 variant, and 480 falls below 720 and gets the 480 variant.
     */
    public String getBigImageUrl(Context context) {
        if (hasImage()) {
            return context.getResources().getDisplayMetrics().widthPixels >= 960 ? ImageDisplayer.getWebPPicUrl(imageUrls.get(0)) : context.getResources().getDisplayMetrics().widthPixels >= 720 ? ImageDisplayer.getWebPWh640PicUrl(imageUrls.get(0)) : ImageDisplayer.getWebP480PicUrl(imageUrls.get(0));
        } else {
            return "";
        }
    }

    public String getSmallImageUrl() {
        if (hasImage()) {
            return ImageDisplayer.getWebPWh160PicUrl(imageUrls.get(0));
        } else {
            return "";
        }
    }

}
