/*
 * Reads and writes JSON with the given Gson, always as UTF-8.
 */
package callara.client.android.retrofit.converter;

import com.google.gson.Gson;

import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * JSON bodies in UTF-8, through Gson.
 */
public class GsonConverter implements Converter {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson mGson;

    public GsonConverter(Gson gson) {
        mGson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            // The body's mime type is ignored and the bytes are decoded as UTF-8; any failure,
            // from reading or from Gson, is wrapped in a ConversionException.
            return mGson.fromJson(new InputStreamReader(body.in(), UTF_8), type);
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // This mime type becomes the request's media type in RestAdapter.
        return new TypedByteArray("application/json; charset=UTF-8", mGson.toJson(object).getBytes(UTF_8));
    }
}
