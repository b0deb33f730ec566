/*
 * Keeps a process-wide set of push strings already handled so the push receivers can skip repeats
 * until clear() is called. The nested holder builds the single instance on the first getInstance()
 * call, and the copy-on-write set tolerates concurrent callbacks.
 */
package callara.client.android.library.push;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PushReceiverUtils {
    private Set<String> mShowedPushContent = new CopyOnWriteArraySet<>();

    public static PushReceiverUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PushReceiverUtils() {
    }

    public void showed(String content) {
        mShowedPushContent.add(content);
    }

    public void clear() {
        mShowedPushContent.clear();
    }

    public boolean isShowed(String content) {
        return mShowedPushContent.contains(content);
    }

    private static class SingletonHolder {
        public static final PushReceiverUtils INSTANCE = new PushReceiverUtils();
    }
}
