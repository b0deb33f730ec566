/*
 * Holds two ints, completeness and completenessCoin, both 0 by default.
 */
package callara.client.android.library.http.bean;

public class CompletenessBean {
    public int completeness;
    public int completenessCoin;
}
