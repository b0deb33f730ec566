/*
 * Holds one ratio and a datum mode, set through a layout's setRatio, and in measure rewrites the
 * incoming specs so the datum side keeps its offered size and the other side follows the ratio.
 * Each ratio layout owns one delegate and calls measure from its onMeasure.
 */
package callara.client.android.uilibrary.ratioview;

import android.view.View;

/**
 * Turns a layout's measure specs into exact specs that keep a width:height ratio.
 */
class RatioMeasureDelegate {

    private RatioDatumMode mDatumMode = RatioDatumMode.DATUM_AUTO;
    private float mWidthRatio;
    private float mHeightRatio;

    void setRatio(RatioDatumMode mode, float widthRatio, float heightRatio) {
        mDatumMode = mode;
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
    }

    /**
     * Returns {widthMeasureSpec, heightMeasureSpec}; unchanged while no ratio is set.
     */
    int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both ratio parts start at 0, so specs pass through unchanged until setRatio gives two
        // positive values.
        if (mWidthRatio <= 0 || mHeightRatio <= 0) {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        RatioDatumMode mode = mDatumMode;
        if (mode == RatioDatumMode.DATUM_AUTO) {
            // AUTO keeps the width when the width is EXACTLY or the height is not; only an exact
            // height with a non-exact width keeps the height.
            mode = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY
                    || View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY
                    ? RatioDatumMode.DATUM_WIDTH : RatioDatumMode.DATUM_HEIGHT;
        }
        if (mode == RatioDatumMode.DATUM_WIDTH) {
            // getSize is used as is, so under AT_MOST the bound itself becomes the width.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For a 4:3 ratio a width of 300 gives 300 * 3 / 4 = 225; the cast truncates, so 301
            // gives 225.75, then 225.
            int height = (int) (width * mHeightRatio / mWidthRatio);
            return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
        }
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Height is the datum here; for 4:3 a height of 300 gives a width of 400.
        int width = (int) (height * mWidthRatio / mHeightRatio);
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}
