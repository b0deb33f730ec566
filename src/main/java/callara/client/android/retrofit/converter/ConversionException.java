package callara.client.android.retrofit.converter;

/**
 * A body could not be converted.
 */
public class ConversionException extends Exception {

    public ConversionException(Throwable throwable) {
        super(throwable);
    }
}
