/*
 * Binds one music entry of a list to a row: its icon, name, a new badge, a download state and a
 * selection look. On each update it first asks the logged-in account's video resource store
 * whether the entry exists locally. If it does not, it checks the local zip, then a running
 * download task found by the entry's url, then the FileDownloader's saved byte counts. These
 * choose between the not-downloaded, in-progress and downloaded looks. Subclasses supply the icon
 * and say which position is selected, and musicDownload and musicProgress only toggle views.
 */
package callara.client.android.petstar.ui.media.video.preview.adapteritem;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.widget.MusicLoadView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public abstract class VideoMusicItem extends AdapterItem<VideoMusicBean> {

    private FrescoImageView icon;
    private TextView name;
    private TextView newFlag;
    private View downloadButton;
    private MusicLoadView downloadProgressBar;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        newFlag = (TextView) root.findViewById(R.id.new_flag);
        downloadButton = root.findViewById(R.id.download_button);
        downloadProgressBar = (MusicLoadView) root.findViewById(R.id.download_progress);
    }

    @Override
    public void onUpdateViews(VideoMusicBean info, int position) {
        super.onUpdateViews(info, position);
        icon.setImageURI(getIconUri());
        name.setText(info.name);
        newFlag.setVisibility(info.isNew() ? View.VISIBLE : View.GONE);
        // The row looks further only when the store has no local copy; otherwise it is shown as
        // downloaded.
        if (!AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager().isLocalSourceExist(info)) {
            File file = AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager().getLocalZip(info);
            // A zip that fails FileUtils.checkFile means nothing usable is on disk, so the
            // download button is shown without asking the downloader.
            if (!FileUtils.checkFile(file)) {
                musicDownload(false);
            } else {
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(info.url);
                if (task != null) {
                    int smallTotal = task.getSmallFileTotalBytes();
                    int smallSoFar = task.getSmallFileSoFarBytes();
                    // Either count being zero shows 0, which also keeps the division below off a
                    // zero total.
                    if(smallTotal == 0|| smallSoFar == 0) {
                        musicProgress(0);
                    }else {
                        // Float division, then truncation to a whole percent: 300 of 1200 bytes
                        // gives 0.25 * 100 = 25.
                        int progress = (int)((Float.valueOf(smallSoFar)/Float.valueOf(smallTotal))*100);
                        musicProgress(progress);
                    }
                } else {
                    // With no running task, the id built from the url and the zip path looks up
                    // the downloader's saved counts for that pair.
                    int id = FileDownloadUtils.generateId(info.url, file.getAbsolutePath());
                    long sofar = FileDownloader.getImpl().getSoFar(id);
                    long smallTotal = FileDownloader.getImpl().getTotal(id);
                    // Only a positive total equal to the bytes so far counts as finished: total 0
                    // or 400 of 500 shows the button, and 500 of 500 hides it.
                    if(smallTotal <= 0||sofar != smallTotal) {
                        musicDownload(false);
                    }else{
                        musicDownload(true);
                    }
                }
            }
        } else {
            musicDownload(true);
        }
        // Runs after the download step so that a selected row's overlay replaces the one
        // musicDownload set.
        if(isSelect(position)){
            name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            icon.getHierarchy().setControllerOverlay(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_77ff7575_4));
        } else {
            name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
        }
    }

    public abstract Uri getIconUri();

    public abstract boolean isSelect(int position);

    /**
     * True hides the button and the progress and clears the icon overlay; false shows the button
     * over a darkened icon overlay.
     */
    public void musicDownload(boolean isDownload) {
        if (isDownload) {
            // 已下载
            downloadButton.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.GONE);
            icon.getHierarchy().setControllerOverlay(null);
        } else {
            // 未下载
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
            icon.getHierarchy().setControllerOverlay(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_55000000_4));
        }
    }

    public void musicProgress(int progress) {
        downloadButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setProgress(progress);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.music_item_view;
    }

    @Override
    public void onClickItem(VideoMusicBean info, int position) {
    }

    @Override
    public void onLongClickItem(VideoMusicBean info, int position) {
    }
}
