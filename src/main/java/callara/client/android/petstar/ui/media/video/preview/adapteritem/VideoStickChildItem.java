/*
 * Binds one sticker entry to a square grid cell and picks one of three looks: a download button, a
 * progress bar, or neither once the sticker is ready. It follows the same checks as the music row
 * but keys them on the sticker's attachment instead of a url. A running task for that attachment
 * shows progress even when the local zip fails its check. Unlike the music row, it draws no
 * overlay on the icon and has no selection look.
 */
package callara.client.android.petstar.ui.media.video.preview.adapteritem;

import android.view.View;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.VideoStickerBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;

public class VideoStickChildItem extends AdapterItem<VideoStickerBean> {
    private FrescoImageView icon;
    private View downloadButton;
    private ProgressBar downloadProgressBar;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        // Ratio 1 keeps the icon square whatever its width.
        icon.setAspectRatio(1);
        downloadProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
        downloadButton = root.findViewById(R.id.download_button);
    }

    @Override
    public void onUpdateViews(VideoStickerBean info, int position) {
        super.onUpdateViews(info, position);
        icon.setImageURI(UriUtils.parseUri(info.icon));
        if (!AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager().isLocalSourceExist(info)) {
            File file =AccountManager.getInstance().getLoginAccount().getVideoResourceStoreManager().getLocalZip(info);
            BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(info.attachment);
            // The button is shown only when the zip fails its check and nothing is downloading for
            // this attachment.
            if(!FileUtils.checkFile(file)&& task == null) {
                stickerDownload(false);
            }else {
                if(task != null) {
                    int smallTotal = task.getSmallFileTotalBytes();
                    int smallSoFar = task.getSmallFileSoFarBytes();
                    // A zero count shows 0 rather than dividing by a zero total.
                    if(smallTotal == 0|| smallSoFar == 0) {
                        stickerProgress(0);
                    }else {
                        // Whole percent, truncated: 45 of 60 bytes gives 0.75 * 100 = 75.
                        int progress = (int)((Float.valueOf(smallSoFar)/Float.valueOf(smallTotal))*100);
                        stickerProgress(progress);
                    }
                }else {
                    // Reaching here means the zip passed FileUtils.checkFile, so its path together
                    // with the attachment forms the downloader id.
                    int id = FileDownloadUtils.generateId(info.attachment, file.getAbsolutePath());
                    long sofar = FileDownloader.getImpl().getSoFar(id);
                    long smallTotal = FileDownloader.getImpl().getTotal(id);
                    // The sticker counts as finished only when the total is positive and the bytes
                    // so far match it.
                    if(smallTotal <= 0||sofar != smallTotal) {
                        stickerDownload(false);
                    }else{
                        stickerDownload(true);
                    }
                }
            }
        } else {
            stickerDownload(true);
        }
    }

    public void stickerDownload(boolean isDownload) {
        if (isDownload) {
            // 已下载
            downloadButton.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            // 未下载
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    public void stickerProgress(int progress) {
        downloadButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        // Max is set to 100 on each call because the progress values passed in are percentages.
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(progress);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.video_sticker_item_view;
    }

    @Override
    public void onClickItem(VideoStickerBean info, int position) {
    }

    @Override
    public void onLongClickItem(VideoStickerBean info, int position) {

    }
}
