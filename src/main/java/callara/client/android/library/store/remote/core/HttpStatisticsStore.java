/*
 * Sends statistics records to a remote server and returns the server's reply. Every public method
 * follows the same steps. It reads the base URL from the "petstar.server" system property, or uses
 * a built-in default. It serializes a bean to JSON with GsonUtils and takes the current time in
 * milliseconds. It gets a protocol proxy from HttpProtocolFactory, signs the body together with
 * the time, and sends body, time and signature. start and login build their beans from the given
 * device and user fields, while postSingle and postMultil send a bean the caller built. Any
 * exception is replaced by HttpExceptionFilter's default exception, so callers never see the
 * original cause.
 */
package callara.client.android.library.store.remote.core;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LoginStatisticsBean;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StartStatisticsBean;
import callara.client.android.library.bean.StartStatisticsResultBean;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.protocol.StatisticsHttpProtocol;
import callara.client.android.support.GsonUtils;

import dravidor.client.android.sign.NativeLibUtil;

public class HttpStatisticsStore {
    /**
     * Fills a StartStatisticsBean with code 10001, appId 1 and the given fields, then returns the
     * parsed result of the protocol's start call.
     */
    public StartStatisticsResultBean start(long ycid, String mac, int plat, String osVersion, String language, String deviceName, String dpi, String net,
                                      int packetId, int appVersion, String openUuid, String imsi, String carrier, long uid, long cityId, int ram, int buildCode, boolean isLogin) throws ClientException {
        try {
            // The property is read on every call, so a value set at runtime applies from the next
            // request on.
            String baseUrl = System.getProperty("petstar.server", "http://stats.example");
            
            StartStatisticsBean bean = new StartStatisticsBean();
            bean.code = 10001;
            bean.ycid = ycid;
            bean.mac = mac;
            bean.plat = plat;
            bean.osVersion = osVersion;
            bean.language = language;
            bean.deviceName = deviceName;
            bean.dpi = dpi;
            bean.net = net;
            bean.packetId = packetId;
            bean.appVersion = appVersion;
            bean.openUuid = openUuid;
            bean.imsi = imsi;
            bean.carrier = carrier;
            bean.uid = uid;
            bean.cityId = cityId;
            bean.appId = 1;
            bean.ram = ram;
            bean.buildCode = buildCode;
            // isLogin true is sent as 1 and false as 2.
            bean.auto = isLogin ? 1 : 2;


            // This exact string is both sent as the body and embedded in the signed text, so the
            // signature covers the body as sent.
            String bodyString = GsonUtils.getInstance().parse(bean);
            
            // The same timestamp is sent as a parameter and embedded in the signed text. For
            // example, body {"a":1} with when 1000 is signed as {"a":1}@1000@, trailing separator
            // included.
            long when = System.currentTimeMillis();
            
            StatisticsHttpProtocol statisticsHttpProtocol = HttpProtocolFactory.getInstance().newJsonConverterProtocol(baseUrl, StatisticsHttpProtocol.class);

            NativeLibUtil nativeLibUtil = NativeLibUtil.getInstance();
            String sign = nativeLibUtil.sign3(BaseApplication.app.getApplicationContext(), false, bodyString+"@"+when+"@", 2);

            return statisticsHttpProtocol.start(bodyString, when, sign);
        } catch (Exception e) {
            // Failures in serialization, signing or the network call all end here, and the
            // original exception is dropped.
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }

    /**
     * Same flow as start, but with code 10004 and no auto field, and it calls the protocol's login
     * method.
     */
    public LoginStatisticsResultBean login(long ycid, String mac, int plat, String osVersion, String language, String deviceName, String dpi, String net,
                                           int packetId, int appVersion, String openUuid, String imsi, String carrier, long uid, long cityId, int ram, int buildCode) throws ClientException {
        try {
            String baseUrl = System.getProperty("petstar.server", "http://stats.example");

            LoginStatisticsBean bean = new LoginStatisticsBean();
            bean.code = 10004;
            bean.ycid = ycid;
            bean.mac = mac;
            bean.plat = plat;
            bean.osVersion = osVersion;
            bean.language = language;
            bean.deviceName = deviceName;
            bean.dpi = dpi;
            bean.net = net;
            bean.packetId = packetId;
            bean.appVersion = appVersion;
            bean.openUuid = openUuid;
            bean.imsi = imsi;
            bean.carrier = carrier;
            bean.uid = uid;
            bean.cityId = cityId;
            bean.appId = 1;
            bean.ram = ram;
            bean.buildCode = buildCode;

            String bodyString = GsonUtils.getInstance().parse(bean);

            long when = System.currentTimeMillis();
            
            StatisticsHttpProtocol statisticsHttpProtocol = HttpProtocolFactory.getInstance().newJsonConverterProtocol(baseUrl, StatisticsHttpProtocol.class);

            NativeLibUtil nativeLibUtil = NativeLibUtil.getInstance();
            String sign = nativeLibUtil.sign3(BaseApplication.app.getApplicationContext(), false, bodyString+"@"+when+"@", 2);

            return statisticsHttpProtocol.login(bodyString, when, sign);
        } catch (Exception e) {
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }

    /**
     * Returns true only when the response status is exactly 200 and false for any other status.
     * Failures throw instead of returning false.
     */
    public boolean postSingle(StatisticsBean bean) throws ClientException {
        try {
            String baseUrl = System.getProperty("petstar.server", "http://stats.example");
            
            String bodyString = GsonUtils.getInstance().parse(bean);
            
            long when = System.currentTimeMillis();
            
            StatisticsHttpProtocol statisticsHttpProtocol = HttpProtocolFactory.getInstance().newJsonConverterProtocol(baseUrl, StatisticsHttpProtocol.class);

            NativeLibUtil nativeLibUtil = NativeLibUtil.getInstance();
            String sign = nativeLibUtil.sign3(BaseApplication.app.getApplicationContext(), false, bodyString+"@"+when+"@", 2);

            // A null response would throw NullPointerException on .status, which the catch below
            // turns into the default exception.
            if (statisticsHttpProtocol.post(bodyString, when, sign).status == 200) {
                return true;
            }
            return false;
        } catch (Exception e) {
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }
    
    /**
     * Same as postSingle but sends a list bean. Both use the same post endpoint, so the two differ
     * only in the JSON body.
     */
    public boolean postMultil(StatisticsListBean bean) throws ClientException {
        try {
            String baseUrl = System.getProperty("petstar.server", "http://stats.example");
            
            String bodyString = GsonUtils.getInstance().parse(bean);
            
            long when = System.currentTimeMillis();
            
            StatisticsHttpProtocol statisticsHttpProtocol = HttpProtocolFactory.getInstance().newJsonConverterProtocol(baseUrl, StatisticsHttpProtocol.class);

            NativeLibUtil nativeLibUtil = NativeLibUtil.getInstance();
            String sign = nativeLibUtil.sign3(BaseApplication.app.getApplicationContext(), false, bodyString+"@"+when+"@", 2);

            if (statisticsHttpProtocol.post(bodyString, when, sign).status == 200) {
                return true;
            }
            return false;
        } catch (Exception e) {
            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    }
}
