package callara.client.android.uilibrary.itemdecoration;

import callara.client.android.itemdecoration.SampleDecoration;
import dravidor.client.android.library.uilibrary.R;

/**
 * List spacing decoration with the shorthands the screens use: a one-pixel divider line, or a
 * painted gap of a given size and color.
 */
public class YCDecoration extends SampleDecoration {

    public YCDecoration(int space) {
        super(space);
    }

    public YCDecoration(int vSpace, int hSpace) {
        super(vSpace, hSpace);
    }

    public YCDecoration(int vSpace, int hSpace, boolean indulge, boolean isNeedFirstLine) {
        super(vSpace, hSpace, indulge, isNeedFirstLine);
    }

    public YCDecoration(int vSpace, int hSpace, int colorResId) {
        super(vSpace, hSpace, colorResId);
    }

    /**
     * A one-pixel line in the divider color under each item.
     */
    public static YCDecoration divider() {
        return withSpaceAndColor(1, R.color.uilibrary_divider);
    }

    /**
     * A gap of space pixels under and between items, painted with the color resource.
     */
    public static YCDecoration withSpaceAndColor(int space, int colorResId) {
        return new YCDecoration(space, space, colorResId);
    }
}
