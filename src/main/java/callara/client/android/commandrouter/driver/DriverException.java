package callara.client.android.commandrouter.driver;

import callara.client.android.commandrouter.CommandRouterException;

import java.util.Arrays;

/**
 * An exception that can occur while using a driver.
 */
public class DriverException extends CommandRouterException {

    /**
     * Creates an exception with a debug detail message.
     */
    public DriverException(String message, Object[] arguments) {
        this(message, null, arguments);
    }

    /**
     * Creates an exception with a debug detail message and the throwable that caused the
     * exception.
     */
    public DriverException(String message, Throwable throwable, Object[] arguments) {
        // Arguments are appended with no separator: "open failed" with {1, "a"} gives "open
        // failed[1, a]". Null arguments add nothing.
        super(message + (arguments != null ? Arrays.toString(arguments) : ""), throwable);
    }
}
