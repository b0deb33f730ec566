package callara.client.android.library.bean;

/**
 * A professional's task of the month.
 */
public class TaskManagerMonthlyBean {

    public int answerCount;
    public int unAnswerCount;
    public int acceptedCount;
    public int unAcceptedCount;
    /**
     * Days left.
     */
    public int dayCount;
    public String aboutUrl;
}
