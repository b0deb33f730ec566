package callara.client.android.retrofit;

/**
 * Implementations add headers, path parameters and query parameters through the RequestFacade they
 * receive.
 */
public interface RequestInterceptor {

    interface RequestFacade {
        /** Add a header to the request. */
        void addHeader(String name, String value);

        /** Add a path parameter replacement. */
        void addPathParam(String name, String value);

        /** Add a query parameter. */
        void addQueryParam(String name, String value);

        /** Add a query parameter. */
        void addEncodedQueryParam(String name, String value);

        /** Add a path parameter replacement. */
        void addEncodedPathParam(String name, String value);
    }

    /**
     * Leaves the request unchanged, for use when no headers or parameters need adding.
     */
    RequestInterceptor NONE = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // Do nothing.
        }
    };

    /**
     * Changes are made only through the facade; there is no return value.
     */
    void intercept(RequestFacade request);
}
