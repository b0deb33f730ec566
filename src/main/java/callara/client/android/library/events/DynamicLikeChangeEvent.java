/*
 * Carries a target id, its int dynamic type and an isLike flag, all set by the constructor.
 */
package callara.client.android.library.events;

public class DynamicLikeChangeEvent {

    public long targetId;
    public int dynamicType;
    public boolean isLike;

    public DynamicLikeChangeEvent(long targetId, int dynamicType, boolean isLike) {
        this.targetId = targetId;
        this.dynamicType = dynamicType;
        this.isLike = isLike;
    }
}
