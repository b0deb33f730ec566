package callara.client.android.uilibrary.stickyheadersrecyclerview;

/**
 * The sticky-headers library's decoration, drawing each group's header over the list.
 */
public class StickyRecyclerHeadersDecoration extends com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration {

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        super(adapter);
    }
}
