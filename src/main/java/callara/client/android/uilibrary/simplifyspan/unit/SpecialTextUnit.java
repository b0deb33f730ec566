/*
 * Carries the styling SimplifySpanBuild applies to a piece of text: color, size, bold, an optional
 * click, and the convert mode used with a template. Setters return this so a unit can be set up in
 * one chain.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

/**
 * Text with its own color, size, boldness and, optionally, a click.
 */
public class SpecialTextUnit extends BaseSpecialUnit {

    /**
     * 0 means no color span; when it is not 0, the click span also draws its text in this color.
     */
    private int textColor;
    /**
     * 0 or less adds no size span; the builder truncates the value to an int.
     */
    private float textSize;
    private boolean isTextBold;
    private SpecialClickableUnit clickableUnit;

    public SpecialTextUnit(String text) {
        super(text);
    }

    public SpecialTextUnit(String text, int textColor) {
        super(text);
        this.textColor = textColor;
    }

    public SpecialTextUnit(String text, int textColor, float textSize) {
        // Chains to the two-argument constructor, so this unit has both a color and a size.
        this(text, textColor);
        this.textSize = textSize;
    }

    public SpecialTextUnit setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Size in sp; 0 keeps the view's size.
     */
    public SpecialTextUnit setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public SpecialTextUnit useTextBold() {
        isTextBold = true;
        return this;
    }

    public SpecialTextUnit setClickableUnit(SpecialClickableUnit clickableUnit) {
        this.clickableUnit = clickableUnit;
        return this;
    }

    public SpecialTextUnit setConvertMode(int convertMode) {
        // The builder treats any value other than LAST and ALL as FIRST.
        this.convertMode = convertMode;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isTextBold() {
        return isTextBold;
    }

    public SpecialClickableUnit getClickableUnit() {
        return clickableUnit;
    }
}
