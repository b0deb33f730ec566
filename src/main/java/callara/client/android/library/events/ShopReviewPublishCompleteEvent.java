/*
 * Pairs a shop id with a BusinessReviewBean; the constructor keeps the bean reference itself, so
 * later changes to that bean show through this event.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.BusinessReviewBean;

public class ShopReviewPublishCompleteEvent {

    public long shopId;
    public BusinessReviewBean businessReviewBean;

    public ShopReviewPublishCompleteEvent(long shopId, BusinessReviewBean businessReviewBean) {
        this.shopId = shopId;
        this.businessReviewBean = businessReviewBean;
    }
}
