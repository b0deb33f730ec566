package callara.client.android.petstar.ui.autoplay;

/**
 * A list item that plays by itself while it is the most visible one (see EpoxyAutoPlayCalculator).
 */
public interface AutoPlayListItem {
    /**
     * How much of the item is on screen, 0..100.
     */
    int getVisibilityPercents();

    boolean isActive();

    void setActive();

    void deactivate();
}
