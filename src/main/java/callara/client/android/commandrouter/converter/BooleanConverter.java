/*
 * Parses a string to a Boolean; null, and any text but "true" ignoring case, yield false.
 */
package callara.client.android.commandrouter.converter;

public class BooleanConverter extends SingleValueConverter {

    @Override
    public Object unmarshal(String source, Class<?> type) throws ValueConverterException {
        if (source == null) {
            return Boolean.FALSE;
        }
        return Boolean.parseBoolean(source);
    }
}
