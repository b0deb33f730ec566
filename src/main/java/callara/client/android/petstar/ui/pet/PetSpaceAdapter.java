/*
 * Builds the pet space list on top of YCEpoxyAdapter: header models (pet details, a tab switcher
 * and, on one's own space, an add-record entry) sit above one swappable set of item models. Record
 * and photo pages are each cached as models and as raw beans when they arrive, but only the set
 * matching the current tab is pushed into the adapter, so switching tabs clears the items and
 * replays the other cached list. The tab model must exist before items show or tabs switch, and
 * addHeadModelsWith sets mIsMe, which gates the add-record entry and the empty-state text.
 * Loading, empty and error states all reuse the single loading model, sized to fill the space
 * below the last header.
 */
package callara.client.android.petstar.ui.pet;

import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.bean.PetPhotoBean;
import callara.client.android.library.http.bean.PetPhotoListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.model.PetPhotoModel;
import callara.client.android.petstar.ui.pet.model.PetRecordAddModel;
import callara.client.android.petstar.ui.pet.model.PetRecordModel;
import callara.client.android.petstar.ui.pet.model.PetSpaceHeaderModel;
import callara.client.android.petstar.ui.pet.model.PetTabModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class PetSpaceAdapter extends YCEpoxyAdapter {

    /**
     * Also handed to the superclass; kept here so it can be resized and shown for loading, empty
     * and error states.
     */
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    /**
     * False until addHeadModelsWith runs, so earlier calls add no add-record entry and use the
     * other-user empty texts.
     */
    private boolean mIsMe;

    private PetSpaceHeaderModel mHeaderModel;
    private PetTabModel mPetTabModel;
    private PetRecordAddModel mAddRecordModel;
    /**
     * Record models for every page loaded so far, kept while the photo tab is shown so
     * switchToPost can replay them.
     */
    private List<EpoxyModel<?>> mRecordModelList = new ArrayList<>();
    /**
     * Holds one model per image, so its size can exceed the photo bean count.
     */
    private List<PetPhotoModel> mPhotoModelList = new ArrayList<>();

    private List<PetRecordBean> mRecordBeanList = new ArrayList<>();
    private List<PetPhotoBean> mPhotoBeanList = new ArrayList<>();

    public PetSpaceAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        super(loadingModel, loadMoreModel);
        this.mLoadingModel = loadingModel;
        this.mLoadMoreModel = loadMoreModel;
    }

    /**
     * Both type checks return false until addTabModel has run, so pages added before that are
     * cached but not displayed.
     */
    public boolean isPostType() {
        return mPetTabModel != null && mPetTabModel.isPostType();
    }

    public boolean isPhotoType() {
        return mPetTabModel != null && mPetTabModel.isPhotoType();
    }

    /**
     * Only the first call creates and adds the header and stores the listener; later calls refresh
     * its data and rebind it, ignoring the listener argument.
     */
    public void addHeadModelsWith(GetPetDetailBean petDetailBean, boolean myself,
                                  PetSpaceHeaderModel.OnPetHeaderListener onPetHeaderListener) {
        this.mIsMe = myself;
        if (mHeaderModel == null) {
            mHeaderModel = new PetSpaceHeaderModel(petDetailBean, myself);
            addHeaderModel(mHeaderModel);
            mHeaderModel.setOnPetHeaderListener(onPetHeaderListener);
        } else {
            mHeaderModel.setData(petDetailBean);
            notifyModel(mHeaderModel);
        }
    }

    /**
     * Returns true only on the first call; later calls ignore both arguments, keeping the original
     * tab type and listener.
     */
    public boolean addTabModel(int tabType, PetTabModel.OnUserTabClickListener onUserTabClickListener) {
        if (mPetTabModel == null) {
            mPetTabModel = new PetTabModel(tabType);
            mPetTabModel.setOnUserTabClickListener(onUserTabClickListener);
            addHeaderModel(mPetTabModel);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the entry at most once and only after addHeadModelsWith has marked the space as the
     * user's own.
     */
    public void addAddRecordModel(OnClickListener onClickListener) {
        if (mIsMe && mAddRecordModel == null) {
            mAddRecordModel = new PetRecordAddModel();
            mAddRecordModel.setOnItemClickListener(onClickListener);
            addHeaderModel(mAddRecordModel);
        }
    }

    public PetTabModel getTabModel() {
        return mPetTabModel;
    }

    /**
     * The bean and its records list must be non-null, since the records are appended directly.
     * Reset clears every item model on screen plus the cached record lists, leaving cached photos
     * alone. New models are always cached but only shown while the post tab is active.
     */
    public void addRecordModel(GetUserRecordListBean recordListBean, boolean reset, PetRecordModel.OnRecordClickListener onRecordClickListener) {
        if (reset) {
            clearAllItemModel();
            mRecordModelList.clear();
            mRecordBeanList.clear();
        }
        List<EpoxyModel<?>> modelList = getPosterItemModels(recordListBean, onRecordClickListener);
        mRecordModelList.addAll(modelList);
        mRecordBeanList.addAll(recordListBean.records);
        if (isPostType()) {
            addItemModels(modelList);
        }
    }

    /**
     * The photo models are built before being appended to mPhotoModelList, because
     * getPhotoItemModels numbers new models from that list's current size.
     */
    public void addPetPhotoModel(PetPhotoListBean photoListBean, boolean reset, PetPhotoModel.OnPhotoClickListener onPhotoClickListener) {
        if (reset) {
            clearAllItemModel();
            mPhotoModelList.clear();
            mPhotoBeanList.clear();
        }
        mPhotoBeanList.addAll(photoListBean.photos);
        List<PetPhotoModel> photoModelList = getPhotoItemModels(photoListBean, onPhotoClickListener);
        mPhotoModelList.addAll(photoModelList);
        if (isPhotoType()) {
            addItemModels(photoModelList);
        }
    }

    /**
     * Each record's date flags compare it with the record before it, the first with the current
     * time. For records created on days A, A, B, the second gets newDate false and the third true.
     * Once a record with createTime 0 has been seen, the next one never gets newYear.
     */
    private List<EpoxyModel<?>> getPosterItemModels(GetUserRecordListBean records,
                                                    PetRecordModel.OnRecordClickListener onRecordClickListener) {
        long date = System.currentTimeMillis();
        List<EpoxyModel<?>> modelList = new ArrayList<>();
        if (records != null && records.records != null && records.records.size() > 0) {

            for (PetRecordBean record : records.records) {
                boolean newYear = !DateUtils.isSameYear(date, record.getCreateTime()) && date != 0;
                boolean newDate = !DateUtils.isSameDay(date, record.getCreateTime());
                PetRecordModel recordModel = new PetRecordModel(record, newDate, newYear);
                recordModel.setOnRecordClickListener(onRecordClickListener);
                modelList.add(recordModel);
                date = record.getCreateTime();
            }
        }

        return modelList;
    }

    /**
     * Creates one model per image of each photo bean, numbering them continuously across pages:
     * with 5 cached models and beans holding 2 and 3 images, the new models get positions 5–6 and
     * 7–9. Beans whose image list is null add nothing; each bean's record must be non-null.
     */
    private List<PetPhotoModel> getPhotoItemModels(PetPhotoListBean photoListBean, PetPhotoModel.OnPhotoClickListener onPhotoClickListener) {
        List<PetPhotoModel> modelList = new ArrayList<>();
        if (photoListBean != null && photoListBean.photos != null && photoListBean.photos.size() > 0) {
            for (PetPhotoBean petPhotoBean : photoListBean.photos) {
                List images = petPhotoBean.record.getImages();
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        PetPhotoModel model = new PetPhotoModel(petPhotoBean, i, mPhotoModelList.size() + modelList.size());
                        model.setOnPhotoClickListener(onPhotoClickListener);
                        modelList.add(model);
                    }
                }
            }
        }

        return modelList;
    }

    /**
     * The owner gets a tip plus the send-posts action text; other viewers get only a tip.
     */
    public void showNoPosterData(RecyclerView recyclerView) {
        if (mIsMe) {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_posts_tip_me),
                    PetStringUtil.getString(R.string.send_posts));
        } else {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_posts_tip_other));
        }

        resizeLoadingModelForShowNoData(recyclerView);
    }

    public void showNoPhotoData(RecyclerView recyclerView) {
        if (mIsMe) {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_photo_tip_me),
                    PetStringUtil.getString(R.string.send_posts));
        } else {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_photo_tip_other));
        }

        resizeLoadingModelForShowNoData(recyclerView);
    }

    /**
     * Uses the tab as the last header, or the pet header when there is no tab. With a 1600 px
     * RecyclerView and that view's bottom at 600 px, the loading model becomes 1000 px tall. If
     * the view is not bound yet, the previous size is kept.
     */
    private void resizeLoadingModelForShowNoData(RecyclerView recyclerView) {
        YCEpoxyModelWithHolder lastItemModel = this.mPetTabModel != null ? this.mPetTabModel : this.mHeaderModel;
        if (lastItemModel != null && lastItemModel.getHolder() != null && lastItemModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - lastItemModel.getHolder().getItemView().getBottom());
        }
        showModel(mLoadingModel);
        notifyModel(mLoadingModel);
    }

    /**
     * Sized like the empty state, but shows the failure text.
     */
    public void showError(RecyclerView recyclerView, String errorDesc) {
        YCEpoxyModelWithHolder lastItemModel = this.mPetTabModel != null ? this.mPetTabModel : this.mHeaderModel;
        setupLoadFailure(errorDesc);
        if (lastItemModel != null && lastItemModel.getHolder() != null && lastItemModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - lastItemModel.getHolder().getItemView().getBottom());
        }
        showModel(mLoadingModel);
        notifyModel(mLoadingModel);
    }

    /**
     * Measures below the pet header only, not the tab, so the loading view may overlap a tab that
     * is already shown.
     */
    public void setupLoading(RecyclerView recyclerView) {
        if (mHeaderModel != null && mHeaderModel.getHolder() != null && mHeaderModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - mHeaderModel.getHolder().getItemView().getBottom());
        }
        super.setupLoading();
    }

    public boolean hasRecordItems() {
        return mRecordModelList != null && mRecordModelList.size() > 0;
    }

    public boolean hasPhotoItems() {
        return mPhotoModelList != null && mPhotoModelList.size() > 0;
    }

    public int getRecordBeanListCount() {
        return mRecordBeanList.size();
    }

    public int getPhotoBeanListCount() {
        return mPhotoBeanList.size();
    }

    /**
     * Returns the cached list itself, so changes made by the caller alter the adapter's photo
     * cache.
     */
    public List<PetPhotoModel> getPhotoItems() {
        return mPhotoModelList;
    }

    /**
     * Rebinds each shown model that reports needPayload with an empty-string payload, so
     * RecyclerView does a partial bind instead of a full one.
     */
    public void notifyAllNeedPlayLoadModes() {
        for (EpoxyModel<?> model : getItemModels()) {
            if (model instanceof IYCModel && ((IYCModel) model).needPayload()) {
                notifyModel(model, "");
            }
        }
    }

    /**
     * Needs the tab model to exist; with none, isPostType is false and the tab call fails on null.
     * The add-record entry is re-added here because switchToPhoto removes it.
     */
    public void switchToPost() {
        if (!isPostType()) {
            mPetTabModel.switchToPost();
            clearAllItemModel();
            addItemModels(mRecordModelList);
            if (mAddRecordModel != null) {
                addHeaderModel(mAddRecordModel);
            }
        }
    }

    /**
     * Removes the add-record entry even when the photo tab is already active, so repeated calls
     * keep it hidden. Needs the tab model, as switchToPost does.
     */
    public void switchToPhoto() {
        if (!isPhotoType()) {
            mPetTabModel.switchToPhoto();
            clearAllItemModel();
            addItemModels(mPhotoModelList);
        }

        if (mAddRecordModel != null) {
            removeModel(mAddRecordModel);
        }
    }

    /**
     * Header, tab and add-record fields are not reset, so later add calls treat those models as
     * already created.
     */
    @Override
    public void release() {
        super.release();
        mPhotoBeanList.clear();
        mPhotoModelList.clear();
        mRecordBeanList.clear();
        mRecordModelList.clear();
    }
}
