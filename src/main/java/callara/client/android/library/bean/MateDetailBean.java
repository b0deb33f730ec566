/*
 * Carries one mating post and exposes it through the Poster interface, mapping content, creation
 * time and id directly and deriving the image getters from imageUrls.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * 配对信息
 */
public class MateDetailBean implements Poster {
    public long id;
    public UserBean user;
    public PetBean pet;
    public String content;
    public String address;
    public List<String> imageUrls;
    /**
     * 1, 2, 3: see MatePetInfoView
     */
    public int status;
    public long createTime;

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

    @Override
    public String getImageUrl() {
        // The first image serves as the single image; null when the list is null or empty.
        return imageUrls != null && !imageUrls.isEmpty() ? imageUrls.get(0) : null;
    }

    @Override
    public int getImageCount() {
        // A null list counts as zero images, and three urls give 3.
        return imageUrls != null ? imageUrls.size() : 0;
    }
}
