package callara.client.android.commandrouter.converter;

/**
 * Converts between a command parameter's text and the value of a handler method's parameter.
 */
public interface ValueConverter {

    /**
     * The text form of a value.
     */
    String marshal(Object source) throws ValueConverterException;

    /**
     * The value of the given type that the text stands for; null text means the parameter is
     * absent from the command.
     */
    Object unmarshal(String source, Class<?> type) throws ValueConverterException;
}
