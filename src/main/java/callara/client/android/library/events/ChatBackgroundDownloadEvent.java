/*
 * A DownloadEvent that also names a target by int type and id and carries the BackgroundBean; this
 * constructor leaves the inherited task, error flag and unZipFolder unset.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.BackgroundBean;

public class ChatBackgroundDownloadEvent extends DownloadEvent {

    public int targetType;
    public long targetId;
    public BackgroundBean chatBackgroundBean;

    public ChatBackgroundDownloadEvent(int targetType, long targetId, BackgroundBean chatBackgroundBean) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.chatBackgroundBean = chatBackgroundBean;
    }
}
