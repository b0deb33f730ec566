package callara.client.android.petstar.commandhandler;

/**
 * A set of app-link handlers: runs "youchong://..." links from pushes, messages and web pages.
 */
public interface CommandHandlers {

    /**
     * Runs the link, telling the user when it is not supported. Returns true when it ran.
     */
    boolean executeCommand(String url);

    /**
     * Runs the link; showMessage says whether an unsupported link is reported to the user.
     * Returns true when it ran.
     */
    boolean executeCommand(String url, boolean showMessage);

    /**
     * Gives the handlers the back key first; true when they used it.
     */
    boolean onBackPressed();
}
