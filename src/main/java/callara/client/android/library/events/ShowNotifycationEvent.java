/*
 * Holds three strings, ticker, title and text, taken in that constructor order; nothing checks any
 * of them for null or empty.
 */
package callara.client.android.library.events;

/**
 * A short status bar notification.
 */
public class ShowNotifycationEvent {

    public String ticker;
    public String contentTitle;
    public String contentText;

    public ShowNotifycationEvent(String ticker, String contentTitle, String contentText) {
        this.ticker = ticker;
        this.contentTitle = contentTitle;
        this.contentText = contentText;
    }
}
