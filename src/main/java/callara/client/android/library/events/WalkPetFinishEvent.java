/*
 * Wraps a whole WalkBean, unlike WalkPetDeleteEvent, which carries only the id.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.WalkBean;

public class WalkPetFinishEvent {

    public WalkBean walkBean;

    public WalkPetFinishEvent(WalkBean walkBean) {
        this.walkBean = walkBean;
    }
}
