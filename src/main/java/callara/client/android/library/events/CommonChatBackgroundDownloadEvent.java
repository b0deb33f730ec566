/*
 * A DownloadEvent carrying only a BackgroundBean with no target; the constructor leaves
 * unZipFolder null and the other inherited fields unset.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.BackgroundBean;

public class CommonChatBackgroundDownloadEvent extends DownloadEvent {

    public BackgroundBean chatBackgroundBean;

    public CommonChatBackgroundDownloadEvent(BackgroundBean chatBackgroundBean) {
        this.chatBackgroundBean = chatBackgroundBean;
    }
}
