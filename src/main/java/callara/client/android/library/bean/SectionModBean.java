package callara.client.android.library.bean;

import java.util.List;

/**
 * A part of a section with its posts.
 */
public class SectionModBean {

    public String modName;
    public List<DynamicBean> dynamics;
}
