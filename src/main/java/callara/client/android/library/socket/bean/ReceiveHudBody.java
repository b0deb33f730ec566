package callara.client.android.library.socket.bean;

/**
 * Body of message 81027: a pop-up to show, opening redirectUrl when tapped.
 */
public class ReceiveHudBody {
    public String title;
    public String content;
    public String redirectUrl;
}
