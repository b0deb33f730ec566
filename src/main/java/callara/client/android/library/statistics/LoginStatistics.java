package callara.client.android.library.statistics;

/**
 * A user logged in: reported, then the buffer is uploaded.
 */
public class LoginStatistics extends BaseStatistics {
}
