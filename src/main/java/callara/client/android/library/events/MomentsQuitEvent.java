/*
 * Carries a single moments id, set by the constructor.
 */
package callara.client.android.library.events;

public class MomentsQuitEvent {

    public long momentsId;

    public MomentsQuitEvent(long momentsId) {
        this.momentsId = momentsId;
    }
}
