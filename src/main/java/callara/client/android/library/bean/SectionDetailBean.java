package callara.client.android.library.bean;

import java.util.List;

/**
 * A section with its parts and ads.
 */
public class SectionDetailBean {

    public String title;
    public String summary;
    public String coverImage;
    public List<SectionModBean> mods;
    public List<AdBean> ads;
}
