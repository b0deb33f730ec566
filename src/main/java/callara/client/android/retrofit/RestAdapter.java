/*
 * Turns an annotated interface into an HTTP client through a dynamic proxy. Every non-Object
 * method call goes to call, which reads the @GET or @POST path into a RequestFacadeImpl and lets
 * the RequestInterceptor add to it. It then folds in the @Query, @Field and @Body arguments and
 * runs the OkHttp request on the Ok3Client. The Converter turns the response bytes into the
 * method's generic return type. Builder settings are copied into final fields once, so one adapter
 * can serve many proxies.
 */
package callara.client.android.retrofit;

import callara.client.android.retrofit.client.Ok3Client;
import callara.client.android.retrofit.converter.Converter;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.Field;
import callara.client.android.retrofit.http.FormUrlEncoded;
import callara.client.android.retrofit.http.GET;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;
import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedOutput;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Makes an implementation of a protocol interface: each method, annotated @POST or @GET with its
 * path, sends a request to the endpoint and returns the answer converted to its return type.
 * Methods are synchronous and run on the caller's thread; a failure goes through the ErrorHandler
 * and is thrown.
 */
public class RestAdapter {

    public enum LogLevel {
        NONE
    }

    private final String mEndpoint;
    private final Ok3Client mClient;
    private final ErrorHandler mErrorHandler;
    private final Converter mConverter;
    private final RequestInterceptor mRequestInterceptor;

