/*
 * Returns the source string unchanged, null included, ignoring the target type.
 */
package callara.client.android.commandrouter.converter;

public class StringConverter extends SingleValueConverter {

    @Override
    public Object unmarshal(String source, Class<?> type) throws ValueConverterException {
        return source;
    }
}
