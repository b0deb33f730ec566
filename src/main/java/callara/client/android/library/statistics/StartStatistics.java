package callara.client.android.library.statistics;

/**
 * The app started: activates the statistics id or reports the launch, then uploads the buffer.
 * auto tells whether the start came with a login.
 */
public class StartStatistics extends BaseStatistics {

    public final boolean auto;

    public StartStatistics(boolean auto) {
        this.auto = auto;
    }
}
