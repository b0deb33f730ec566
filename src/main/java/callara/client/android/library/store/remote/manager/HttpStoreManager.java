/*
 * Turns calls on annotated service interfaces into remote requests by handing out dynamic proxies.
 * Each call goes to ProxyHandler, which reads the method's annotations into an HttpStoreRequest.
 * It then either wraps the arguments in a protobuf FY_CLIENT envelope and calls a matching method
 * on a protocol object from HttpProtocolFactory, or passes the raw arguments to a JSON-converter
 * protocol object. Protobuf replies with error code 200 are decoded from their UTF-8 JSON result
 * into the interface method's return type, and other codes become exceptions through
 * HttpExceptionFilter. A lost authorization on the common path triggers a blocking relogin and a
 * retry of the same request, bounded by one static counter shared by all handlers.
 */
package callara.client.android.library.store.remote.manager;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.protobuf.ByteString;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.exception.NoneHostAddressException;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.VistorLoginBean;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.ProtocolBodyParam;
import callara.client.android.library.store.remote.core.ProtocolCheckSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolConverter;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolLoginReqParam;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolRegisterReqParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;
import callara.client.android.library.store.remote.core.RegisterReq;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.TypeTools;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dravidor.client.android.controller.R;

public class HttpStoreManager {

    private static final String TAG = "HttpStoreManager";
    /**
     * Proxies keyed by interface name. Only proxies built for a non-visitor account are stored
     * here, so one proxy per interface is reused for that account.
     */
    private final Map<String, Object> mHttpProtocolCacheMap = new ConcurrentHashMap<String, Object>();

    /**
     * The account whose visitor flag decides caching and whose session key goes into every
     * request's client info.
     */
    private Account mAccount;

    public HttpStoreManager(Account account){
        this.mAccount = account;
    }

    /**
     * Builds or reuses a proxy for serviceClazz. The visitor check runs on every call, so the
     * branch taken follows the account's state at that moment. Being synchronized, the lookup and
     * the put in the non-visitor branch cannot interleave, so two threads cannot each create a
     * proxy for the same interface.
     */
    public synchronized <T> T getStore(Class<T> serviceClazz){
        if(!mAccount.isVistor()) {
            // The cache hit returns the exact proxy object created earlier, together with the
            // handler and account it was built with.
            if (mHttpProtocolCacheMap.containsKey(serviceClazz.getName())) {
                return (T) (mHttpProtocolCacheMap.get(serviceClazz.getName()));
            }
            // Each proxy gets its own ProxyHandler holding this manager's account, and every
            // interface method of the proxy is routed to that handler's invoke.
            Object proxy = Proxy.newProxyInstance(
                    serviceClazz.getClassLoader(),
                    new Class<?>[]{serviceClazz}, new ProxyHandler<T>(mAccount)
            );
            // Stored under the interface's binary name, the same key used in the lookup above.
            mHttpProtocolCacheMap.put(serviceClazz.getName(), proxy);
            return (T) proxy;
        }else{
            // Visitor account: a new proxy is built on every call and never put in the cache.
            Object proxy = Proxy.newProxyInstance(
                    serviceClazz.getClassLoader(),
                    new Class<?>[]{serviceClazz}, new ProxyHandler<T>(mAccount)
            );
            return (T) proxy;
        }
    }

    /**
     * Converts one reflective interface call into a remote request. Apart from the account, all
     * request state lives in a fresh HttpStoreRequest per call, so concurrent calls on one proxy
     * do not share request data.
     */
    private static class ProxyHandler<T> implements InvocationHandler{
        private Account mAccount;
        public ProxyHandler(Account account) {
            this.mAccount = account;
        }

        @Override
        public Object invoke(Object object, Method method, Object[] params) throws Throwable {
            try {
                HttpStoreRequest httpStoreRequest = new HttpStoreRequest();
                // Must run before the parameter parsing, because it fills the host, converter and
                // protobuf type that the branches below test.
                parseMethodAnnotations(method, httpStoreRequest);
                // clazz is set only by a ProtocolClazz annotation and has no default; without it
                // there is no protocol class to look up or invoke.
                if (httpStoreRequest.clazz != null) {
                    if (httpStoreRequest.converter == HttpProtocolFactory.Converter.ProtoBuf) {
                        // Only the protobuf path maps parameter annotations into the request; the
                        // JSON path hands the raw argument array to the protocol method.
                        parseProtobufParamsAnnotations(method, params, httpStoreRequest);
                        Object obj = runProtoBufConverterRequest(
                                mAccount, method, httpStoreRequest);
                        // A null here covers the helpers' "log and return null" exits, such as a
                        // missing request object, a wrong return type, a failed reflective call or
                        // a failed relogin.
                        if (obj != null) {
                            return obj;
                        }
                    } else if (httpStoreRequest.converter == HttpProtocolFactory.Converter.Json) {
                        // The JSON path returns whatever the matched protocol method returned, so
                        // a null from that method also reaches the default exception below.
                        Object obj = runJsonConverterRequest(method, params, httpStoreRequest);
                        if (obj != null) {
                            return obj;
                        }
                    } else {
                        LogUtils.e(TAG, "unknow converter");
                    }
                } else {
                    LogUtils.e(TAG, "clazz is null");
                }
                // Reached whenever no branch produced a non-null result.
                throw HttpExceptionFilter.getInstance().getDefaultHttpException();
            } catch (HttpException exception) {
                exception.printStackTrace();
                throw exception;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                throw HttpExceptionFilter.getInstance().getDefaultHttpException();
            }
        }

