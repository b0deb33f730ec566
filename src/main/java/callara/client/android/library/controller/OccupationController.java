/*
 * Loads a two-level occupation list, made of groups that each hold occupations, from the app's
 * files directory, falls back to the bundled asset, and keeps the parsed list in
 * HttpMemoryCacheManager under one shared key. checkOccupationUpdate fetches the list from the
 * server, writes it to the files copy and then forces a reload from it. getOccupationList and
 * getOccupationById read through the cache and report on their controller with callStart, then
 * callNext and callComplete, or callError. The sync loader returns an empty list instead of
 * throwing.
 */
package callara.client.android.library.controller;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.common.io.FileUtils;
import de.greenrobot.common.io.IoUtils;

import callara.client.android.cache.http.memory.HttpMemoryCacheManager;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.bean.OccupationListBean;
import callara.client.android.library.bean.OccupationListResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import dravidor.client.android.controller.R;

/**
 * 业务逻辑控制
 *
 */
public class OccupationController extends BaseControllers {

    private OccupationController() {

    }

    public static OccupationController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * An unchecked cast of whatever is stored under the key that the save and clear helpers also
     * use, or null when nothing is cached.
     */
    private List<OccupationInfoBean> getOccupationListFromMemory() {
        return (List<OccupationInfoBean>) HttpMemoryCacheManager.getInstance().get("BusinessControllers.OccupationInfos");
    }

    private void saveOccupationListToMemory(List<OccupationInfoBean> occupationBeans) {
        HttpMemoryCacheManager.getInstance().save("BusinessControllers.OccupationInfos", occupationBeans);
    }

    private void clearOccupationListToMemory() {
        HttpMemoryCacheManager.getInstance().remove("BusinessControllers.OccupationInfos");
    }

    /**
     * Steps run in order: fetch from the server, overwrite occupation320.json, then reload with
     * isAbataUpdate true. The reload clears the memory copy and reads the new file rather than
     * stale cached data.
     */
    public Controller checkOccupationUpdate(final Account account, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUserStore httpUserStore = account.getHttpStoreManager().getStore(HttpUserStore.class);
                    OccupationListBean occupationListBean = httpUserStore.getOccupationList(null);
                    FileUtils.writeUtf8(new File(BaseApplication.app.getFilesDir(), "occupation320.json"), GsonUtils.getInstance().parseIfNull(occupationListBean.occupationList));
                    // A null listener, because the reloaded list is only wanted to refresh the
                    // cache.
                    OccupationController.getInstance().getOccupationList(account, true, null);
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(e));
                }
            }
        });

        return controller;
    }

    public Controller getOccupationList(final Account account, final boolean isAbataUpdate, final Listener<OccupationListResultBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // A value already in memory is used as is, unless isAbataUpdate asks for the list
                // to be loaded again.
                List<OccupationInfoBean> members = getOccupationListFromMemory();
                if (members == null || isAbataUpdate) {
                    members = getOccupationListSync(isAbataUpdate);
                }

                // getOccupationListSync returns an empty list on failure. This error branch is
                // reached only when members is still null.
                if (members != null) {
                    // Defaults are 0 and -1 when the account's occupation is not found. A match at
                    // group 2, item 5 gives (2, 5).
                    int initPositon1 = 0, initPositon2 = -1;
                    // 定位到当前用户职业的第一个匹配项
                    outer:
                    for (int i = 0; i < members.size(); i++) {
                        OccupationInfoBean occupationInfoBean = members.get(i);
                        for (int j = 0; j < occupationInfoBean.occupations.size(); j++) {
                            OccupationBean occupationBean = occupationInfoBean.occupations.get(j);
                            if (occupationBean.id == account.getOccupation()) {
                                initPositon2 = j;
                                initPositon1 = i;
                                break outer;
                            }
                        }
                    }
                    OccupationListResultBean occupationListResultBean = new OccupationListResultBean();
                    occupationListResultBean.occyoationBeans = members;
                    occupationListResultBean.initPosition1 = initPositon1;
                    occupationListResultBean.initPosition2 = initPositon2;
                    callNext(controller, occupationListResultBean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2260)));
                }
            }
        });
        return controller;
    }

    /**
     * A forced update clears the memory copy first, so the code below reloads from storage. The
     * downloaded file wins over the bundled asset. Any failure returns a new empty list that is
     * not cached, so the next call tries again.
     */
    private List<OccupationInfoBean> getOccupationListSync(boolean isAbataUpdate) {
        List<OccupationInfoBean> members = null;
        try {
            if (isAbataUpdate) {
                clearOccupationListToMemory();
            } else {
                members = getOccupationListFromMemory();
            }

            if (members != null) {
                return members;
            }

            //先检测沙盒
            String content = null;
            File file = new File(BaseApplication.app.getFilesDir(), "occupation320.json");
            if (callara.client.android.utils.java.FileUtils.checkFile(file)) {
                content = de.greenrobot.common.io.FileUtils.readUtf8(file);
            } else {
                // new String(bytes) decodes with the platform default charset, while the file
                // branch reads UTF-8 explicitly.
                content = new String(IoUtils.readAllBytesAndClose(BaseApplication.app.getAssets().open("occupation320.json")));
            }
            // An anonymous TypeToken subclass keeps the generic LinkedList<OccupationInfoBean>
            // type, which Gson needs to build typed elements.
            Type type = new TypeToken<LinkedList<OccupationInfoBean>>() {
            }.getType();
            members = (List<OccupationInfoBean>) GsonUtils.getInstance().parse(type, content.trim());
            saveOccupationListToMemory(members);

        } catch (Exception e) {
            e.printStackTrace();
            members = new ArrayList<OccupationInfoBean>();
        }
        return members;
    }

    public Controller getOccupationById(final Account account, final long id, final Listener<OccupationBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                OccupationBean occupationBean = getOccupationByIdSync(id);
                if (occupationBean != null) {
                    callNext(controller, occupationBean);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2260)));
                }
            }
        });
        return controller;
    }

    private OccupationBean getOccupationByIdSync(long id) {
        // A negative id returns null without loading anything, and the caller turns that into an
        // error.
        if (id < 0) {
            return null;
        }

        OccupationBean result = null;
        // Without a forced reload, a cached list serves lookups; otherwise the list loads from
        // file or asset.
        List<OccupationInfoBean> initData = getOccupationListFromMemory();
        if (initData == null) {
            initData = getOccupationListSync(false);
        }

        if (initData != null) {
            flag:
            for (OccupationInfoBean occupationInfoBean : initData) {
                // Groups without an occupations list are skipped. The labelled break stops both
                // loops at the first matching id.
                if (occupationInfoBean.occupations != null) {
                    for (OccupationBean occupationBean : occupationInfoBean.occupations) {
                        if (id == occupationBean.id) {
                            result = occupationBean;
                            break flag;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Loaded only when getInstance first reads INSTANCE, so the controller is built once and
     * lazily.
     */
    private static class SingletonHolder {
        public static final OccupationController INSTANCE = new OccupationController();
    }


}
