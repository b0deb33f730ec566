/*
 * Pairs a ShareBean with a ShareReviewBean; ShareReviewEvent has the same two fields, so only the
 * class marks a deletion.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;

public class ShareDelReviewEvent {

    public ShareBean share;
    public ShareReviewBean review;

    public ShareDelReviewEvent(ShareBean share, ShareReviewBean review) {
        this.share = share;
        this.review = review;
    }
}
