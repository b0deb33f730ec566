package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Result of a pet weight test.
 */
public class WeightTestBean implements Serializable {

    /**
     * 2 and 3 are the two results outside the normal range.
     */
    public int testResult;
    public String testSuggest;
    /**
     * Normal range, in grams.
     */
    public int weightMin;
    public int weightMax;
}
