package callara.client.android.retrofit;

/** Handler for converting errors to a desired type for an HTTP method.*/
public interface ErrorHandler {
    /**
     * Returns the error unchanged, so the caller receives the RetrofitError itself.
     */
    ErrorHandler DEFAULT = new ErrorHandler() {
        @Override
        public Throwable handleError(RetrofitError retrofitError) {
            return retrofitError;
        }
    };

    /**
     * Converts an error to a throwable instance to be thrown from a client interface method.
     *
     * @param retrofitError An exception wrapping information about a failed HTTP request.
     * @return Cause exception to be thrown from client method.
     */
    Throwable handleError(final RetrofitError retrofitError);
}
