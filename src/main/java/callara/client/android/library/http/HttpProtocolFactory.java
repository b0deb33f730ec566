/*
 * Builds Retrofit-style service proxies for named backend hosts, all sharing one OkHttp client
 * with 5-second timeouts, one error handler and one User-Agent interceptor. The constructor runs
 * refreshHostCache, which maps each Host to a base URL. getProtocol resolves a Host through that
 * map, builds a RestAdapter with the protobuf converter and caches the proxy per host.
 * newJsonConverterProtocol builds Gson proxies that are not cached. Both maps are static and
 * concurrent, so a refresh or a cache clear affects every caller, and a refresh empties the proxy
 * cache so later lookups use the new URLs. getClientInfo fills the protobuf CLIENT_INFO record.
 */
package callara.client.android.library.http;

import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.exception.NoneHostAddressException;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.ErrorHandler;
import callara.client.android.retrofit.RequestInterceptor;
import callara.client.android.retrofit.RestAdapter;
import callara.client.android.retrofit.RetrofitError;
import callara.client.android.retrofit.client.Ok3Client;
import callara.client.android.retrofit.converter.GsonConverter;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpProtocolFactory {

    /**
     * Per host, the proxies already built by getProtocol. A lookup returns the first entry that is
     * an instance of the requested interface, so only the first matching entry of a type is ever
     * returned.
     */
    private static final Map<Host, List<Object>> mHttpProtocolCacheMap = new ConcurrentHashMap<Host, List<Object>>();

    /**
     * Maps each Host to its base URL. refreshHostCache fills it for every Host constant, and
     * getProtocol and newJsonConverterProtocol read it.
     */
    private static final Map<Host, HostHolder> mHttpHostMap = new ConcurrentHashMap<Host, HostHolder>();


    // 新浪API域名
    public static final String HOST_SINA_API = "https://api.weibo.com";

    // release正式domain
    public static final String HOST_LOGIN_RELEASE_SERVER = "https://login.app.example";
    public static final String HOST_RELEASE_SERVER_BACKUP = "https://login.app.example";
    public static final String HOST_STATISTICS_RELEASE_SERVER = "http://stats.app.example";

    // 专门提供给需要测试域名的地方用的接口
    public static final String HOST_LOGIN_TEST_SERVER = "http://login.test.example";
    public static final String HOST_TEST_SERVER_BACKUP = "http://203.0.113.10:8080";
    public static final String HOST_STATISTICS_TEST_SERVER = "http://203.0.113.10:8087";

    private final OkHttpClient mOkHttpClient;
    private final Ok3Client mOkClient;
    private final GsonConverter mGsonConverter;
    private final ProtoConverter mProtoConverter;

    /**
     * Replaces every RetrofitError, whatever its cause, with the default exception from
     * HttpExceptionFilter, so the details of the original error are dropped here.
     */
    private ErrorHandler mErrorHandler = new ErrorHandler() {
        @Override
        public Throwable handleError(RetrofitError cause) {
            return HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    };

    /**
     * Adds a User-Agent made of the fixed prefix plus the device model and device name to each
     * request of every adapter built by this class.
     */
    private RequestInterceptor mRequestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", "Client-Android-4.4.2-" + DeviceUtils.getDeviceModel() + "-" + DeviceUtils.getDeviceName());
        }
    };

    /**
     * Creates the single instance lazily on first call through the holder class; JVM class
     * initialisation makes that creation happen once, even under concurrent calls.
     */
    public static HttpProtocolFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HttpProtocolFactory() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // All three timeouts are 5 seconds and apply to every proxy, since every adapter shares
        // this client through mOkClient.
        builder.connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS);

        mOkHttpClient = builder.build();

        mOkClient = new Ok3Client(mOkHttpClient);
        mGsonConverter = new GsonConverter(GsonUtils.getInstance().getGson());
        mProtoConverter = new ProtoConverter();

        // Must run after the client and converters exist; it fills the host map so that
        // getProtocol can resolve URLs.
        refreshHostCache();
    }

    /**
     * Rebuilds the URL for all twelve Host values. Weibo, Statistics and Login come from constants
     * or the system property, and the rest from BaseApplication fields; if one of those is null or
     * empty, lookups for that host throw NoneHostAddressException.
     */
    public void refreshHostCache() {

        // The system property petstar.server, when set, stands in for the fixed hosts (a test server).
        String server = System.getProperty("petstar.server");
        mHttpHostMap.put(HttpProtocolFactory.Host.Weibo, new HostHolder(server != null ? server : HOST_SINA_API));
        mHttpHostMap.put(HttpProtocolFactory.Host.Statistics, new HostHolder(server != null ? server : HOST_STATISTICS_RELEASE_SERVER));
        mHttpHostMap.put(HttpProtocolFactory.Host.Login, new HostHolder(server != null ? server : HOST_LOGIN_RELEASE_SERVER));
        mHttpHostMap.put(HttpProtocolFactory.Host.Biz, new HostHolder(BaseApplication.HOST_BIZ));
        mHttpHostMap.put(HttpProtocolFactory.Host.Upload, new HostHolder(BaseApplication.HOST_UPLOAD));
        mHttpHostMap.put(HttpProtocolFactory.Host.StaticMap, new HostHolder(BaseApplication.HOST_STATICMAP));
        mHttpHostMap.put(HttpProtocolFactory.Host.Web, new HostHolder(BaseApplication.HOST_WEB));
        mHttpHostMap.put(HttpProtocolFactory.Host.Store, new HostHolder(BaseApplication.HOST_STORE));
        mHttpHostMap.put(HttpProtocolFactory.Host.Shop, new HostHolder(BaseApplication.HOST_SHOP));
        mHttpHostMap.put(HttpProtocolFactory.Host.Device, new HostHolder(BaseApplication.HOST_DEVICE));
        mHttpHostMap.put(HttpProtocolFactory.Host.News, new HostHolder(BaseApplication.HOST_NEWS));
        mHttpHostMap.put(HttpProtocolFactory.Host.Moments, new HostHolder(BaseApplication.HOST_MOMENTS));
        // Protocols made for the old hosts are dropped, so the next getProtocol uses the new ones.
        mHttpProtocolCacheMap.clear();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Returns a cached protobuf proxy for the host when one implements cls, otherwise builds and
     * caches one. Example: asking twice for interface A on Login returns the same object the
     * second time, unless refreshHostCache or clearHttpProtocolCache ran in between. A null host
     * throws NullPointerException from the ConcurrentHashMap lookup. NoneHostAddressException is
     * declared, but newJsonConverterProtocol throws it without declaring it, so it is unchecked.
     */
    public <T> T getProtocol(Host host, Class<T> cls) throws NoneHostAddressException {
        if (mHttpProtocolCacheMap.containsKey(host)) {

            List<Object> list = mHttpProtocolCacheMap.get(host);

            String className = cls.getName();

            for (Object item : list) {
                String itemClsName = item.getClass().getName();
                if (cls.isInstance(item)) {
                    return (T) item;
                }
            }
        } else {
            // On the first request for this host, an empty copy-on-write list is put so the new
            // proxy can be appended below without disturbing iterations in other threads.
            mHttpProtocolCacheMap.put(host, new CopyOnWriteArrayList<Object>());
        }

        final HostHolder hostHolder;
        if (mHttpHostMap.containsKey(host)) {
            hostHolder = mHttpHostMap.get(host);
        } else {
            // A Host with no entry falls back to the Biz URL.
            hostHolder = mHttpHostMap.get(Host.Biz);
        }

        // A null or empty URL stops here before any adapter is built; nothing is cached for this
        // call, though the empty list put above stays.
        if (TextUtils.isEmpty(hostHolder.host)) {
            throw new NoneHostAddressException("no host address");
        }

        // Uses the protobuf converter, so request bodies go through ProtoConverter.toBody and
        // responses come back as FYPB.FY_CLIENT.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(hostHolder.host)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mProtoConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        Object object = restAdapter.create(cls);

        // The cache may have been cleared by refreshHostCache meanwhile.
        List<Object> cache = mHttpProtocolCacheMap.get(host);
        if (cache != null) {
            cache.add(object);
        }

        return (T) object;
    }

    /**
     * Resolves the host and checks for an empty URL the same way as getProtocol, but uses the Gson
     * converter and caches nothing: each call builds a new adapter and proxy.
     */
    public <T> T newJsonConverterProtocol(Host host, Class<T> cls) {

        final HostHolder hostHolder;
        if (mHttpHostMap.containsKey(host)) {
            hostHolder = mHttpHostMap.get(host);
        } else {
            hostHolder = mHttpHostMap.get(Host.Biz);
        }

        if (TextUtils.isEmpty(hostHolder.host)) {
            throw new NoneHostAddressException("no host address");
        }

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(hostHolder.host)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mGsonConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE).build();

        return restAdapter.create(cls);
    }


    /**
     * Builds a Gson proxy for a caller-given base URL, bypassing the host map; the endpoint gets
     * no empty check here.
     */
    public <T> T newJsonConverterProtocol(String endpoint, Class<T> cls) {

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mGsonConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE).build();

        return restAdapter.create(cls);
    }

    /**
     * Drops all cached proxies but keeps the host map, so the next getProtocol rebuilds them with
     * the current URLs.
     */
    public void clearHttpProtocolCache() {
        mHttpProtocolCacheMap.clear();
    }

    /**
     * Null or empty URLs are ignored; otherwise cancellation is handed to the shared Ok3Client.
     */
    public void cancelRequest(String url) {
        if (TextUtils.isEmpty(url) == false) {
            mOkClient.cancel(url);
        }
    }

    /**
     * Shorthand for a CLIENT_INFO with sequence number 0.
     */
    public FYPB.CLIENT_INFO getClientInfo(String lang, String sessionId) {
        return getClientInfo(lang, 0, sessionId);
    }

    public FYPB.CLIENT_INFO getClientInfo(String lang, int seq, String sessionId) {
        FYPB.CLIENT_INFO.Builder builder = FYPB.CLIENT_INFO.newBuilder();

        String session = sessionId;
        // A missing session id is replaced by the current time in milliseconds as decimal text, so
        // separate calls without one can get different ids.
        if (TextUtils.isEmpty(session)) {
            session = String.valueOf(System.currentTimeMillis());
        }

        builder.setSessionId(session);
        builder.setSeq(seq);

        builder.setAppVer(442);

        // The package code comes from the application's package channel; appVer and plat are fixed
        // values.
        builder.setPackageCode(BaseApplication.appLike.getPackageChannel().channelCode);
        builder.setPlat(1);

        // 1: English, 2: Simplified Chinese, 3: Traditional Chinese
        if (lang.equals("en")) {
            builder.setLanguage(1);
        } else if (lang.equals("zh")) {
            builder.setLanguage(2);
        } else if (lang.equals("zh-tw")) {
            builder.setLanguage(3);
        } else {
            // Any other code gets 2, including "EN" or "zh-TW", since equals is case-sensitive; a
            // null lang throws NullPointerException at the first equals.
            builder.setLanguage(2);
        }

        return builder.build();
    }

    public static enum Converter {
        ProtoBuf, Json
    }

    /**
     * Keys for both maps; refreshHostCache gives every value a URL.
     */
    public static enum Host {
        Weibo, Statistics, Login, Biz, Upload, StaticMap, Web, Store, Shop, Device, News, Moments
    }

    public static enum FYPBType {
        Common, Login, Register, GetSms, CheckSms;
    }

    private static class SingletonHolder {
        public static final HttpProtocolFactory INSTANCE = new HttpProtocolFactory();
    }

    /**
     * Holds the base URL for one Host; getProtocol and newJsonConverterProtocol read host and
     * throw when it is null or empty.
     */
    private static class HostHolder {
        public String host;
        public String ipHost;

        public HostHolder(String host) {
            this.host = host;
        }

        public HostHolder(String host, String ipHost) {
            this.host = host;
            this.ipHost = ipHost;
        }
    }
}
