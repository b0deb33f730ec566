package callara.client.android.petstar.ui.media.video.preview.model;

import callara.client.android.library.utils.LanguageUtil;

/**
 * A video filter of the filters list: its id (index in VideoFilterUtils.FILTER_ARRAY), its names
 * in the three languages and the asset path of its preview icon.
 */
public class FilterModel {

    public int id;

    public String name;

    public String nameUS;

    public String nameTW;

    /**
     * Asset path of the preview icon, e.g. "video/xxx.png".
     */
    public String icon;

    public String getIcon() {
        return "asset:///" + icon;
    }

    public String getNameByLanguage() {
        String currentLanguage = LanguageUtil.getCurrentLanguage();
        if ("en".equals(currentLanguage)) {
            return nameUS;
        } else if ("zh-tw".equals(currentLanguage)) {
            return nameTW;
        }
        return name;
    }
}
