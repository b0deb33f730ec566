package callara.client.android.uilibrary.ratioview;

/**
 * Which measured side a ratio layout keeps; the other side follows from the ratio.
 */
public enum RatioDatumMode {
    DATUM_AUTO, DATUM_WIDTH, DATUM_HEIGHT
}