        /**
         * Dispatches on the protobuf request kind. parseMethodAnnotations defaults it to Common,
         * so the last branch is reached only if an annotation supplies another FYPBType value.
         */
        private static Object runProtoBufConverterRequest(Account account, Method method,
                                                          HttpStoreRequest httpStoreRequest)
                throws Exception {
            if (httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.Common) {
                return runCommonProtoBufRequest(account, method, httpStoreRequest);
            } else if (httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.Login) {
                return runLoginProtoBufRequest(account, method, httpStoreRequest);
            } else  if (httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.Register) {
                return runRegisterProtoBufRequest(account, method, httpStoreRequest);
            } else if (httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.GetSms) {
                return runGetSmsProtoBufRequest(account, method, httpStoreRequest);
            } else if (httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.CheckSms) {
                return runCheckSmsProtoBufRequest(account, method, httpStoreRequest);
            } else {
                LogUtils.e(TAG, "unknow fypbType");
                return null;
            }
        }

        /**
         * Handles the generic request kind. The parameters travel as a JSON text inside
         * COMMON_REQ. On code 200 the result JSON is mapped to the interface return type. Code 100
         * clears the auth flag and reruns the request through authAccount, which can call back
         * into this method, so one interface call may pass through here several times.
         */
        private static Object runCommonProtoBufRequest(Account account, Method method,
                                                HttpStoreRequest httpStoreRequest) throws Exception {
            // Visitor accounts skip the auth gate entirely.
            if(!account.isVistor()) {
                // Until the app-wide auth flag is set, every non-Login request first relogs in and
                // is then retried. Requests to the Login host are exempt, so a login call is never
                // held back by the gate it is meant to satisfy.
                if(!BaseApplication.isGetAuthSuccess() && httpStoreRequest.host != HttpProtocolFactory.Host.Login){
                    return authAccount(account, method, httpStoreRequest);
                }
            }
            Object protocolObject = null;
            try {
                protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host,
                        httpStoreRequest.clazz);
            } catch (NoneHostAddressException e) {
                // A missing host address is handled like a lost session: relogin, then retry this
                // same request.
                return authAccount(account, method, httpStoreRequest);
            }
            if (protocolObject != null) {
                FYPB.FY_CLIENT result;
                String language = LanguageUtil.getCurrentLanguage();
                // A non-empty bodyParams, from a ProtocolBodyParam argument, wins. Otherwise the
                // map built from ProtocolParam arguments is serialized, so for example
                // @ProtocolParam(name = "page") with value 2 yields a JSON object holding page 2.
                String params = TextUtils.isEmpty(httpStoreRequest.bodyParams) ? GsonUtils
                        .getInstance().parseIfNull(httpStoreRequest.protobufParams)
                        : httpStoreRequest.bodyParams;
                // The session key is read from the account on each attempt, so a retry after
                // authAccount uses whatever the account holds after the relogin.
                FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language,
                        account.getSessionKey());
                FYPB.COMMON_REQ.Builder builder = FYPB.COMMON_REQ.newBuilder()
                        .setClientInfo(clientInfo)
                        .setParam(ByteString.copyFromUtf8(params));
                FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setCommonReq(builder)
                        .build();
                // A ProtocolMethod annotation lets the interface method call a protocol method
                // with a different name; otherwise the names must match.
                String methodName = TextUtils.isEmpty(httpStoreRequest.methodName)
                        ? method.getName() : httpStoreRequest.methodName;
                // First tries a (String tag, FY_CLIENT) method, passing "" when no ProtocolTag
                // argument was given. Only on NoSuchMethodException does it fall back to a
                // (FY_CLIENT) method. Any other failure, including an exception thrown inside the
                // protocol call, leaves result null, which is then reported as a client network
                // error.
                try {
                    result = (FYPB.FY_CLIENT) httpStoreRequest.clazz.getMethod
                            (methodName, String.class, FYPB.FY_CLIENT.class).
                            invoke(protocolObject, httpStoreRequest.tag == null ? ""
                                    : httpStoreRequest.tag, request);
                } catch (NoSuchMethodException e) {
                    try {
                        result = (FYPB.FY_CLIENT) httpStoreRequest.clazz.getMethod
                                (methodName, FYPB.FY_CLIENT.class).invoke(protocolObject, request);
                    } catch (Exception e2) {
                        result = null;
                    }
                } catch (Exception e2) {
                    result = null;
                }

