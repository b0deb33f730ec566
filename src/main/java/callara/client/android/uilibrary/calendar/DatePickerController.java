package callara.client.android.uilibrary.calendar;

/**
 * Told when the month list scrolls into another year.
 */
public interface DatePickerController {

    void onYearChanged(int year, int lastYear);
}
