/*
 * Parses a string to a Float; null becomes zero, and malformed text is wrapped in
 * ValueConverterException with the source text.
 */
package callara.client.android.commandrouter.converter;

public class FloatConverter extends SingleValueConverter {

    @Override
    public Object unmarshal(String source, Class<?> type) throws ValueConverterException {
        if (source == null) {
            return Float.valueOf(0);
        }
        try {
            return Float.parseFloat(source);
        } catch (NumberFormatException e) {
            throw new ValueConverterException(source, e);
        }
    }
}
