package callara.client.android.commandrouter.converter;

import callara.client.android.commandrouter.CommandRouterException;

public class ValueConverterException extends CommandRouterException {

    /**
     * Creates a exception for the source value.
     */
    public ValueConverterException(Object source) {
        this(source, null);
    }

    /**
     * Creates a exception for the source value and the throwable that caused exception.
     */
    public ValueConverterException(Object source, Throwable throwable) {
        // The source is concatenated into the message, so a null source reads "source: null". The
        // cause may be null.
        super("Convert value fail, source: " + source, throwable);
    }
}
