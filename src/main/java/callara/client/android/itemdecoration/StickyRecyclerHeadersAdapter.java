package callara.client.android.itemdecoration;

/**
 * An adapter whose items carry their own header view; StickerItemDecoration draws the header of
 * the first visible item over the top of the list.
 */
public interface StickyRecyclerHeadersAdapter {

    /**
     * The id of the header view inside the item view at this adapter position.
     */
    int getStickerHeaderViewId(int position);
}
