package callara.client.android.library.socket.bean;

/**
 * Body of message 81026: an expert's open review and invitation counts, and whether the expert
 * is taking tasks.
 */
public class ReceiveProfessionalTaskNumBody {
    public int reviewNum;
    public int invitedNum;
    /**
     * 1: taking tasks.
     */
    private int isWork;

    public boolean isWork() {
        return isWork == 1;
    }
}
