package callara.client.android.library.entity;

/**
 * A photo filter; ids start at 1 and match FilterUtils.getFilterById.
 */
public class Filter {
    public int filterId;
    public String name;
    /**
     * Asset path of the preview icon.
     */
    public String icon;
}
