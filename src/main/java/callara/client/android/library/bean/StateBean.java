package callara.client.android.library.bean;

/**
 * Whether an appeal to change the bound mobile number is in progress.
 */
public class StateBean {

    /**
     * 1: an appeal is in progress
     */
    public int state;

    public boolean isAppealing() {
        return state == 1;
    }
}
