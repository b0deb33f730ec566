package callara.client.android.library.bean;

/**
 * 我加入的圈子: a circle with its post count, as MomentCommonBean carries it.
 */
public class MomentMineBean extends MomentCommonBean {

    private static final long serialVersionUID = 1L;
}
