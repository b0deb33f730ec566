package callara.client.android.library.events;

import callara.client.android.library.bean.MomentPostBean;

public class MomentsPostPublishCompleteEvent {
    public long momentsId;
    public MomentPostBean momentPostBean;
    public int syncToShare;

    /**
     * Keeps the moments id, the post bean and the sync-to-share flag passed in as public fields.
     */
    public MomentsPostPublishCompleteEvent(long momentsId, MomentPostBean momentPostBean, int syncToShare) {
        this.momentsId = momentsId;
        this.momentPostBean = momentPostBean;
        this.syncToShare = syncToShare;
    }
}
