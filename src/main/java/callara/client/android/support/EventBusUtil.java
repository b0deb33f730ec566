package callara.client.android.support;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's two event buses: the common bus for UI and data events, and the message bus for chat
 * messages. Each has its own subscribers.
 */
public class EventBusUtil {

    private static final EventBusUtil sInstance = new EventBusUtil();

    private final EventBus mCommonEventBus = EventBus.builder().build();
    private final EventBus mMessageEventBus = EventBus.builder().build();

    public static EventBusUtil getInstance() {
        return sInstance;
    }

    private EventBusUtil() {
    }

    public EventBus getCommonEventBus() {
        return mCommonEventBus;
    }

    public EventBus getMessageEventBus() {
        return mMessageEventBus;
    }
}