                // Only error code 200 counts as success; a null result also fails this check.
                if (isCommonResponseOK(result)) {
                    Class<?> returnType = method.getReturnType();
                    // Boolean-returning methods get true on success, and the response body is not
                    // read.
                    if (TypeTools.getClass(returnType) == Boolean.class) {
                        FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nresult--->"+"true");
                        return true;
                    } else {
                        // Visitor login beans take their session id from the common result's new
                        // session id, not from the body JSON.
                        if (TypeTools.getClass(returnType) == VistorLoginBean.class) {
                            String json = result.getCommonResp().getResult().toStringUtf8();
                            VistorLoginBean loginBean = GsonUtils.getInstance().parseIfNull(
                                    VistorLoginBean.class, json);
                            loginBean.sessionId = result.getCommonResp().getCommonResult()
                                    .getNewSessionId();
                            FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nresult--->"+"true");
                            return loginBean;
                        }
                        String json = result.getCommonResp().getResult().toStringUtf8();
                        // Generic decoding maps the result JSON onto the declared return type. If
                        // parsing gives null, a no-argument instance is created instead, so the
                        // return type needs an accessible no-argument constructor. Otherwise
                        // newInstance throws and invoke turns that into the default exception.
                        Object returnObj = GsonUtils.getInstance().parseIfNull(returnType, json);
                        if (returnObj == null) {
                            returnObj = returnType.newInstance();
                        }
                        // Replaces null List fields with empty lists, so callers can iterate
                        // without null checks.
                        returnObj = checkNullList(returnObj);
                        FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nresult--->"+"true");
                        return returnObj;
                    }
                } else {
                    // A null result means the reflective call failed; there is no server error
                    // code to filter.
                    if(result == null){
                        FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nerror---> client network excepiton");
                        throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                    }else {
                        int errcode = result.getCommonResp().getCommonResult().getErrCode();
                        // Code 100 is logged as NO_PERMISSION. Clearing the auth flag makes later
                        // non-Login requests pass through the gate above too. The request is then
                        // relogged and retried, and the retry's outcome becomes this call's
                        // result.
                        if (errcode == 100) {
                            FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nerror---> NO_PERMISSION");
                            BaseApplication.setAuthSuccess(false);
                            ((MessagingApplication) MessagingApplication.appLike).setupMessageReadThreadPre();
                            return authAccount(account, method, httpStoreRequest);
                        } else if(errcode == 101){
                            FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nerror---> NO_PERMISSION_VISTOR");
                            // The filter turns the common result into the exception to throw, with
                            // the account passed along.
                            throw HttpExceptionFilter.getInstance().filter(account,
                                    result.getCommonResp().getCommonResult());
                        }else {
                            FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nerror--->"+result.getCommonResp().getCommonResult().getErrCode());
                            throw HttpExceptionFilter.getInstance().filter(account,
                                    result.getCommonResp().getCommonResult());
                        }

                    }
                }
            } else {
                LogUtils.e(TAG, "protocolObject is null");
            }
            // Reached only when no protocol object was returned, which invoke reports as the
            // default exception.
            return null;
        }

        /**
         * Counts relogin attempts across all handlers and accounts, because it is static. It goes
         * back to 0 only in the branch that forces a logout; it stays below short's range, since
         * it never exceeds 33.
         */
        private static short sLoginCount = 0;
        /**
         * With the counter between 0 and 32 it counts one attempt, relogs in a non-visitor account
         * synchronously and reruns the common request. For example, starting from 0, the first 33
         * calls raise it to 33, and the 34th call sees 33 > 32, resets it and posts a logout.
         * Every path except a successful retry returns null, which invoke reports as the default
         * exception.
         */
        private static Object authAccount(Account account, Method method, HttpStoreRequest httpStoreRequest){
            if(sLoginCount > 32){//避免一直死循环请求
                sLoginCount = 0;
                // The logout is posted to the main thread, and this method returns null at once
                // without waiting for it.
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        BaseApplication.appLike.logout(new ClientException(PetStringUtil.getString(R.string.login_exception_tip)));
                    }
                });
            }else {
                sLoginCount++;
                // Visitor accounts are counted but not relogged in, so they just get null.
                if(!account.isVistor()) {
                    try {
                        // Blocks until the relogin finishes. The retry can land here again on
                        // another 100 code or a missing host, and only the shared counter bounds
                        // that recursion.
                        UserController.getInstance().reloginSync(account);
                        return runCommonProtoBufRequest(account, method, httpStoreRequest);
                    } catch (final Exception e) {
                        // Failures that are not ClientException, and ClientException codes outside
                        // the list below, are only swallowed; the call still ends with null.
                        if (e instanceof ClientException) {
                            LogUtils.e(TAG, "relogin fail", e);
                            final ClientException clientException = (ClientException) e;
                            // relogin error codes that force a logout
                            if (clientException.getCode() == 4102
                                || clientException.getCode() == 4103
                                    || clientException.getCode() == 4101
                                    || clientException.getCode() == 4105
                                    || clientException.getCode() == 4117
                                    ) {
                                // The logout carries the relogin's own ClientException and runs on
                                // the main thread.
                                MainThreadExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        BaseApplication.appLike.logout(clientException);
                                    }
                                });
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Sends a LOGIN_REQ built from the LoginReq argument. Unlike the common path there is no
         * auth gate, no relogin and no catch for a missing host address; an exception from
         * getProtocol goes straight to invoke. Success is code 200 in the login response.
         */
        private static Object runLoginProtoBufRequest(Account account, Method method,
                                               HttpStoreRequest httpStoreRequest) throws Exception {
            // loginReq is set only by a non-null LoginReq argument annotated with
            // ProtocolLoginReqParam.
            if (httpStoreRequest.loginReq == null) {
                LogUtils.e(TAG, "loginReq is null");
                return null;
            }
            String language = LanguageUtil.getCurrentLanguage();
            String params = TextUtils.isEmpty(httpStoreRequest.bodyParams) ? GsonUtils
                    .getInstance().parseIfNull(httpStoreRequest.protobufParams)
                    : httpStoreRequest.bodyParams;
            FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language,
                    account.getSessionKey());
            // Token and country code fall back to "" because protobuf builder setters reject null.
            // Type, name, password and expire time are passed as given.
            FYPB.LOGIN_REQ.Builder builder = FYPB.LOGIN_REQ.newBuilder()
                    .setClientInfo(clientInfo).setType(httpStoreRequest.loginReq.loginType)
                    .setName(httpStoreRequest.loginReq.userName).setPassword(httpStoreRequest.loginReq
                            .passWord).setToken(httpStoreRequest.loginReq.token == null ? ""
                            : httpStoreRequest.loginReq.token)
                    .setExpireTime(httpStoreRequest.loginReq.expireTime)
                    .setCountryCode(httpStoreRequest.loginReq.countryCode == null ? ""
                            : httpStoreRequest.loginReq.countryCode)
                    .setParam(ByteString.copyFromUtf8(params));
            FYPB.FY_CLIENT login = FYPB.FY_CLIENT.newBuilder().setLoginReq(builder).build();
            Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(
                    httpStoreRequest.host, httpStoreRequest.clazz);
            FYPB.FY_CLIENT result = null;
            if (protocolObject != null) {
                String methodName = TextUtils.isEmpty(httpStoreRequest.methodName)
                        ? method.getName() : httpStoreRequest.methodName;
                // Same (tag, request) then (request) signature fallback as the common path. Here
                // any failure returns null at once, so no network-error log line is written.
                try {
                    result = (FYPB.FY_CLIENT) httpStoreRequest.clazz.getMethod(methodName,
                            String.class, FYPB.FY_CLIENT.class).invoke(protocolObject,
                            httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, login);
                } catch (NoSuchMethodException e) {
                    try {
                        result = (FYPB.FY_CLIENT) httpStoreRequest.clazz.getMethod(methodName,
                                FYPB.FY_CLIENT.class).invoke(protocolObject, login);
                    } catch (Exception e2) {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
                if (isLoginResponseOK(result)) {
                    Class<?> returnType = method.getReturnType();
                    // The interface method must declare exactly LoginBean. Any other return type
                    // is logged and yields null.
                    if (!returnType.isPrimitive() && returnType == LoginBean.class) {
                        String json = result.getLoginResp().getResult().toStringUtf8();
                        LoginBean loginBean = GsonUtils.getInstance().parseIfNull(LoginBean.class, json);
                        // A body that parses to null falls through to the final return null.
                        if (loginBean != null) {
                            loginBean.sessionId = result.getLoginResp().getCommonResult().getNewSessionId();
                            FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nresult--->"+"200");
                            return loginBean;
                        }
                    } else {
                        LogUtils.e(TAG, "returnType is error");
                    }
                }else{
                    if(result == null){
                        FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nerror--->client network excepiton");
                        throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                    }else {
                        FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nerror--->"+result.getLoginResp().getCommonResult().getErrCode());
                        // For this one code the exception is built directly, with the response
                        // body text as its message, instead of going through the filter.
                        if (result.getLoginResp().getCommonResult().getErrCode() == 4103) {
                            throw new HttpException(result.getLoginResp().getCommonResult().getErrCode(),
                                    result.getLoginResp().getResult().toStringUtf8());
                        } else {
                            throw HttpExceptionFilter.getInstance().filter(account,
                                    result.getLoginResp().getCommonResult());
                        }
                    }
                }
            } else {
                LogUtils.e(TAG, "protocolObject is null");
            }
            return null;
        }

        /**
         * Sends a REGISTR_REQ built from the RegisterReq argument. Success returns a LoginBean
         * whose session id comes from the register response's common result. The flow otherwise
         * matches the login path, including the lack of an auth gate or relogin.
         */
        private static Object runRegisterProtoBufRequest(Account account, Method method,
                                                         HttpStoreRequest httpStoreRequest)
                throws Exception {
            // registerReq is set only by a non-null RegisterReq argument annotated with
            // ProtocolRegisterReqParam.
            if (httpStoreRequest.registerReq == null) {
                LogUtils.e(TAG, "registerReq is null");
                return null;
            }
            String language = LanguageUtil.getCurrentLanguage();
            String params = TextUtils.isEmpty(httpStoreRequest.bodyParams) ? GsonUtils
                    .getInstance().parseIfNull(httpStoreRequest.protobufParams)
                    : httpStoreRequest.bodyParams;
            FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language,
                    account.getSessionKey());
            // Token, verify code and country code fall back to "" because protobuf setters reject
            // null; the other fields are passed as given.
            FYPB.REGISTR_REQ.Builder builder = FYPB.REGISTR_REQ.newBuilder()
                    .setClientInfo(clientInfo)
                    .setType(httpStoreRequest.registerReq.registerType)
                    .setName(httpStoreRequest.registerReq.userName)
                    .setPassword(httpStoreRequest.registerReq.passWord).setToken(httpStoreRequest.
                            registerReq.token == null ? "" : httpStoreRequest.registerReq.token)
                    .setExpireTime(httpStoreRequest.registerReq.expireTime)
                    .setVerifyCode(httpStoreRequest.registerReq.verifyCode == null ? ""
                            : httpStoreRequest.registerReq.verifyCode).setCountryCode(httpStoreRequest
                            .registerReq.countryCode == null ? "" : httpStoreRequest.registerReq.countryCode)
                    .setParam(ByteString.copyFromUtf8(params));
            FYPB.FY_CLIENT register = FYPB.FY_CLIENT.newBuilder().setRegistrReq(builder).build();
            Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(
                    httpStoreRequest.host, httpStoreRequest.clazz);
            FYPB.FY_CLIENT result = null;
            if (protocolObject != null) {
                String methodName = TextUtils.isEmpty(httpStoreRequest.methodName)
                        ? method.getName() : httpStoreRequest.methodName;
                // Same signature fallback as the other paths, and a failed reflective call returns
                // null right away.
                try {
                    result = (FYPB.FY_CLIENT) httpStoreRequest.clazz.getMethod(methodName,
                            String.class, FYPB.FY_CLIENT.class).invoke(protocolObject,
                            httpStoreRequest.tag == null ? "" : httpStoreRequest.tag,
                            register);
                } catch (NoSuchMethodException e) {
                    try {
                        result = (FYPB.FY_CLIENT) httpStoreRequest.clazz.getMethod(methodName,
                                FYPB.FY_CLIENT.class).invoke(protocolObject, register);
                    } catch (Exception e2) {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
                // Code 200 in the register response is the only success. A non-null failure is
                // logged with its error code and filtered, and a null one is logged as a network
                // error.
                if (isRegisterResponseOK(result)) {
                    Class<?> returnType = method.getReturnType();
                    if (!returnType.isPrimitive() && returnType == LoginBean.class) {
                        String json = result.getRegistrResp().getResult().toStringUtf8();
                        LoginBean loginBean = GsonUtils.getInstance().parseIfNull(LoginBean.class, json);
                        if (loginBean != null) {
                            loginBean.sessionId = result.getRegistrResp().getCommonResult()
                                    .getNewSessionId();
                            FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nresult--->"+"ok");
                            return loginBean;
                        }
                    } else {
                        LogUtils.e(TAG, "returnType is error");
                    }
                } else {
                    if(result != null){
                        FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nerror--->"+result.getRegistrResp().getCommonResult().getErrCode());
                        throw HttpExceptionFilter.getInstance().filter(account,
                                result.getRegistrResp().getCommonResult());
                    }else{
                        FileLogUtils.wtf("HTTP--->","-----------------------------------\nhost--->"+httpStoreRequest.host+"\nmethod--->"+methodName+"\nparams--->"+params+"\nerror--->"+"client network excepiton");
                        throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                    }
                }
            } else {
                LogUtils.e(TAG, "protocolObject is null");
            }
            return null;
        }

        /**
         * Sends a GETSMSCODE_REQ from the GetSmsReq argument. It carries no params JSON, and none
         * of the string fields get a "" fallback. Unlike the other request kinds, neither success
         * nor failure is written to the file log.
         */
        private static Object runGetSmsProtoBufRequest(Account account, Method method,
                                                         HttpStoreRequest httpStoreRequest)
                throws Exception {
            // getSmsReq is set only by a non-null GetSmsReq argument annotated with
            // ProtocolGetSmsReqParam.
            if (httpStoreRequest.getSmsReq == null) {
                LogUtils.e(TAG, "getSmsReq is null");
                return null;
            }
            String language = LanguageUtil.getCurrentLanguage();
            FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language,
                    account.getSessionKey());
            FYPB.GETSMSCODE_REQ.Builder builder = FYPB.GETSMSCODE_REQ.newBuilder()
                    .setClientInfo(clientInfo)
                    .setCountryCode(httpStoreRequest.getSmsReq.countryCode)
                    .setMobile(httpStoreRequest.getSmsReq.mobile)
                    .setAccountId(httpStoreRequest.getSmsReq.accountId)
                    .setType(httpStoreRequest.getSmsReq.type);
            FYPB.FY_CLIENT getSms = FYPB.FY_CLIENT.newBuilder().setGetSmsReq(builder).build();
            Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(
                    httpStoreRequest.host, httpStoreRequest.clazz);
            FYPB.FY_CLIENT result = null;
            if (protocolObject != null) {
                String methodName = TextUtils.isEmpty(httpStoreRequest.methodName)
                        ? method.getName() : httpStoreRequest.methodName;
                // Same (tag, request) then (request) signature fallback, returning null on any
                // reflective failure.
                try {
                    result = (FYPB.FY_CLIENT) httpStoreRequest.clazz.getMethod(methodName,
                            String.class, FYPB.FY_CLIENT.class).invoke(protocolObject,
                            httpStoreRequest.tag == null ? "" : httpStoreRequest.tag,
                            getSms);
                } catch (NoSuchMethodException e) {
                    try {
                        result = (FYPB.FY_CLIENT) httpStoreRequest.clazz.getMethod(methodName,
                                FYPB.FY_CLIENT.class).invoke(protocolObject, getSms);
                    } catch (Exception e2) {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
                if (isGetSmsResponseOK(result)) {
                    Class<?> returnType = method.getReturnType();
                    // Only a GetVerifyCodeBean return type is filled. The parsed bean is returned
                    // even if parsing gave null, and that null then reaches invoke's default
                    // exception.
                    if (!returnType.isPrimitive() && returnType == GetVerifyCodeBean.class) {
                        String json = result.getGetSmsResp().getResult().toStringUtf8();
                        GetVerifyCodeBean obj = GsonUtils.getInstance().parseIfNull(GetVerifyCodeBean.class, json);
                        return obj;
                    } else {
                        LogUtils.e(TAG, "returnType is error");
                    }
                }else{
                    // A non-null failed response is filtered by its own error code; a null one
                    // gets the default exception.
                    if(result != null){
                        throw HttpExceptionFilter.getInstance().filter(account,
                                result.getGetSmsResp().getCommonResult());
                    }else{
                        throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                    }
                }
            } else {
                LogUtils.e(TAG, "protocolObject is null");
            }
            return null;
        }

        /**
         * Sends a CHECKSMSCODE_REQ from the CheckSmsReq argument and reports success only as true
         * for Boolean-returning methods. No params JSON or file logging is involved.
         */
        private static Object runCheckSmsProtoBufRequest(Account account, Method method,
                                                       HttpStoreRequest httpStoreRequest)
                throws Exception {
            // checkSmsReq is set only by a non-null CheckSmsReq argument annotated with
            // ProtocolCheckSmsReqParam.
            if (httpStoreRequest.checkSmsReq == null) {
                LogUtils.e(TAG, "checkSmsReq is null");
                return null;
            }
            String language = LanguageUtil.getCurrentLanguage();
            FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(language,
                    account.getSessionKey());
            FYPB.CHECKSMSCODE_REQ.Builder builder = FYPB.CHECKSMSCODE_REQ.newBuilder()
                    .setClientInfo(clientInfo)
                    .setCountryCode(httpStoreRequest.checkSmsReq.countryCode)
                    .setMobile(httpStoreRequest.checkSmsReq.mobile)
                    .setType(httpStoreRequest.checkSmsReq.type)
                    .setAccountId(httpStoreRequest.checkSmsReq.accountId)
                    .setVerifyCode(httpStoreRequest.checkSmsReq.verifyCode);
            FYPB.FY_CLIENT checkSms = FYPB.FY_CLIENT.newBuilder().setCheckSmsReq(builder).build();
            Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(
                    httpStoreRequest.host, httpStoreRequest.clazz);
            FYPB.FY_CLIENT result = null;
            if (protocolObject != null) {
                String methodName = TextUtils.isEmpty(httpStoreRequest.methodName)
                        ? method.getName() : httpStoreRequest.methodName;
                // Same signature fallback as the other protobuf paths.
                try {
                    result = (FYPB.FY_CLIENT) httpStoreRequest.clazz.getMethod(methodName,
                            String.class, FYPB.FY_CLIENT.class).invoke(protocolObject,
                            httpStoreRequest.tag == null ? "" : httpStoreRequest.tag,
                            checkSms);
                } catch (NoSuchMethodException e) {
                    try {
                        result = (FYPB.FY_CLIENT) httpStoreRequest.clazz.getMethod(methodName,
                                FYPB.FY_CLIENT.class).invoke(protocolObject, checkSms);
                    } catch (Exception e2) {
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
                if (isCheckSmsResponseOK(result)) {
                    Class<?> returnType = method.getReturnType();
                    // Success is never decoded further; any other declared return type is logged
                    // and gives null.
                    if (TypeTools.getClass(returnType) == Boolean.class) {
                        return true;
                    } else {
                        LogUtils.e(TAG, "returnType is error");
                    }
                }else{
                    if(result != null){
                        throw HttpExceptionFilter.getInstance().filter(account,
                                result.getCheckSmsResp().getCommonResult());
                    }else{
                        throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                    }
                }
            } else {
                LogUtils.e(TAG, "protocolObject is null");
            }
            return null;
        }

        /**
         * Forwards the raw arguments to a method of the JSON protocol class. That method is chosen
         * by name (or the ProtocolMethod value) and by comparing each declared parameter type with
         * the runtime class of the matching argument, both through TypeTools.getClass. The first
         * match in getMethods order wins, and that order is not specified by the JDK, so overloads
         * must not both match.
         */
        private static Object runJsonConverterRequest(
                Method method, Object[] params, HttpStoreRequest httpStoreRequest) throws Exception {
            // Proxy passes null for a no-argument interface method, so an empty array stands in
            // for it and the length checks below work.
            if (params == null) {
                params = new Object[]{};
            }
            Object protocolObject = HttpProtocolFactory.getInstance().newJsonConverterProtocol(
                    httpStoreRequest.host, httpStoreRequest.clazz);
            if (protocolObject != null) {
                Method[] overrideMethods = httpStoreRequest.clazz.getMethods();
                String methodName = TextUtils.isEmpty(httpStoreRequest.methodName)
                        ? method.getName() : httpStoreRequest.methodName;
                Method overrideMethod = null;
                for (Method override : overrideMethods) {
                    if (override.getName().equals(methodName)) {
                        Class<?> paramTypes[] = override.getParameterTypes();
                        // Zero-parameter overloads match only when no arguments were passed.
                        if ((paramTypes == null || paramTypes.length == 0) && params.length == 0) {
                            overrideMethod = override;
                            break;
                        }
                        // Parameter counts must be equal before the types are compared one by one.
                        if (paramTypes != null && paramTypes.length == params.length) {
                            boolean paramsMatch = true;
                            for (int index = 0; index < paramTypes.length; index++) {
                                if (TypeTools.getClass(paramTypes[index]) !=
                                        TypeTools.getClass(params[index])) {
                                    paramsMatch = false;
                                    break;
                                }
                            }
                            if (paramsMatch) {
                                overrideMethod = override;
                                break;
                            }
                        }
                    }
                }
                if (overrideMethod != null) {
                    try {
                        Object obj = null;
                        // Calls with no arguments use the plain invoke, and otherwise the argument
                        // array is spread into the call.
                        if (params.length == 0) {
                            obj = overrideMethod.invoke(protocolObject);
                        } else {
                            obj = overrideMethod.invoke(protocolObject, params);
                        }
                        return obj;
                    } catch (Exception e) {
                        return null;
                    }
                } else {
                    // No method with a matching name and parameter types was found.
                    throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                }
            } else {
                LogUtils.e(TAG, "protocolObject is null");
            }
            return null;
        }

        /**
         * Success test for the common kind, true only for a non-null response whose common result
         * code is 200. Because protobuf getters return a default instance for an unset
         * sub-message, a reply of another kind reads as code 0 here and counts as failure. The
         * four checks below follow the same rule for their own response field.
         */
        private static boolean isCommonResponseOK(FYPB.FY_CLIENT responseObject) {
            if (responseObject != null && responseObject.getCommonResp().getCommonResult()
                    .getErrCode() == 200) {
                return true;
            } else {
                return false;
            }
        }

        private static boolean isLoginResponseOK(FYPB.FY_CLIENT responseObject) {
            if (responseObject != null && responseObject.getLoginResp().getCommonResult()
                    .getErrCode() == 200) {
                return true;
            } else {
                return false;
            }
        }

        private static boolean isRegisterResponseOK(FYPB.FY_CLIENT responseObject) {
            if (responseObject != null && responseObject.getRegistrResp().getCommonResult()
                    .getErrCode() == 200) {
                return true;
            } else {
                return false;
            }
        }

        private static boolean isGetSmsResponseOK(FYPB.FY_CLIENT responseObject) {
            if (responseObject != null && responseObject.getGetSmsResp().getCommonResult()
                    .getErrCode() == 200) {
                return true;
            } else {
                return false;
            }
        }

        private static boolean isCheckSmsResponseOK(FYPB.FY_CLIENT responseObject) {
            if (responseObject != null && responseObject.getCheckSmsResp().getCommonResult()
                    .getErrCode() == 200) {
                return true;
            } else {
                return false;
            }
        }

        private static void parseProtobufParamsAnnotations(Method method, Object params,
                                                           HttpStoreRequest httpStoreRequest) {
            List<Object> objects = new ArrayList<Object>();
            List<Annotation> annotations = new ArrayList<Annotation>();
            // The argument array is flattened recursively, so an argument that is itself an object
            // array adds one entry per element, not one for the array.
            addParams(objects, params);
            addAnnotation(annotations, method);
            {
                for (int i = 0; i < annotations.size(); i++) {
                    Annotation annotation = annotations.get(i);
                    Class<?> annotationType = annotation.annotationType();
                    if (annotationType == ProtocolTag.class) {
                        // A tag is taken only from a non-null String argument; later tag arguments
                        // overwrite earlier ones.
                        Object obj = objects.get(i);
                        if (obj != null) {
                            if (obj instanceof String) {
                                httpStoreRequest.tag = obj.toString();
                            }
                        }
                    } else if (annotationType == ProtocolParam.class) {
                        Object obj = objects.get(i);
                        // Null arguments are never added to the parameter map.
                        if (obj != null) {
                            ProtocolParam param = (ProtocolParam) annotation;
                            // With autoFilter, numeric wrapper values of zero or below are left
                            // out: an Integer 0 or -1 is not sent, while 3 is. Values of any other
                            // type are always sent. Without autoFilter every non-null value is
                            // sent.
                            if (param.autoFilter()) {
                                Class<?> objClass = TypeTools.getClass(obj);
                                if (objClass == Short.class) {
                                    if ((Short) obj > 0) {
                                        httpStoreRequest.protobufParams.put(param.name(), obj);
                                    }
                                } else if (objClass == Integer.class) {
                                    if ((Integer) obj > 0) {
                                        httpStoreRequest.protobufParams.put(param.name(), obj);
                                    }
                                } else if (objClass == Long.class) {
                                    if ((Long) obj > 0) {
                                        httpStoreRequest.protobufParams.put(param.name(), obj);
                                    }
                                } else if (objClass == Float.class) {
                                    if ((Float) obj > 0) {
                                        httpStoreRequest.protobufParams.put(param.name(), obj);
                                    }
                                } else if (objClass == Double.class) {
                                    if ((Double) obj > 0) {
                                        httpStoreRequest.protobufParams.put(param.name(), obj);
                                    }
                                } else {
                                    // Non-numeric types, such as strings, booleans or beans, pass
                                    // the auto filter unchanged.
                                    httpStoreRequest.protobufParams.put(param.name(), obj);
                                }
                            } else {
                                httpStoreRequest.protobufParams.put(param.name(), obj);
                            }
                        }
                    } else if (annotationType == ProtocolLoginReqParam.class) {
                        Object obj = objects.get(i);
                        if (obj != null) {
                            // A request object of the wrong type is ignored, leaving the field
                            // null, so the matching run method later logs and returns null.
                            if (obj instanceof LoginReq) {
                                httpStoreRequest.loginReq = (LoginReq) obj;
                            }
                        }
                    } else if (annotationType == ProtocolRegisterReqParam.class) {
                        Object obj = objects.get(i);
                        if (obj != null) {
                            if (obj instanceof RegisterReq) {
                                httpStoreRequest.registerReq = (RegisterReq) obj;
                            }
                        }
                    } else if (annotationType == ProtocolGetSmsReqParam.class) {
                        Object obj = objects.get(i);
                        if (obj != null) {
                            if (obj instanceof GetSmsReq) {
                                httpStoreRequest.getSmsReq = (GetSmsReq) obj;
                            }
                        }
                    } else if (annotationType == ProtocolCheckSmsReqParam.class) {
                        Object obj = objects.get(i);
                        if (obj != null) {
                            if (obj instanceof CheckSmsReq) {
                                httpStoreRequest.checkSmsReq = (CheckSmsReq) obj;
                            }
                        }
                    } else if (annotationType == ProtocolBodyParam.class) {
                        // A String body is used verbatim. Any other object is serialized with only
                        // its @Expose fields and with nulls included. If serialization throws,
                        // bodyParams stays null, and the common, login and register paths fall
                        // back to the serialized parameter map.
                        Object obj = objects.get(i);
                        if (obj != null) {
                            if (obj instanceof String) {
                                httpStoreRequest.bodyParams = obj.toString();
                            } else {
                                try {
                                    httpStoreRequest.bodyParams = new GsonBuilder().
                                            excludeFieldsWithoutExposeAnnotation().
                                            serializeNulls().create().toJson(obj);
                                } catch (Exception e) {
                                    httpStoreRequest.bodyParams = null;
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Copies the method-level routing annotations into the request and then fills the
         * defaults: host Biz, ProtoBuf converter and the Common request kind. Protocol class and
         * method name get no default.
         */
        private static void parseMethodAnnotations(Method method, HttpStoreRequest httpStoreRequest) {
            Annotation[] annotations = method.getAnnotations();
            if (annotations != null) {
                for (int i = 0; i < annotations.length; i++) {
                    Annotation annotation = annotations[i];
                    Class<?> annotationType = annotation.annotationType();
                    if (annotationType == ProtocolHost.class) {
                        // The host selects which server address HttpProtocolFactory uses for the
                        // protocol object.
                        httpStoreRequest.host = ((ProtocolHost) annotation).value();
                    } else if (annotationType == ProtocolClazz.class) {
                        httpStoreRequest.clazz = ((ProtocolClazz) annotation).value();
                    } else if (annotationType == ProtocolType.class) {
                        httpStoreRequest.fypbType = ((ProtocolType) annotation).value();
                    } else if (annotationType == ProtocolConverter.class) {
                        httpStoreRequest.converter = ((ProtocolConverter) annotation).value();
                    } else if (annotationType == ProtocolMethod.class) {
                        httpStoreRequest.methodName = ((ProtocolMethod) annotation).value();
                    }
                }
            } else {
                LogUtils.e(TAG, "annotations is null");
            }
            if (httpStoreRequest.host == null) {
                httpStoreRequest.host = HttpProtocolFactory.Host.Biz;
            }
            if (httpStoreRequest.converter == null) {
                httpStoreRequest.converter = HttpProtocolFactory.Converter.ProtoBuf;
            }
            if (httpStoreRequest.fypbType == null) {
                httpStoreRequest.fypbType = HttpProtocolFactory.FYPBType.Common;
            }
        }

    }

    /**
     * Replaces null fields whose declared type is exactly List with empty ArrayLists. Only fields
     * declared on the bean's own class are visited; inherited fields, fields typed as ArrayList or
     * another collection, and nested beans are left as they are. Per-field reflection errors are
     * ignored, so one inaccessible field does not stop the rest.
     */
    private static Object checkNullList(Object bean){
        if(bean != null){
            Field[] fields = bean.getClass().getDeclaredFields();
            for(int i = 0 ; i < fields.length ; i++){
                try {
                    Field field = fields[i];
                    // Needed because the beans' fields may be private; without it get and set
                    // would throw and the field would be skipped.
                    field.setAccessible(true);
                    Class<?> clas = field.getType();
                    if (!clas.isPrimitive()) {
                        if(field.get(bean) == null){
                            if(clas == List.class){
                                field.set(bean, new ArrayList<Object>());
                            }
                        }
                    }
                }catch(Exception e){
                }
            }
        }
        return bean;
    }

    /**
     * Flattens the per-parameter annotation arrays in parameter order. A parameter with no
     * annotations adds nothing, which is why the pairing by index needs one annotation per
     * parameter.
     */
    private static void addAnnotation(List<Annotation> saves, Method method){
        if(saves != null && method != null){
            Annotation[][] annotations = method.getParameterAnnotations();
            if(annotations != null){
                for (Annotation[] annotations1 : annotations) {
                    if (annotations1 != null) {
                        for (Annotation annotation : annotations1) {
                            saves.add(annotation);
                        }
                    }
                }
            }
        }
    }

    /**
     * Flattens the arguments in order. A null is recorded as a null entry so that it keeps its
     * position, and nested object arrays are expanded element by element through recursion.
     */
    private static void addParams(List<Object> saves, Object params){
        if(saves != null){
            if(params != null){
                if(params instanceof Object[]){
                    Object[] parms = (Object[]) params;
                    for(Object obj : parms){
                        addParams(saves, obj);
                    }
                }else{
                    saves.add(params);
                }
            }else{
                saves.add(null);
            }
        }
    }
}
