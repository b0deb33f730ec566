/*
 * Supplies the list of country calling codes and picks the one matching the device's country. The
 * list is parsed from a JSON file, preferring a copy in the app's files directory over the bundled
 * asset. It is kept in the shared HTTP memory cache under one key, so later requests skip parsing.
 * Both public requests run on the IO command queue and report through a Controller listener. The
 * device's country comes from the SIM when it is ready, otherwise from the default locale, and is
 * mapped to a calling code through a string-array resource.
 */
package callara.client.android.library.controller;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.cache.http.memory.HttpMemoryCacheManager;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CounrtyCodeListResultBean;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import dravidor.client.android.controller.R;

public class CounrtyCodeController extends BaseControllers {

    private CounrtyCodeController() {

    }

    /**
     * The three memory helpers share this key string, and reads only find what saves stored while
     * it stays identical; the cast is unchecked and assumes the cached value is this list.
     */
    private List<CountryCodeInfoBean> getCounrtyListFromMemory() {
        return (List<CountryCodeInfoBean>) HttpMemoryCacheManager.getInstance().get("BusinessControllers.CounrtyCodeInfos");
    }

    private void saveCounrtyListToMemory(List<CountryCodeInfoBean> counrtyCodeInfoBeans) {
        HttpMemoryCacheManager.getInstance().save("BusinessControllers.CounrtyCodeInfos", counrtyCodeInfoBeans);
    }

    private void clearCounrtyListToMemory() {
        HttpMemoryCacheManager.getInstance().remove("BusinessControllers.CounrtyCodeInfos");
    }

    public static CounrtyCodeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Checks memory first, then loads synchronously; getCounrtyListSync returns an empty list on
     * an exception rather than null, so the listener then gets an empty list through callNext, and
     * the error branch runs only if parsing yields null.
     */
    public Controller getCounrtyList(final Account account, Listener<CounrtyCodeListResultBean> _listener) {
        final Controller _controller = new Controller(account, _listener);
        callStart(_controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                List<CountryCodeInfoBean> counrtyCodeInfoBeanList = getCounrtyListFromMemory();
                if (counrtyCodeInfoBeanList == null) {
                    counrtyCodeInfoBeanList = getCounrtyListSync();
                }
                if (counrtyCodeInfoBeanList != null) {
                    CounrtyCodeListResultBean countrycodeBean=new CounrtyCodeListResultBean();
                    countrycodeBean.CounrtyCodeBeans=counrtyCodeInfoBeanList;
                    callNext(_controller, countrycodeBean);
                    callComplete(_controller);
                } else {
                    callError(_controller, new ClientException(PetStringUtil.getString(R.string.load_counrty_fail)));
                }
            }
        });
        return _controller;
    }

    /**
     * Rechecks memory so a list cached by an earlier call is reused.
     */
    private List<CountryCodeInfoBean> getCounrtyListSync() {
        try {
            List<CountryCodeInfoBean> counrtyCodeInfoBeanList = getCounrtyListFromMemory();
            if (counrtyCodeInfoBeanList != null) {
                return counrtyCodeInfoBeanList;
            }

            File file = new File(BaseApplication.app.getFilesDir(), "countryCode.json");
            String counrtyCodeInfo;
            // A readable file in the files directory overrides the bundled asset; the file is read
            // as UTF-8, while the asset bytes are decoded with the platform default charset.
            if (FileUtils.checkFile(file)) {
                counrtyCodeInfo = de.greenrobot.common.io.FileUtils.readUtf8(file);
            } else {
                counrtyCodeInfo = new String(IoUtils.readAllBytesAndClose((BaseApplication.app.getAssets().open("countryCode.json"))));
            }
            // Trimmed so surrounding whitespace and newlines don't reach the Gson parse.
            counrtyCodeInfo=counrtyCodeInfo.trim();
            counrtyCodeInfoBeanList = (List<CountryCodeInfoBean>) GsonUtils.getInstance().parse(new TypeToken<LinkedList<CountryCodeInfoBean>>() {
            }.getType(), counrtyCodeInfo);
            // Only a successful parse is cached; the empty list returned after an exception is
            // not, so the next call retries the load.
            saveCounrtyListToMemory(counrtyCodeInfoBeanList);
            return counrtyCodeInfoBeanList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

    }

    /**
     * The result comes from the SIM or locale country, not the language. It starts from a +86
     * default and is replaced by the first list entry whose countryCode equals "+" plus the
     * looked-up number; for example, number 44 matches an entry with countryCode "+44". Only
     * callNext is made, never callComplete.
     */
    public Controller getCounrtyCodeInfoByLanguage(final Account account, Listener<CountryCodeInfoBean> _listener) {
        final Controller _controller = new Controller(account, _listener);
        callStart(_controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                CountryCodeInfoBean countryCodeInfo = new CountryCodeInfoBean();
                List<CountryCodeInfoBean> counrtyCodeInfoBeanList = getCounrtyListFromMemory();
                if (counrtyCodeInfoBeanList == null) {
                    counrtyCodeInfoBeanList = getCounrtyListSync();
                }
                countryCodeInfo.countryCode = "+86";
                countryCodeInfo.countryName = PetStringUtil.getString(R.string.chinese);
                String countryNumber = getCountryZipCode(BaseApplication.app);
                // The search is skipped when the list is empty or no number was found, leaving the
                // default in place.
                if (counrtyCodeInfoBeanList != null && !counrtyCodeInfoBeanList.isEmpty() && !StringUtils.isEmpty(countryNumber)) {
                    for (CountryCodeInfoBean counrtyCode : counrtyCodeInfoBeanList) {
                        if (counrtyCode.countryCode.equals("+" + countryNumber)) {
                            countryCodeInfo = counrtyCode;
                            break;
                        }
                    }
                }
                callNext(_controller, countryCodeInfo);
            }
        });

        return _controller;
    }

    /**
     * 根据手机设置取国别码
     */
    private String getCountryZipCode(Context context) {
        String CountryID = "";
        String CountryZipCode = "";
        // The SIM country is used only when the SIM reports ready; otherwise the default locale's
        // country is used, and both are uppercased for the comparison below.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            CountryID = manager.getSimCountryIso().toUpperCase();
        } else {
            CountryID = Locale.getDefault().getCountry().toUpperCase();
        }
        // Each array entry is split on commas: field 0 is the returned code and field 1 is the
        // country id it is matched against after trimming. For an entry "44,GB" and country "GB"
        // the result is "44"; an empty string is returned when nothing matches.
        String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            if (g[1].trim().equals(CountryID.trim())) {
                CountryZipCode = g[0];
                break;
            }
        }
        return CountryZipCode;
    }


    /**
     * INSTANCE is created when this class is first loaded, on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final CounrtyCodeController INSTANCE = new CounrtyCodeController();
    }
}
