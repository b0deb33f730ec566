/*
 * Shared base whose marshal writes any value via toString and null as an empty string.
 */
package callara.client.android.commandrouter.converter;

public abstract class SingleValueConverter implements ValueConverter {

    @Override
    public String marshal(Object source) throws ValueConverterException {
        return source != null ? source.toString() : "";
    }
}
