/*
 * Shows one face pack's detail page. It reads a face id from the launching intent, loads the pack
 * through FaceController (cache first, then network) and renders it in a four-column grid. The
 * grid's header shows the price and a download/use button, and its footer shows the author.
 * Long-pressing a cell opens a popup preview of that face, and dragging while still pressed moves
 * the preview to whichever cell is under the finger until it lifts. The header holder listens to
 * DownloadController so this pack's download progress, completion and errors update its button,
 * and it also drives the buy-then-download flow. Choosing "use" opens a contacts screen whose
 * result is handed back to this activity's caller before the activity closes.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceDetailMapsBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.search.ForwardContactsActivity;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

/**
 * The whole page is one RecyclerView with a header, face cells and a footer. mFaceDetailBean holds
 * the last usable detail and is the state that faceDownload and the download callbacks read.
 */
public class FaceDetailActivity extends PetstarActivity {
    /**
     * Request code used by launch when starting this activity for a result.
     */
    public static final int FACE_DETAIL_REQUEST = 1;
    /**
     * Request code for the contacts picker; onSafeActivityResult reuses the same value as the
     * result code returned to this activity's caller.
     */
    public static final int FACE_USE_REQUEST = 2;
    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private RecyclerView mFaceGrid;
    private FaceGridAdapter mFaceGridAdapter;
    private FaceDetailHeaderHolder mFaceHeaderHolder;
    private Controller mController;
    private long mFaceId;
    private PopupWindow mPopupWindow;
    private FaceDetailBean mFaceDetailBean;
    /**
     * Adapter position of the cell whose preview is showing, or -1 when no long press is active;
     * moves are tracked only while it is not -1.
     */
    private int touched = -1;
    private int touchPosition = 0;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields -1, so both an absent id and any negative id close the activity
        // before a layout is set.
        long faceId = getIntent().getLongExtra("faceId", -1L);
        mFaceId = faceId;
        if (mFaceId < 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_face_detail);
        initTitleBar();
        initView();
    }

    /**
     * Starts for a result so the caller can receive the FACE_USE_REQUEST outcome; a null activity
     * makes this a no-op.
     */
    public static void launch(Activity context, long faceId) {
        if (context != null) {
            Intent intent = new Intent(context, FaceDetailActivity.class);
            intent.putExtra("faceId", faceId);
            context.startActivityForResult(intent, FACE_DETAIL_REQUEST);
        }
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mFaceGrid = (RecyclerView) findViewById(R.id.face_detail_list);
        mFaceGridAdapter = new FaceGridAdapter();
        // Four columns match onCreateItemViewHolder, which makes each cell a quarter of the screen
        // width wide and tall, so four square cells fill a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mFaceGrid.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(mFaceGridAdapter, gridLayoutManager));
        mFaceGrid.setAdapter(mFaceGridAdapter);
        // The header holder is inflated once here and returned by onCreateHeaderViewHolder, so the
        // instance registered with DownloadController is the same one the adapter binds.
        mFaceHeaderHolder = new FaceDetailHeaderHolder(getLayoutInflater().inflate(R.layout.face_detail_head_layout, mFaceGrid, false));
        // A long press clears touched, finds the face cell under the press, records its position
        // and opens the preview. A press on the header, the footer or a gap leaves touched at -1,
        // so later moves do nothing.
        final GestureDetector mGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                touched = -1;
                FaceGridHolder holder = findChildViewHolderUnder(e.getX(), e.getY());
                if (holder != null) {
                    touched = holder.getAdapterPosition();
                    showPop(holder);
                }
            }
        });
        mFaceGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // UP is passed to the gesture detector so a pending long-press is cancelled, then
                // any preview is dismissed and the long-press state is cleared. Returning false
                // lets the RecyclerView still process the release.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mGesture.onTouchEvent(event);
                    hidePop();
                    touched = -1;
                    return false;

                }
                // Every other event also reaches the detector, which needs the DOWN event to time
                // a long press.
                mGesture.onTouchEvent(event);
                // While a long press is active, moving onto a different cell swaps the preview,
                // and staying on the same cell does not re-show it. Example: a long press on
                // position 5 sets touched to 5; dragging to position 6 sets it to 6 and calls
                // showPop. Returning true consumes the move even over a gap, so the list does not
                // scroll while previewing.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (touched != -1) {
                        FaceGridHolder holder = findChildViewHolderUnder(event.getX(), event.getY());
                        if (holder != null) {
                            int position = holder.getAdapterPosition();
                            if (touched != position) {
                                touched = position;
                                showPop(holder);
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Maps a point in RecyclerView coordinates to the face cell under it. Returns null for empty
     * space and for header or footer rows, because those holders are not FaceGridHolder.
     */
    private FaceGridHolder findChildViewHolderUnder(float x, float y) {
        FaceGridHolder holder = null;
        View itemView = mFaceGrid.findChildViewUnder(x, y);
        if (itemView != null) {
            RecyclerView.ViewHolder viewHolder = mFaceGrid.getChildViewHolder(itemView);
            if (viewHolder != null) {
                if (viewHolder instanceof FaceGridHolder) {
                    holder = (FaceGridHolder) viewHolder;
                }
            }
        }
        return holder;
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with removeListener in onSafeRelease, so registration lasts from post-create
        // until release.
        DownloadController.getInstance().addListener(mFaceHeaderHolder);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while no usable detail is held, so a call after a successful load does
        // nothing.
        if (mFaceDetailBean == null || mFaceDetailBean.mapsInfo == null) {
            loadData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        DownloadController.getInstance().removeListener(mFaceHeaderHolder);
        cancelController(mController);
    }

    /**
     * Cancels the previous request first, so mController refers to at most one outstanding detail
     * request. isFirst is true for the initial load and false for retries from the failure view.
     */
    private void loadData(boolean isFirst) {
        cancelController(mController);
        mController = FaceController.getInstance().getFaceDetail(getLoginAccount(), isFirst, mFaceId, new Listener<FaceDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // No cached copy exists, so loading text is shown while the network request runs.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, FaceDetailBean result) {
                // A cached bean without mapsInfo is skipped instead of being passed to refreshUI,
                // which would show the failure view before the network has answered.
                if (result != null && result.mapsInfo != null) {
                    refreshUI(result);
                }
            }

            @Override
            public void onNext(Controller controller, FaceDetailBean result) {
                // Network results go straight to refreshUI, which shows the retry view itself when
                // the result or its mapsInfo is null.
                refreshUI(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // An error replaces the page with the retry view only while nothing usable is
                // displayed. If cached data is already on screen, the error appears only as a
                // toast.
                if (mFaceDetailBean == null || mFaceDetailBean.mapsInfo == null) {
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
        registController(mController);
    }

    /**
     * Null or incomplete data shows the retry view and keeps the previously stored bean.
     */
    private void refreshUI(FaceDetailBean faceDetailBean) {
        if (faceDetailBean == null || faceDetailBean.mapsInfo == null) {
            mLoadingView.setLoadFailVisible(true);
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    loadData(false);
                }
            });
            return;
        }
        // Stored before any binding, because faceDownload and the download callbacks read
        // mFaceDetailBean.
        mFaceDetailBean = faceDetailBean;
        mFaceGridAdapter.setHeader(mFaceDetailBean);
        mFaceGridAdapter.setFooter(mFaceDetailBean);
        mTitleBar.setTitleView(faceDetailBean.mapsInfo.name);
        if (faceDetailBean.maps != null) {
            // When maps is null, the face cells keep their previous items.
            mFaceGridAdapter.update(faceDetailBean);
        }
        // bindDetail sets the large image and the description directly on the holder; the name,
        // price and button are set by bindLocalData when the adapter binds the header.
        mFaceHeaderHolder.bindDetail(faceDetailBean);
        mLoadingView.setLoading(false);
    }

    private void hidePop() {
        // No-op when no popup has been created yet or it is already hidden.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Header and footer are both the whole FaceDetailBean, and the items are the pack's individual
     * faces.
     */
    private class FaceGridAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, FaceDetailBean, FaceDetailMapsBean, FaceDetailBean> {

        public void update(FaceDetailBean faceDetailBean) {
            setItems(faceDetailBean.maps);
            notifyDataSetChanged();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // Returns the prebuilt holder instead of inflating one, so the adapter's header is the
            // registered download listener.
            return mFaceHeaderHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.face_grid_item, parent, false);
            // Example: on a 1080 px wide screen each cell is 270 by 270 px.
            int width = ScreenUtils.getScreenWidth(FaceDetailActivity.this) / 4;
            view.setLayoutParams(new RecyclerView.LayoutParams(width, width));
            return new FaceGridHolder(view);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.face_detail_foot_layout, parent, false);
            return new FaceFootHolder(view);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateHeaderViewHolder always returns mFaceHeaderHolder.
            FaceDetailHeaderHolder faceDetailHeaderHolder = (FaceDetailHeaderHolder) holder;
            faceDetailHeaderHolder.bindLocalData(getHeader());
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceGridHolder faceGridHolder = (FaceGridHolder) holder;
            faceGridHolder.bindData(getItem(position));
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceFootHolder faceFootHolder = (FaceFootHolder) holder;
            faceFootHolder.bindData(getFooter());
        }
    }

    /**
     * Keeps the bound bean so showPop can load the face's full image while the cell shows only its
     * icon.
     */
    private class FaceGridHolder extends RecyclerView.ViewHolder {
        FrescoImageView imageView;
        FaceDetailMapsBean faceDetailMapsBean;

        public FaceGridHolder(View itemView) {
            super(itemView);
            imageView = (FrescoImageView) itemView.findViewById(R.id.face_grid_preview);
        }

        public void bindData(FaceDetailMapsBean bean) {
            faceDetailMapsBean = bean;
            imageView.setImageURI(Uri.parse(bean.icon));
        }
    }

    private class FaceFootHolder extends RecyclerView.ViewHolder {
        TextView authorName;
        TextView authorContent;
        FrescoImageView authorIcon;

        public FaceFootHolder(View itemView) {
            super(itemView);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            authorContent = (TextView) itemView.findViewById(R.id.author_content);
            authorIcon = (FrescoImageView) itemView.findViewById(R.id.author_icon);
        }

        /**
         * Requires mapsInfo to be non-null, which refreshUI checks before setFooter. The author
         * icon is set only for a non-empty URL; the name and content are set in every case.
         */
        public void bindData(FaceDetailBean faceDetailBean) {
            if (!TextUtils.isEmpty(faceDetailBean.mapsInfo.authorIcon)) {
                authorIcon.setImageURI(Uri.parse(faceDetailBean.mapsInfo.authorIcon));
            }
            authorName.setText(faceDetailBean.mapsInfo.authorName);
            authorContent.setText(faceDetailBean.mapsInfo.authorContent);
        }
    }

    /**
     * Beyond binding the header, it filters DownloadController events down to tasks tagged with a
     * FaceDownloadEvent whose URL equals the current pack's downloadUrl.
     */
    class FaceDetailHeaderHolder extends RecyclerView.ViewHolder implements DownloadController.DownloadListener {
        public FrescoImageView faceIcon;
        public TextView faceName;
        public TextView faceDynamic;
        public TextView costs;
        public TextView faceContent;
        public TextView faceDownload;
        public ProgressBar downloadProgress;
        public TextView oldGold;
        public FaceDetailBean faceBean;

        public FaceDetailHeaderHolder(View itemView) {
            super(itemView);
            this.faceIcon = (FrescoImageView) itemView.findViewById(R.id.face_detail_icon);
            // Full screen width with height at 7/12 of it: a 1080 px screen gives 1080 by 630.
            this.faceIcon.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(FaceDetailActivity.this), ScreenUtils.getScreenWidth(FaceDetailActivity.this) * 7 / 12));
            this.faceName = (TextView) itemView.findViewById(R.id.face_name);
            this.faceDynamic = (TextView) itemView.findViewById(R.id.face_dynamic);
            this.costs = (TextView) itemView.findViewById(R.id.costs);
            this.faceContent = (TextView) itemView.findViewById(R.id.face_content);
            this.faceDownload = (TextView) itemView.findViewById(R.id.download_button);
            this.downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            this.oldGold = (TextView) itemView.findViewById(R.id.old_gold);
            this.faceDownload.setOnClickListener(mOnClickListener);
        }

        public void bindLocalData(FaceDetailBean faceDetailBean) {
            // Kept for the click handler and the buy and download flows, which read and update its
            // mapsInfo.
            this.faceBean = faceDetailBean;
            this.faceName.setText(faceDetailBean.mapsInfo.name);
            // The dynamic label is shown only when mapsInfo.type is 2; every other type hides it.
            this.faceDynamic.setVisibility(faceDetailBean.mapsInfo.type == 2 ? View.VISIBLE : View.GONE);
            // download equal to 1 selects the "use" label with text_size_face_download; any other
            // value selects the download label with txt_size_b3.
            this.faceDownload.getPaint().setTextSize(faceDetailBean.mapsInfo.download == 1 ? getResources().getDimension(R.dimen.text_size_face_download) : getResources().getDimension(R.dimen.txt_size_b3));
            this.faceDownload.setText(faceDetailBean.mapsInfo.download == 1 ? PetStringUtil.getString(R.string.face_use) : PetStringUtil.getString(R.string.pet_text_494));
            // Three price cases. If gold is positive, costs shows the formatted gold, and oldGold
            // shows a struck-through old price only when it is positive. If gold is zero or less
            // with a positive oldGold, costs shows pet_text_897 beside the struck-through old
            // price. If both are zero or less, costs shows pet_text_1006 and oldGold is blank.
            // Example: gold 5, oldGold 10 shows the price formatted with 5 and "10" struck
            // through.
            if (faceDetailBean.mapsInfo.gold > 0) {
                costs.setTextColor(Color.parseColor("#ffb321"));
                costs.setText(String.format(PetStringUtil.getString(R.string.pet_text_1349), faceDetailBean.mapsInfo.gold));
                if (faceDetailBean.mapsInfo.oldGold > 0) {
                    oldGold.setText(String.format(PetStringUtil.getString(R.string.gold_num), faceDetailBean.mapsInfo.oldGold));
                    // setFlags replaces all of the paint's flags with exactly strike-through plus
                    // anti-aliasing.
                    oldGold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    oldGold.setText("");
                }
            } else {
                if (faceDetailBean.mapsInfo.oldGold > 0) {
                    costs.setText(PetStringUtil.getString(R.string.pet_text_897));
                    costs.setTextColor(Color.parseColor("#f2473d"));
                    oldGold.setText(String.format(PetStringUtil.getString(R.string.gold_num), faceDetailBean.mapsInfo.oldGold));
                    oldGold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    oldGold.setText("");
                    costs.setText(PetStringUtil.getString(R.string.pet_text_1006));
                    costs.setTextColor(Color.parseColor("#ffb321"));
                }
            }
            // Resolves the button state. Unpacked local files give "use". A zip file plus a
            // running task for the URL gives the progress bar at that task's percentage. Any other
            // case gives the download button.
            if (getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(faceDetailBean.mapsInfo)) {
                faceDownload(true, this);
            } else {
                File zipFile = getLoginAccount().getFaceMapStoreManager().getLocalZip(faceDetailBean.mapsInfo);
                if (FileUtils.checkFile(zipFile)) {
                    BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(faceDetailBean.mapsInfo.downloadUrl);
                    if (baseDownloadTask != null) {
                        int smallFileTotalBytes = baseDownloadTask.getSmallFileTotalBytes();
                        int smallFileSoFarBytes = baseDownloadTask.getSmallFileSoFarBytes();
                        // The zero checks avoid dividing by an unknown total. Otherwise the
                        // division is done in float so partial progress is not truncated to 0 by
                        // integer division; 300 of 1200 bytes gives 0.25 * 100 = 25.
                        if (smallFileTotalBytes == 0 || smallFileSoFarBytes == 0) {
                            faceProgress(this, 0);
                        } else {
                            int progress = (int) (Float.valueOf(smallFileSoFarBytes) / Float.valueOf(smallFileTotalBytes) * 100);
                            faceProgress(this, progress);
                        }
                    } else {
                        // With no running task, this path ends with the button in its
                        // not-downloaded state.
                        int id = FileDownloadUtils.generateId(faceDetailBean.mapsInfo.downloadUrl, zipFile.getAbsolutePath());
                        long sofar = FileDownloader.getImpl().getSoFar(id);
                        long total = FileDownloader.getImpl().getTotal(id);
                        if (total > 0 && sofar == total) {
                            faceDownload(false, this);
                        } else {
                            faceDownload(false, this);
                        }
                    }
                } else {
                    faceDownload(false, this);
                }
            }
        }

        public void bindDetail(FaceDetailBean faceDetailBean) {
            // Returns early when mapsInfo.icon is empty, leaving the image and description
            // unchanged even if image has a value; a non-null mapsInfo is required, which
            // refreshUI ensures.
            if (TextUtils.isEmpty(faceDetailBean.mapsInfo.icon)) {
                return;
            }
            if (faceDetailBean.mapsInfo != null) {
                if (!TextUtils.isEmpty(faceDetailBean.mapsInfo.image)) {
                    faceIcon.setImageURI(Uri.parse(faceDetailBean.mapsInfo.image));
                }
                faceContent.setText(faceDetailBean.mapsInfo.content);
            }
        }

        /**
         * Acts only on the download button and checks the network first. A priced pack with
         * buyStatus 0 shows a confirmation dialog whose positive button starts buyAndDownloadFace;
         * no callback is given for the other button. Otherwise an already downloaded pack opens
         * the contacts picker with FACE_USE_REQUEST and the pack id, and any other pack goes to
         * buyAndDownloadFace.
         */
        private View.OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (v.getId() == faceDownload.getId()) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    if (faceBean.mapsInfo.gold > 0 && faceBean.mapsInfo.buyStatus == 0) {
                        String content = String.format(PetStringUtil.getString(R.string.pet_text_292), faceBean.mapsInfo.gold);
                        getDialogModule().showTwoButtonDialog(content, PetStringUtil.getString(R.string.pet_text_ok),
                                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        buyAndDownloadFace();
                                    }
                                }, null);
                    } else {
                        if (faceBean.mapsInfo.download == 1) {
                            ForwardContactsActivity.launchForResult(getActivity(), FACE_USE_REQUEST, faceBean.mapsInfo.id);
                        } else {
                            buyAndDownloadFace();
                        }
                    }
                }
            }
        };

        /**
         * Calls buyFace before every download, including free or already bought packs. On success
         * buyStatus is set to 1 so a later click skips the dialog, then the download starts; on
         * failure only the error detail is toasted and the state is unchanged.
         */
        private void buyAndDownloadFace() {
            registController(FaceController.getInstance().buyFace(getLoginAccount(), faceBean.mapsInfo, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    faceBean.mapsInfo.buyStatus = 1;
                    downloadImg();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(FaceDetailActivity.this, error.getDetail());
                }
            }));
        }

        private void downloadImg() {
            // onStart swaps the button for a progress bar at 0 and records a statistics event.
            // Later percentages arrive through progress() on this holder, not through this
            // Listener.
            registController(FaceController.getInstance().downloadFace(getLoginAccount(), faceBean.mapsInfo, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    faceDownload.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setProgress(0);
                    UmengStatistics.addStatisticEvent(13219);
                }

                @Override
                public void onComplete(Controller controller) {
                    faceDownload(true, mFaceHeaderHolder);
                    // faceDownload(true) already sets the flag on mFaceDetailBean; this sets it on
                    // the holder's own faceBean as well.
                    faceBean.mapsInfo.download = 1;
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    faceDownload(false, mFaceHeaderHolder);
                }
            }));
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Ignores untagged or foreign-tagged tasks, events arriving before any detail has
            // loaded, and tasks for other URLs, so downloads of other packs leave this header
            // alone.
            if (task.getTag() == null) {
                return;
            }
            if (!(task.getTag() instanceof FaceDownloadEvent)) {
                return;
            }
            if (mFaceDetailBean == null || mFaceDetailBean.mapsInfo == null) {
                return;
            }
            if (!task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                return;
            }
            // Same percentage rule as bindLocalData: a zero count shows 0, and 512 of 2048 bytes
            // shows 25.
            if (totalBytes == 0 || soFarBytes == 0) {
                faceProgress(mFaceHeaderHolder, 0);
            } else {
                int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                faceProgress(mFaceHeaderHolder, progress);
            }
        }

        /**
         * Paused, pending, warn, connected, blockComplete and retry make no UI change, so a paused
         * download keeps showing its last percentage.
         */
        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Same four filters as progress(); a matching completion switches the button to "use".
            if (task.getTag() == null) {
                return;
            }
            if (!(task.getTag() instanceof FaceDownloadEvent)) {
                return;
            }
            if (mFaceDetailBean == null || mFaceDetailBean.mapsInfo == null) {
                return;
            }
            if (!task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                return;
            }
            faceDownload(true,mFaceHeaderHolder);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            // Same filters; a matching failure restores the download button and hides the bar.
            if (task.getTag() == null) {
                return;
            }
            if (!(task.getTag() instanceof FaceDownloadEvent)) {
                return;
            }
            if (mFaceDetailBean == null || mFaceDetailBean.mapsInfo == null) {
                return;
            }
            if (!task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                return;
            }
            faceDownload(false,mFaceHeaderHolder);
        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }
    }

    /**
     * Both states make the button visible and hide the progress bar. Only true writes download = 1
     * into mFaceDetailBean.mapsInfo, so mFaceDetailBean must already be set, which refreshUI does
     * before any header bind.
     */
    public void faceDownload(boolean isDownload, FaceDetailHeaderHolder holder) {
        if (isDownload) {
            holder.faceDownload.setTextColor(Color.parseColor("#ffffff"));
            holder.faceDownload.setText(PetStringUtil.getString(R.string.face_use));
            mFaceDetailBean.mapsInfo.download = 1;
            holder.faceDownload.getPaint().setTextSize(getResources().getDimension(R.dimen.text_size_face_download));
            holder.faceDownload.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
        } else {
            holder.faceDownload.setTextColor(Color.parseColor("#ffffff"));
            holder.faceDownload.setText(PetStringUtil.getString(R.string.pet_text_494));
            holder.faceDownload.getPaint().setTextSize(getResources().getDimension(R.dimen.txt_size_b3));
            holder.faceDownload.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the button and shows the bar at the given percentage, which callers compute as 0 to
     * 100.
     */
    public void faceProgress(FaceDetailHeaderHolder holder, int progress) {
        holder.faceDownload.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.VISIBLE);
        holder.downloadProgress.setProgress(progress);
    }

    /**
     * The popup is created on first use and reused afterwards; hidePop runs first so a move
     * between cells replaces the current preview instead of stacking a second one.
     */
    public void showPop(FaceGridHolder holder) {
        hidePop();
        int width = ScreenUtils.dp2px(this, 90);
        if (mPopupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.face_pop_layout, null);
            mPopupWindow = new PopupWindow(contentView, width, width);
            mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.face_pop_background));
        }
        FrescoImageView contentView = (FrescoImageView) mPopupWindow.getContentView().findViewById(R.id.face_grid_preview);
        final ProgressBar progressBar = (ProgressBar) mPopupWindow.getContentView().findViewById(R.id.progress);
        // The spinner stays visible until the GIF either finishes loading or fails.
        progressBar.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        holder.imageView.getLocationOnScreen(location);
        Uri uri = Uri.parse(holder.faceDetailMapsBean.image);
        if (uri != null) {
            contentView.setGifImageURI(uri, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // Placed so the popup's left edge is 17 dp (half of 34 dp) left of the cell and its bottom
        // meets the cell's top. Example at density 3: the popup is 270 px; for a cell at (300,
        // 900), x = 300 - 51 = 249 and y = 900 - 270 = 630.
        mPopupWindow.showAtLocation(holder.imageView, Gravity.NO_GRAVITY, location[0] - ScreenUtils.dp2px(this, 34) / 2, location[1] - mPopupWindow.getHeight());
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Whatever result code the picker returned, the caller receives FACE_USE_REQUEST (2) as
        // the result code along with the picker's data, and this page closes.
        if (requestCode == FACE_USE_REQUEST) {
            setResult(FACE_USE_REQUEST, data);
            finish();
        }
    }
}
