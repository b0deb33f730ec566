/*
 * Wraps one nested Weather that holds an int walkIndex and a temperature kept as a String.
 */
package callara.client.android.library.http.bean;

public class WeatherInfoBean {
    public Weather weather;

    public static class Weather {
        /**
         * Walk suitability, 0 to 5 stars.
         */
        public int walkIndex;
        public String temperature;
    }
}
