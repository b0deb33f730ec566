/*
 * Saves and reads the face use list as one FaceUseListBean in the "face" cache under a fixed key,
 * with the saver and the getter using the same pair of names.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceUseListBean;

public class FacePreferencesStore {
    private FacePreferencesStore(){}

    public static void saveFaceUserList(Account account, FaceUseListBean faceUseList) {
        account.getPreferencesStoreManager().saveCache(faceUseList, "face", "FaceUserList");
    }

    public static FaceUseListBean getFaceUserList(Account account) {
        return account.getPreferencesStoreManager().getCache(FaceUseListBean.class, "face", "FaceUserList");
    }
}
