package callara.client.android.library.bean;

/**
 * Whether the pet age tip is to be shown, and the day this was last set.
 */
public class RaisePetAgeTipsBean {

    public long time;
    public boolean needShow;

    public RaisePetAgeTipsBean() {
    }

    public RaisePetAgeTipsBean(long time, boolean needShow) {
        this.time = time;
        this.needShow = needShow;
    }
}
