package callara.client.android.library.store.remote.manager;

import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.RegisterReq;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What HttpStoreManager reads from a store method's annotations and arguments for one call.
 */
class HttpStoreRequest {
    HttpProtocolFactory.Host host;
    Class<?> clazz;
    HttpProtocolFactory.FYPBType fypbType;
    HttpProtocolFactory.Converter converter;
    String methodName;
    String tag;
    /** The @ProtocolParam values by name, sent as the JSON param. */
    final Map<String, Object> protobufParams = new LinkedHashMap<String, Object>();
    /** A @ProtocolBodyParam body, sent instead of protobufParams when not empty. */
    String bodyParams;
    LoginReq loginReq;
    RegisterReq registerReq;
    GetSmsReq getSmsReq;
    CheckSmsReq checkSmsReq;
}
