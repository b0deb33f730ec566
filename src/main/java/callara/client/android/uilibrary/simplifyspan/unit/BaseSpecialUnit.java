package callara.client.android.uilibrary.simplifyspan.unit;

/**
 * A piece of special text: its text and where in the whole text it applies.
 */
public abstract class BaseSpecialUnit {

    /**
     * With a template text, mark only the first, only the last, or every occurrence.
     */
    public static final int CONVERT_MODE_FIRST = 1;
    public static final int CONVERT_MODE_LAST = 2;
    public static final int CONVERT_MODE_ALL = 3;

    protected final String text;
    protected int convertMode = CONVERT_MODE_FIRST;
    protected int gravity = SpecialImageUnit.GRAVITY_BOTTOM;

    protected BaseSpecialUnit(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public int getConvertMode() {
        return convertMode;
    }
}
