/*
 * Event carrying a published expert-help post, its pet and an int type code; the constructor
 * stores all three unchanged in public fields.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PetBean;

public class ExpertHelpPublishCompleteEvent {
    public ExpertHelpBean expertHelpBean;
    public PetBean petBean;
    public int mType;

    public ExpertHelpPublishCompleteEvent(ExpertHelpBean expertHelpBean, PetBean petBean,int type) {
        this.expertHelpBean = expertHelpBean;
        this.petBean = petBean;
        this.mType = type;
    }
}