    private RestAdapter(Builder builder) {
        mEndpoint = builder.mEndpoint;
        mClient = builder.mClient;
        // A missing error handler or interceptor falls back to ErrorHandler.DEFAULT or
        // RequestInterceptor.NONE, so call uses both without null checks; client and converter get
        // no default.
        mErrorHandler = builder.mErrorHandler == null ? ErrorHandler.DEFAULT : builder.mErrorHandler;
        mConverter = builder.mConverter;
        mRequestInterceptor = builder.mRequestInterceptor == null ? RequestInterceptor.NONE : builder.mRequestInterceptor;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString are answered by the handler object itself, so they
                // never make a request.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // The proxy passes null args for a method without parameters.
                return call(method, args == null ? new Object[0] : args);
            }
        });
    }

    private Object call(Method method, Object[] args) throws Throwable {
        String url = null;
        try {
            // The facade is built first, so a method without @GET or @POST fails here; that
            // IllegalArgumentException reaches the last catch while url is still null, giving a
            // RetrofitError with message "null".
            RequestFacadeImpl facade = new RequestFacadeImpl(method);
            // The interceptor runs before the arguments are read, so its query parameters come
            // first in the URL and its headers go on every request.
            mRequestInterceptor.intercept(facade);
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            // @Field arguments are only used when the method carries @FormUrlEncoded; otherwise
            // they are dropped.
            FormBody.Builder form = method.isAnnotationPresent(FormUrlEncoded.class) ? new FormBody.Builder() : null;
            RequestBody body = null;
            for (int i = 0; i < args.length; i++) {
                for (Annotation annotation : parameterAnnotations[i]) {
                    if (annotation instanceof Query && args[i] != null) {
                        facade.addQueryParam(((Query) annotation).value(), String.valueOf(args[i]));
                    } else if (annotation instanceof Field && args[i] != null && form != null) {
                        form.add(((Field) annotation).value(), String.valueOf(args[i]));
                    } else if (annotation instanceof Body) {
                        // An argument that is already a TypedOutput is sent as is; anything else
                        // goes through the converter, and its mime type becomes the body's media
                        // type.
                        TypedOutput output = args[i] instanceof TypedOutput ? (TypedOutput) args[i] : mConverter.toBody(args[i]);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        output.writeTo(bytes);
                        body = RequestBody.create(MediaType.parse(output.mimeType()), bytes.toByteArray());
                    }
                }
            }
            // A form body replaces any @Body body, even one built from an earlier parameter.
            if (form != null) {
                body = form.build();
            }
            url = facade.url();
            Request.Builder request = new Request.Builder().url(url).headers(facade.headers.build());
            if (facade.post) {
                // OkHttp needs a body for POST, so a POST without @Body or form sends zero bytes
                // with no media type; GET never sends a body.
                request.post(body == null ? RequestBody.create(null, new byte[0]) : body);
            }
            Response response = mClient.execute(request.build());
            ResponseBody responseBody = response.body();
            byte[] bytes = responseBody == null ? new byte[0] : responseBody.bytes();
            if (!response.isSuccessful()) {
                throw new RetrofitError(response.code() + " " + response.message() + " " + url, null);
            }
            MediaType type = responseBody == null ? null : responseBody.contentType();
            // A missing content type leaves the mime type to TypedByteArray's default; the generic
            // return type lets the converter build types such as lists.
            return mConverter.fromBody(new TypedByteArray(type == null ? null : type.toString(), bytes), method.getGenericReturnType());
        } catch (RetrofitError e) {
            // What the handler returns is thrown; RetrofitErrors go in unwrapped, any other
            // failure is wrapped with the URL as message.
            throw mErrorHandler.handleError(e);
        } catch (Throwable e) {
            throw mErrorHandler.handleError(new RetrofitError(String.valueOf(url), e));
        }
    }

    /**
     * Collects what the interceptor and arguments add: the method is fixed at construction, the
     * path changes as path parameters fill in, and each query entry holds a name, a value and a
     * slot that is non-null when the value is pre-encoded.
     */
    private class RequestFacadeImpl implements RequestInterceptor.RequestFacade {
        final boolean post;
        final Headers.Builder headers = new Headers.Builder();
        private String mPath;
        private final List<String[]> mQueries = new ArrayList<String[]>();

        RequestFacadeImpl(Method method) {
            POST post = method.getAnnotation(POST.class);
            GET get = method.getAnnotation(GET.class);
            if (post == null && get == null) {
                throw new IllegalArgumentException(method.getName() + " has no @POST or @GET");
            }
            this.post = post != null;
            mPath = post != null ? post.value() : get.value();
        }

        String url() {
            String endpoint = mEndpoint.endsWith("/") ? mEndpoint.substring(0, mEndpoint.length() - 1) : mEndpoint;
            HttpUrl.Builder url = HttpUrl.get(endpoint + mPath).newBuilder();
            for (String[] query : mQueries) {
                // Pre-encoded values go in as they are; others are percent-encoded by HttpUrl.
                // Parameters keep the order they were added in.
                if (query[2] != null) {
                    url.addEncodedQueryParameter(query[0], query[1]);
                } else {
                    url.addQueryParameter(query[0], query[1]);
                }
            }
            return url.build().toString();
        }

        @Override
        public void addHeader(String name, String value) {
            headers.add(name, value);
        }

        @Override
        public void addPathParam(String name, String value) {
            try {
                // URLEncoder writes a space as '+', which a path would keep literally, so it
                // becomes %20: "a b/c" turns into "a%20b%2Fc".
                addEncodedPathParam(name, URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public void addEncodedPathParam(String name, String value) {
            // Every {name} occurrence in the path is replaced; an unknown name changes nothing.
            mPath = mPath.replace("{" + name + "}", value);
        }

        @Override
        public void addQueryParam(String name, String value) {
            mQueries.add(new String[]{name, value, null});
        }

        @Override
        public void addEncodedQueryParam(String name, String value) {
            mQueries.add(new String[]{name, value, "encoded"});
        }
    }

    public static class Builder {
        private String mEndpoint;
        private Ok3Client mClient;
        private ErrorHandler mErrorHandler;
        private Converter mConverter;
        private RequestInterceptor mRequestInterceptor;

        public Builder setEndpoint(String endpoint) {
            mEndpoint = endpoint;
            return this;
        }

        public Builder setClient(Ok3Client client) {
            mClient = client;
            return this;
        }

        /**
         * The executors of asynchronous methods; every protocol method here is synchronous and
         * runs on its caller's thread, so they are not kept.
         */
        public Builder setExecutors(Executor httpExecutor, Executor callbackExecutor) {
            return this;
        }

        public Builder setErrorHandler(ErrorHandler errorHandler) {
            mErrorHandler = errorHandler;
            return this;
        }

        public Builder setConverter(Converter converter) {
            mConverter = converter;
            return this;
        }

        public Builder setRequestInterceptor(RequestInterceptor requestInterceptor) {
            mRequestInterceptor = requestInterceptor;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            return this;
        }

        public RestAdapter build() {
            return new RestAdapter(this);
        }
    }
}
