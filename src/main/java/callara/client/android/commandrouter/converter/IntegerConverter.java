/*
 * Parses a decimal string to an Integer; null gives zero, and malformed or out-of-range text
 * raises ValueConverterException carrying the source.
 */
package callara.client.android.commandrouter.converter;

public class IntegerConverter extends SingleValueConverter {

    @Override
    public Object unmarshal(String source, Class<?> type) throws ValueConverterException {
        if (source == null) {
            return Integer.valueOf(0);
        }
        try {
            return Integer.parseInt(source);
        } catch (NumberFormatException e) {
            throw new ValueConverterException(source, e);
        }
    }
}
