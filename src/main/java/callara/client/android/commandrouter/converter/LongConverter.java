/*
 * Parses a decimal string to a Long; null gives zero, and malformed or out-of-range text raises
 * ValueConverterException carrying the source.
 */
package callara.client.android.commandrouter.converter;

public class LongConverter extends SingleValueConverter {

    @Override
    public Object unmarshal(String source, Class<?> type) throws ValueConverterException {
        if (source == null) {
            return Long.valueOf(0);
        }
        try {
            return Long.parseLong(source);
        } catch (NumberFormatException e) {
            throw new ValueConverterException(source, e);
        }
    }
}
