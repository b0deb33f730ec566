/*
 * A DownloadEvent that carries the BackgroundBean for a user-info background, keeping the
 * reference passed to its constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.BackgroundBean;

public class UserInfoBackgroundDownloadEvent extends DownloadEvent {
    public BackgroundBean backgroundBean;
    
    public UserInfoBackgroundDownloadEvent(BackgroundBean backgroundBean) {
        this.backgroundBean = backgroundBean;
    }
}
