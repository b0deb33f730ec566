/*
 * A DownloadEvent that also carries the GameBean being downloaded, stored as passed.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.GameBean;

public class GameDownloadEvent extends DownloadEvent {
    public GameBean mGameBean;
    
    public GameDownloadEvent(GameBean gameBean) {
        this.mGameBean = gameBean;
    }
}
