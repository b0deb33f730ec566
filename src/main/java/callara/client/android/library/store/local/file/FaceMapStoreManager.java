/*
 * Builds the list of face packages unpacked in the account's face cache directory and resolves
 * file URIs for their icons, thumbnails and images, plus paths of their downloaded zip archives.
 * getFaceSourceList parses each package's JSON descriptor, orders the result by the user's saved
 * use list and caches it in mFaceSourceBeans. getLocalFaceUri reads only that cache, so it returns
 * null until getFaceSourceList has run at least once.
 */
package callara.client.android.library.store.local.file;

import android.net.Uri;

import de.greenrobot.common.io.FileUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.store.local.sharepre.FacePreferencesStore;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FaceMapStoreManager {
    private Account mAccount;
    /**
     * Result of the last getFaceSourceList call; null before the first call.
     */
    private List<FaceSourceBean> mFaceSourceBeans;

    public FaceMapStoreManager(Account account) {
        this.mAccount = account;
    }

    public List<FaceSourceBean> getFaceSourceList() {
        // 得到所以的表情包数据。
        List<FaceSourceBean> sourceList = new ArrayList<>();

        File faceDir = mAccount.getFileStoreManager().getFaceCacheDir();
        // File.list gives null when the path is not a readable directory, and then the returned
        // list is empty.
        if (faceDir.list() != null) {
            for (String s : faceDir.list()) {
                try {
                    // Each package lives in a subdirectory with a descriptor of the same name; for
                    // an entry "12" the file read is faceDir/12/12.json.
                    String json = FileUtils.readUtf8(new File(faceDir.getAbsolutePath() + "/" + s + "/" + s + ".json"));
                    FaceSourceBean bean = GsonUtils.getInstance().parseIfNull(FaceSourceBean.class, json);
                    if (bean != null) {
                        sourceList.add(bean);
                    }
                } catch (Exception e) {

                }
            }
        }

        // sourceList 进行排序
        mFaceSourceBeans = reSortList(sourceList, FacePreferencesStore.getFaceUserList(mAccount));

        return mFaceSourceBeans;
    }
    // 根据用户数据的顺序进行排序；
    private List<FaceSourceBean> reSortList(List<FaceSourceBean> inputList, FaceUseListBean listBean){
        // The output follows the order of listBean.useList. A package found on disk but absent
        // from the use list is left out, and a null listBean or useList gives an empty list. A
        // use-list entry whose id matches several input packages adds each of them.
        List<FaceSourceBean> resortList = new ArrayList<>();

        if(listBean != null && listBean.useList != null){
            for (FaceBean faceBean : listBean.useList) {
                for (FaceSourceBean faceSourceBean : inputList){
                    if(faceBean.id == faceSourceBean.package_id){
                        resortList.add(faceSourceBean);
                    }
                }
            }
        }
        return resortList;
    }

    public Uri getIconUrl(FaceSourceBean sourceBean) {

        // The icon is resolved inside the package's own folder, e.g. faceDir/12/icon.png for
        // package_id 12 and icon "icon.png".
        return UriUtils.newWithFilePath(mAccount.getFileStoreManager().getFaceCacheDir().toString() + "/" +
                sourceBean.package_id + "/" + sourceBean.icon);
    }

    public Uri getLocalFaceThumb(FaceSourceBean sourceBean, FaceChildBean bean) {
        // Backslashes in the stored relative path become forward slashes before joining, so
        // "img\a.png" becomes "img/a.png".
        String temp = bean.icon_path.replace("\\", "/");
        return UriUtils.newWithFilePath(mAccount.getFileStoreManager().getFaceCacheDir() + "/" + sourceBean.package_id + "/"
                + temp);
    }

    // 默认取 gif 图片。
    public Uri getLocalFaceGif(FaceSourceBean sourceBean, FaceChildBean bean) {
        String temp = bean.image_path.replace("\\", "/");
        return UriUtils.newWithFilePath(mAccount.getFileStoreManager().getFaceCacheDir() + "/" + sourceBean.package_id + "/"
                + temp);
    }

    public Uri getLocalFaceUri(long packageId, long faceId){
        // Returns null when no list has been loaded yet, and also when the package id or face id
        // is not found in the cached list.
        if(mFaceSourceBeans == null)
            return null;
        for(FaceSourceBean sourceBean : mFaceSourceBeans){
            if(sourceBean.package_id == packageId){
                for(FaceChildBean bean : sourceBean.maps){
                    if(bean.id == faceId){
                        return getLocalFaceGif(sourceBean, bean);
                    }
                }
            }
        }
        return null;
    }

    public boolean isLocalSourceExist(FaceBean sourceBean) {
        // Only the existence of a directory named by the package id is checked, not what it
        // contains.
        String path = mAccount.getFileStoreManager().getFaceCacheDir() + "/" + sourceBean.id;
        return new File(path).exists();
    }

    // 获取网络上面 zip 包，下载的文件名。
    private String getFileName(String fileName) {
        // Keeps the text after the last slash, so ".../faces/pack1.zip" gives "pack1.zip"; a
        // string with no slash is returned whole.
        String[] names = fileName.split("/");
        return names[names.length - 1];
    }

    public boolean isLocalZipExists(FaceBean sourceBean) {
        // Zips sit in the shared "faces" folder, the parent of the per-account folder that holds
        // unpacked packages.
        File dir = mAccount.getFileStoreManager().getFaceDownloadDir();
        String fileName = getFileName(sourceBean.downloadUrl);
        String path = dir + "/" + fileName;
        return new File(path).exists();
    }

    public File getLocalZip(FaceBean sourceBean) {
        File dir = mAccount.getFileStoreManager().getFaceDownloadDir();
        String fileName = getFileName(sourceBean.downloadUrl);
        String path = dir + "/" + fileName;
        return new File(path);
    }

}
