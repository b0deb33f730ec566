/*
 * Resolves local paths for the account's video music and sticker resources and reports whether
 * they have been downloaded. Downloaded music sits in a per-account folder, named by its last URL
 * segment plus ".aac". Music flagged by isLocalMusic is read from a fixed local folder, using its
 * url field as a relative path. Stickers are checked in the account's sticker folder, while their
 * zip path points into the shared parent folder.
 */
package callara.client.android.library.store.local.file;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class VideoResourceStoreManager {
    private Account mAccount;
    public static final String AAC = ".aac";
    public static final String CONFIG = "config.json";

    public VideoResourceStoreManager(Account account) {
        this.mAccount = account;
    }

    public boolean isLocalSourceExist(VideoMusicBean sourceBean) {
        if(sourceBean == null){
            return false;
        }
        // Music flagged as local is reported as present without any file check.
        if(sourceBean.isLocalMusic()) return true;
        File sourceDir = mAccount.getFileStoreManager().getMusicDownloadDir();
        String fileName = getFileName(sourceBean);
        String path = sourceDir + "/" + fileName;
        return new File(path).exists();
    }

    public boolean isLocalSourceExist(VideoStickerBean sourceBean) {
        if(sourceBean == null)
          return false;

        // Stickers count as present when a file named by the attachment's last segment exists in
        // the account's sticker folder.
        File dir = mAccount.getFileStoreManager().getStickerCacheDir();
        // url 对应本地文件名字。
        String fileName = getFileName(sourceBean);
        String path = dir + "/" + fileName;
        return new File(path).exists();
    }

    /**
     * Keeps the text after the last slash of attachment, so "a/b/cat.zip" gives "cat.zip"; a null
     * bean gives null.
     */
    public static String getFileName(VideoStickerBean sourceBean){
        if(sourceBean == null) return null;
        String fileName = sourceBean.attachment;
        String[] names = fileName.split("/");
        return names[names.length - 1];
    }

    public static String getFileName(VideoMusicBean musicBean){
        // A null bean or empty URL gives ""; otherwise the result is the last URL segment plus
        // ".aac", so ".../song1" gives "song1.aac".
        if(musicBean == null || TextUtils.isEmpty(musicBean.url)) return "";
        String fileName = musicBean.url;
        String[] names = fileName.split("/");
        return names[names.length - 1] + AAC;
    }

    public File getLocalZip(VideoStickerBean bean) {
        if(bean == null) return null;
        // The zip path uses the shared VideoSticker folder, while isLocalSourceExist and
        // getStickerPath look in the account's subfolder under the same file name.
        File dir = mAccount.getFileStoreManager().getStickerDownloadDir();
        String fileName = getFileName(bean);
        String path = dir + "/" + fileName;
        return new File(path);
    }

    public File getLocalZip(VideoMusicBean bean) {
        if(bean == null) return null;
        File dir = mAccount.getFileStoreManager().getMusicDownloadDir();
        String fileName = getFileName(bean);
        String path = dir + "/" + fileName;
        return new File(path);
    }

    public String getStickerPath(VideoStickerBean sourceBean){
        return mAccount.getFileStoreManager().getStickerCacheDir()+ "/" + getFileName(sourceBean);
    }

    public String getMusicFilePath(VideoMusicBean musicBean){
        if(musicBean == null) return null;
        if(musicBean.isLocalMusic()){
            // For local music the url field is joined as a path relative to the local music
            // folder, not used as a web address.
            return mAccount.getFileStoreManager().getMusicLocalDir()+ "/" + musicBean.url;
        }else{
            File dir = mAccount.getFileStoreManager().getMusicDownloadDir();
            return dir + "/" + getFileName(musicBean);
        }
    }

    public Uri getMusicIconPath(VideoMusicBean musicBean){
        if(musicBean == null) return null;
        if(!musicBean.isLocalMusic()){
            // Icons of non-local music are parsed from the icon field as given; local ones become
            // file URIs under the local music folder.
            return Uri.parse(musicBean.icon);
        }else{
            File dir = mAccount.getFileStoreManager().getMusicLocalDir();
            return Uri.fromFile(new File(dir + "/" + musicBean.icon));
        }
    }

    /**
     * Deletes the whole shared sticker download folder, which also holds every account's sticker
     * subfolder, as well as this account's sticker folder and music download folder; the local
     * music folder is left in place.
     */
    public void removeAll(){
        File dir = mAccount.getFileStoreManager().getStickerDownloadDir();
        File dir1 = mAccount.getFileStoreManager().getStickerCacheDir();
        File dir2 = mAccount.getFileStoreManager().getMusicDownloadDir();
        FileUtils.deleteQuietly(dir);
        FileUtils.deleteQuietly(dir1);
        FileUtils.deleteQuietly(dir2);
    }

}
