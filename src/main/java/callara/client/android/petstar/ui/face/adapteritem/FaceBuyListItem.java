/*
 * Binds one purchased face into a buy-list row: name, icon, price, purchase date and a download
 * control. onUpdateViews picks the control's state from the face map store and the downloader. The
 * state is "downloaded" when the local source exists, a progress bar when a partial zip has a
 * running task, and a download button otherwise. faceDownload and faceProgress draw those states,
 * and download taps go to the abstract onClickDownloadButton, which subclasses implement.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class FaceBuyListItem extends AdapterItem<FaceBean> {
    private TextView faceName;
    private TextView authorContent;
    private TextView downloadButton;
    private TextView costs;
    private TextView oldGold;
    private ProgressBar downloadProgressBar;
    private ImageView goldIcon;
    private FrescoImageView faceIcon;
    private RelativeLayout oldGoldLayout;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        faceName = (TextView) root.findViewById(R.id.face_name);
        costs = (TextView) root.findViewById(R.id.costs);
        downloadButton = (TextView) root.findViewById(R.id.download_button);
        authorContent = (TextView) root.findViewById(R.id.author_content);
        downloadProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
        goldIcon = (ImageView) root.findViewById(R.id.gold_icon);
        faceIcon = (FrescoImageView) root.findViewById(R.id.face_icon);
        oldGold = (TextView) root.findViewById(R.id.original_price);
        oldGoldLayout = (RelativeLayout) root.findViewById(R.id.original_price_ly);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Download taps go through OnNotFastClickListener, so the download button is the only view
        // here with its own click handler; onClickItem and onLongClickItem do nothing.
        downloadButton.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(final FaceBean model, int position) {
        super.onUpdateViews(model, position);
        // Order of checks: an extracted local source wins, then a local zip file, and otherwise
        // the face counts as not downloaded.
        if (AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(model)) {
            faceDownload(true);
        }else {
            File file = AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getLocalZip(model);
            if (FileUtils.checkFile(file)) {
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(model.downloadUrl);
                if (null != task) {
                    int total = task.getSmallFileTotalBytes();
                    int current = task.getSmallFileSoFarBytes();
                    // Zero for either count means no progress yet; this also keeps the division
                    // below from using a zero total.
                    if (total == 0 || current == 0) {
                        faceProgress(0);
                    } else {
                        // Progress is a float ratio truncated to a whole percent; for example 512
                        // of 2048 bytes is 0.25, which becomes 25.
                        Float percent = Float.valueOf(current) / Float.valueOf(total);
                        int percentInt = (int) (percent * 100);
                        faceProgress(percentInt);
                    }
                } else {
                    // With no running task, the row shows the download button even if the stored
                    // byte counts say the zip is complete.
                    int id = FileDownloadUtils.generateId(model.downloadUrl, file.getAbsolutePath());
                    long soFar = FileDownloader.getImpl().getSoFar(id);
                    long total = FileDownloader.getImpl().getTotal(id);
                    if (total > 0 && soFar == total) {
                        faceDownload(false);
                    } else {
                        faceDownload(false);
                    }
                }
            } else {
                faceDownload(false);
            }
        }

        faceName.setText(model.name);
        // A positive gold price shows the amount in orange with the gold icon, plus the old price
        // if there is one. Otherwise the icon is hidden and one of two strings shows, in red if an
        // old price exists, else in orange.
        if(model.gold > 0) {
            costs.setText(  String.valueOf(model.gold));
            costs.setTextColor(Color.parseColor("#ffb321"));
            goldIcon.setVisibility(View.VISIBLE);
            if(model.oldGold > 0) {
                oldGoldLayout.setVisibility(View.VISIBLE);
                oldGold.setText(String.valueOf(model.oldGold));
            } else {
                oldGoldLayout.setVisibility(View.GONE);
            }
        } else {
            goldIcon.setVisibility(View.GONE);
            if(model.oldGold > 0) {
                costs.setText(PetStringUtil.getString(R.string.pet_text_897));
                costs.setTextColor(Color.parseColor("#f2473d"));
                oldGoldLayout.setVisibility(View.VISIBLE);
                oldGold.setText(String.valueOf(model.oldGold));
            } else {
                costs.setText(PetStringUtil.getString(R.string.pet_text_1006));
                costs.setTextColor(Color.parseColor("#ffb321"));
                oldGoldLayout.setVisibility(View.GONE);
            }
        }
        faceIcon.setImageURI(Uri.parse(model.icon));
        // buyTime is read as epoch milliseconds, the unit Date(long) expects, and formatted as
        // yyyy-MM-dd. Locale.ENGLISH keeps the digits the same in every device locale.
        Date date = new Date(model.buyTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        authorContent.setText(format.format(date));
    }

    @Override
    public void onClickItem(FaceBean model, int position) {

    }

    @Override
    public void onLongClickItem(FaceBean model, int position) {

    }

    /**
     * Passes the model this item holds to the subclass hook, so the handler is created once and
     * still sends the current row's face.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickDownloadButton(model);
        }
    };

    public abstract void onClickDownloadButton(FaceBean bean);

    @Override
    public int getLayoutResId() {
        return R.layout.face_buy_list_item;
    }

    /**
     * true draws the grey "already downloaded" style and false the active download style. Both
     * hide the progress bar, so this also ends a progress state.
     */
    public void faceDownload(boolean status) {
        if (status) {
            downloadButton.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.corners_download_background_gray));
            downloadButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            // The text size is set on the Paint in raw pixels from the dimension resource, so each
            // state resizes the label itself.
            downloadButton.getPaint().setTextSize(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.text_size_face_download));
            downloadButton.setText(PetStringUtil.getString(R.string.pet_text_946));
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            downloadButton.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app,R.drawable.corners_download_background));
            downloadButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            downloadButton.setText(PetStringUtil.getString(R.string.pet_text_494));
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.getPaint().setTextSize(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.txt_size_b3));
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the button with the bar; the maximum of 100 means progressInt is a percentage from
     * 0 to 100.
     */
    public void faceProgress(int progressInt) {
        downloadButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(progressInt);
    }
}
