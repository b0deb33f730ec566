/*
 * Date and calendar helpers built on Calendar.getInstance, so years, days and weekdays follow the
 * device's default time zone and locale.
 */
package callara.client.android.utils.java;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static Date now() {
        return new Date();
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Calendar fields come from the date's instant in the default zone, so one Date can fall in
     * different years on devices set to different zones.
     */
    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Calendar.DAY_OF_WEEK of the date: Sunday is 1, Saturday is 7.
     */
    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        // The year must be compared as well, because DAY_OF_YEAR repeats every year: 1 March of
        // two different years has the same DAY_OF_YEAR.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    /**
     * True when millis falls on the day before today.
     */
    public static boolean isYesToday(long millis) {
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 to DAY_OF_YEAR rolls back across month and year bounds, so on 1 January it
        // lands on 31 December of the year before.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(yesterday.getTimeInMillis(), millis);
    }
}
