/*
 * Shows one downloadable face pack as a list row: its icon, name, a NEW/HOT tag, a price, and a
 * download button or progress bar. onUpdateViews sets the download area from what is on disk and
 * in the download manager. It checks for an unpacked source first, then for a zip file, then for a
 * running task, and last for progress stored under the rebuilt download id. faceDownload and
 * faceProgress are the only methods that switch between the button and the progress bar.
 * Subclasses supply onClickDownloadButton, which the button's listener calls with the model bound
 * at click time.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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

public abstract class FaceListItem extends AdapterItem<FaceBean> {
	private FrescoImageView faceIcon;
	private TextView faceName;
	private TextView downloadButton;
	private TextView state;
	private ProgressBar downloadProgressBar;
	private TextView dynamic;
	private TextView costs;
	private ImageView goldIcon;
	private TextView oldGold;
	private RelativeLayout oldGoldLayout;
	
	@Override
	public void onBindViews(View root) {
		super.onBindViews(root);
		faceIcon = (FrescoImageView) root.findViewById(R.id.face_icon);
		faceName = (TextView) root.findViewById(R.id.face_name);
		dynamic = (TextView) root.findViewById(R.id.face_dynamic);
		costs = (TextView) root.findViewById(R.id.costs);
		goldIcon = (ImageView) root.findViewById(R.id.gold_icon);
		downloadButton = (TextView) root.findViewById(R.id.download_button);
		state = (TextView) root.findViewById(R.id.state);
		downloadProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
		oldGold=(TextView)root.findViewById(R.id.original_price);
		oldGoldLayout=(RelativeLayout)root.findViewById(R.id.original_price_ly);
	}
	
	@Override
	public void onSetViews() {
		super.onSetViews();
		downloadButton.setOnClickListener(mOnClickListener);
	}
	
	@Override
	public void onUpdateViews(FaceBean model, int position) {
		super.onUpdateViews(model, position);
		
		// Finished states are decided in order of certainty: an unpacked source wins outright, and
		// the zip and download checks only run when it is absent.
		if (AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(model)) {      // 解压成功
			faceDownload(true);
        } else {
        	File zipFile = AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getLocalZip(model);
        	if (!FileUtils.checkFile(zipFile)) {  // 没有已下载的压缩包
        		faceDownload(false);
        	} else {
        		BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(model.downloadUrl);
        		// A task held by DownloadController means a download is under way, so the row
        		// shows a bar instead of a button.
        		if (task != null) {
        			int total = task.getSmallFileTotalBytes();
        			int sofar = task.getSmallFileSoFarBytes();
        			
        			// If either count is zero the bar shows 0, which also avoids dividing by a
        			// zero total. Example: 512 of 2048 bytes gives (512 / 2048) * 100 = 25.
        			if (total != 0 && sofar != 0) {
        				int progress = (int)((Float.valueOf(sofar) / Float.valueOf(total)) * 100f);
        				faceProgress(progress);
        			} else {
        				faceProgress(0);
        			}
        		} else {
        			// With no running task, the download id is rebuilt from the same URL and zip
        			// path, so FileDownloader can report the progress it stored for this file.
        			int downloadId = FileDownloadUtils.generateId(model.downloadUrl, zipFile.getAbsolutePath());
        			long sofar = FileDownloader.getImpl().getSoFar(downloadId);
        			long total = FileDownloader.getImpl().getTotal(downloadId);
        			// A zip whose stored progress equals a positive total counts as fully
        			// downloaded. Partial progress or an unknown total falls back to the download
        			// button.
        			if (total > 0) {
        				if (sofar == total) {
        					faceDownload(true);
        				} else {
        					faceDownload(false);
        				}
        			} else {
        				faceDownload(false);
        			}
        		}
        	}
        }
		
		// An empty icon URL leaves the previous image in place. A recycled row can then still show
		// an earlier model's icon.
		if (!TextUtils.isEmpty(model.icon)) {
			faceIcon.setImageURI(Uri.parse(model.icon));
		}
		faceName.setText(model.name);
		dynamic.setVisibility(model.type==2?View.VISIBLE:View.GONE);
		// Status values other than 0, 1 and 2 leave the tag's visibility and text as the last
		// bound model set them.
		switch (model.status) {
		case 0:
			state.setVisibility(View.GONE);
			break;
		case 1:
			state.setVisibility(View.VISIBLE);
			state.setText("NEW");
			break;
		case 2:
			state.setVisibility(View.VISIBLE);
			state.setText("HOT");
			break;
		}
		// A positive gold value shows the price with the coin icon. A positive oldGold value adds
		// the original-price line next to it.
		if (model.gold > 0) {
			costs.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.ffb321));
			costs.setText(String.valueOf(model.gold));
			goldIcon.setVisibility(View.VISIBLE);
			if(model.oldGold > 0) {
				oldGoldLayout.setVisibility(View.VISIBLE);
				oldGold.setText(String.valueOf(model.oldGold));
			} else {
				oldGoldLayout.setVisibility(View.GONE);
			}
		} else {
			// With no gold price, oldGold decides both the label string and its colour. The coin
			// icon is hidden in both cases.
			if (model.oldGold> 0) {
				costs.setText(PetStringUtil.getString(R.string.pet_text_897));
				costs.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.f2473d));
				oldGoldLayout.setVisibility(View.VISIBLE);
				oldGold.setText(String.valueOf(model.oldGold));
			} else {
				costs.setText(PetStringUtil.getString(R.string.pet_text_1006));
				costs.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.ffb321));
				oldGoldLayout.setVisibility(View.GONE);
			}
			goldIcon.setVisibility(View.GONE);
		}
	}
	
	public abstract void onClickDownloadButton(FaceBean model);
	
	@Override
	public void onClickItem(FaceBean model, int position) {
	}
	
	@Override
	public void onLongClickItem(FaceBean model, int position) {
		
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.face_list_item;
	}
	
	/**
	 * The listener reads the model field when the click happens, not when the listener is created,
	 * so a recycled row reports the model it is bound to now.
	 */
	private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
		
		@Override
		public void onSafeClickNotFast(View v) {
			FaceBean model = FaceListItem.this.model;
			onClickDownloadButton(model);
		}
		
	};
	
	/**
	 * True shows the grey finished style with its own text size. False shows the
	 * white-on-background button. Both paths hide the progress bar, so the two never show
	 * together.
	 */
	public void faceDownload(boolean download) {
		if (download) {
			downloadButton.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_download_background_gray));
			downloadButton.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.c999999));
			downloadButton.setText(PetStringUtil.getString(R.string.pet_text_946));
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.getPaint().setTextSize(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.text_size_face_download));
			downloadProgressBar.setVisibility(View.GONE);
		} else {
			downloadButton.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_download_background));
			downloadButton.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.white));
			downloadButton.getPaint().setTextSize(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.txt_size_b3));
			downloadButton.setText(PetStringUtil.getString(R.string.pet_text_494));
			downloadButton.setVisibility(View.VISIBLE);
			downloadProgressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The bar's maximum is fixed at 100, so callers pass a percentage from 0 to 100.
	 */
	public void faceProgress(int progress) {
		downloadButton.setVisibility(View.GONE);
		downloadProgressBar.setVisibility(View.VISIBLE);
		downloadProgressBar.setMax(100);
		downloadProgressBar.setProgress(progress);
	}
}
