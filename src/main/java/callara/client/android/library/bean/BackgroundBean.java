/*
 * Describes a background choice, using negative ids as markers: -1 for the default background and
 * -2 for a user photo. The factories build each kind.
 */
package callara.client.android.library.bean;

import android.net.Uri;

public class BackgroundBean {
    public long id;
    public String name;
    public String icon;
    public String bigImage;

    public boolean isDefault() {
        return id == -1L;
    }

    public boolean isPhoto() {
        return id == -2L;
    }

    public static BackgroundBean makeDefault() {
        BackgroundBean backgroundBean = new BackgroundBean();
        backgroundBean.id = -1L;
        return backgroundBean;
    }

    /**
     * The given URL goes into icon, not bigImage.
     */
    public static BackgroundBean makeDefault(String bgBigImageUrl) {
        BackgroundBean backgroundBean = new BackgroundBean();
        backgroundBean.id = -1L;
        backgroundBean.icon = bgBigImageUrl;
        return backgroundBean;
    }

    /**
     * The photo Uri is stored as text in bigImage; a null uri throws NullPointerException.
     */
    public static BackgroundBean makePhoto(Uri uri) {
        BackgroundBean backgroundBean = new BackgroundBean();
        backgroundBean.id = -2L;
        backgroundBean.bigImage = uri.toString();
        return backgroundBean;
    }
}
