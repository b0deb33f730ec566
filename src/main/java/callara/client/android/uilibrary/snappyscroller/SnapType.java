package callara.client.android.uilibrary.snappyscroller;

/**
 * Where a smooth scroll leaves its target item: at the start, the end, the center, or just
 * visible.
 */
public enum SnapType {
    START, END, CENTER, VISIBLE
}
