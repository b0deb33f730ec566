package callara.client.android.petstar.ui.event;

/**
 * time is the play position in seconds when the full screen video closed.
 */
public class NewsWebViewVideoCloseEvent {

    public int time;

    public NewsWebViewVideoCloseEvent(int time) {
        this.time = time;
    }
}
