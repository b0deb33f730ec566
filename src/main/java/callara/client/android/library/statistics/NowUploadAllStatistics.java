package callara.client.android.library.statistics;

/**
 * Uploads the buffered events now, adding none.
 */
public class NowUploadAllStatistics extends BaseStatistics {
}
