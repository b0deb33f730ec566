package callara.client.android.library.bean;

import callara.client.android.support.PinyinUtils;

import java.util.Locale;

/**
 * 疾病百科
 */
public class DiseaseBean implements PinyinUtils.IPinyinSort {
    public String name;
    public String introduceUrl;

    /**
     * The upper-case pinyin initial of the name, "#" if it has none.
     */
    @Override
    public String getLetter() {
        return PinyinUtils.getPinyin(name == null ? "" : name).toUpperCase(Locale.US);
    }
}
