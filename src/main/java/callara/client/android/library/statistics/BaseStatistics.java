package callara.client.android.library.statistics;

/**
 * An event for StatisticsController.onStatisticsEvent; its subclass tells what to do with it.
 */
public abstract class BaseStatistics {
}
