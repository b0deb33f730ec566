package callara.client.android.retrofit.converter;

import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.lang.reflect.Type;

/**
 * Converts request objects to bodies and response bodies to objects.
 */
public interface Converter {

    Object fromBody(TypedInput body, Type type) throws ConversionException;

    TypedOutput toBody(Object object);
}
