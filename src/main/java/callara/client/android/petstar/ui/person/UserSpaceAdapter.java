/*
 * Builds the rows of a user's space page on an Epoxy-based adapter: fixed header rows (profile
 * header, optional pet row, tab bar) followed by the item rows of whichever tab is selected. Each
 * of the three tabs (posts, photos, articles) keeps its own cached model list and bean list. Paged
 * results are appended to those caches and are pushed into the adapter only when their tab is the
 * one shown. Switching tabs clears the item rows and re-adds the new tab's cached models, so
 * addTabModel must be called before any switch. The shared loading row, which also shows empty and
 * error states, is resized to fill the space below the header before it is shown.
 */
package callara.client.android.petstar.ui.person;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.model.UserPetModel;
import callara.client.android.petstar.ui.person.model.UserPhotoModel;
import callara.client.android.petstar.ui.person.model.UserPostModel;
import callara.client.android.petstar.ui.person.model.UserSpaceHeaderModel;
import callara.client.android.petstar.ui.person.model.UserTabModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceAdapter extends YCEpoxyAdapter {
    private UserSpaceHeaderModel mSpaceHeaderModel;
    private UserPetModel mUserPetModel;
    private UserTabModel mUserTabModel;
    /**
     * Models of the posts tab, kept while another tab is shown so switching back restores them
     * without reloading.
     */
    private List<EpoxyModel<?>> mPosterModelList = new ArrayList<>();
    /**
     * Photo models hold one entry per image rather than one per post.
     */
    private List<UserPhotoModel> mPhotoModelList = new ArrayList<>();
    private List<EpoxyModel<?>> mArticleModelList = new ArrayList<>();

    /**
     * Beans as received, one per post; their counts are reported separately from model counts
     * because one post can yield several photo models.
     */
    private List<PosterBean> mPhotoBeanList = new ArrayList<>();
    private List<PosterBean> mPosterBeanList = new ArrayList<>();
    private List<MomentPostBean> mArticleBeanList = new ArrayList<>();

    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    /**
     * The two models are also handed to the base adapter; they are kept here so they can be
     * resized and shown directly.
     */
    public UserSpaceAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        super(loadingModel, loadMoreModel);
        mLoadingModel = loadingModel;
        mLoadMoreModel = loadMoreModel;
    }

    /**
     * Returns the cached list itself, so changes made by the caller affect what a later tab switch
     * re-adds.
     */
    public List<EpoxyModel<?>> getPostItems() {
        return mPosterModelList;
    }

    public List<UserPhotoModel> getPhotoItems() {
        return mPhotoModelList;
    }

    /**
     * Does nothing when posts are already shown; otherwise it replaces all item rows with the
     * cached post models.
     */
    public void switchToPost() {
        if (!isPostType()) {
            mUserTabModel.switchToPost();
            clearAllItemModel();
            addItemModels(mPosterModelList);
        }
    }

    public void switchToPhoto() {
        if (!isPhotoType()) {
            mUserTabModel.switchToPhoto();
            clearAllItemModel();
            addItemModels(mPhotoModelList);
        }
    }

    public void switchToArticle() {
        if (!isArticleType()) {
            mUserTabModel.switchToArticle();
            clearAllItemModel();
            addItemModels(mArticleModelList);
        }
    }

    public boolean isPostType() {
        return mUserTabModel != null && mUserTabModel.isPostType();
    }

    public boolean isArticleType() {
        return mUserTabModel != null && mUserTabModel.isArticle();
    }

    public boolean isPhotoType() {
        return mUserTabModel != null && mUserTabModel.isPhotoType();
    }

    /**
     * Adds the profile header only once; a false return tells the caller the header already exists
     * and updateHeadModelWith should be used instead.
     */
    public boolean addHeadModelsWith(UserInfoBean headInfo, UserSpaceHeaderModel.OnHeaderClickListener onHeaderClickListener, ViewPager.OnPageChangeListener onHeadPagerChangeListener) {
        if (mSpaceHeaderModel == null) {
            mSpaceHeaderModel = new UserSpaceHeaderModel(headInfo);
            mSpaceHeaderModel.setOnHeaderClickListener(onHeaderClickListener);
            mSpaceHeaderModel.setOnHeadPagerChangeListener(onHeadPagerChangeListener);
            addHeaderModel(mSpaceHeaderModel);
            return true;
        }
        return false;
    }

    /**
     * Requires addHeadModelsWith to have run first, since the header model is dereferenced
     * unconditionally.
     */
    public void updateHeadModelWith(UserInfoBean headInfo) {
        mSpaceHeaderModel.setDetailInfo(headInfo);
        notifyModel(mSpaceHeaderModel);
    }

    /**
     * The pet row is shown on the user's own profile even with no pets, and on another user's
     * profile only when at least one pet exists; otherwise an existing pet row is removed.
     */
    public void addPetModelWith(UserInfoBean userInfo, UserPetModel.OnPetModelClickListener onPetClickListener) {
        if (userInfo.isMe() || (userInfo.pets != null && userInfo.pets.size() > 0)) {
            if (mUserPetModel == null) {
                mUserPetModel = new UserPetModel(userInfo.pets, userInfo.isMe());
                addHeaderModel(mUserPetModel);
            } else {
                mUserPetModel.setPetList(userInfo.pets);
                notifyModel(mUserPetModel);
            }
            // The listener is set on both a newly created and a reused pet model.
            mUserPetModel.setPetClickListener(onPetClickListener);
        } else {
            if (mUserPetModel != null) {
                removeModel(mUserPetModel);
            }
        }
    }

    /**
     * Creates the tab bar once; later calls leave the existing tab model and its listener
     * unchanged and return false.
     */
    public boolean addTabModel(int tabSpan, boolean showPhotoCount, UserTabModel.OnUserTabClickListener onUserTabClickListener) {
        if (mUserTabModel == null) {
            mUserTabModel = new UserTabModel(tabSpan, showPhotoCount);
            mUserTabModel.setOnUserTabClickListener(onUserTabClickListener);
            addHeaderModel(mUserTabModel);
            return true;
        }
        return false;
    }

    public UserTabModel getTabModel() {
        return mUserTabModel;
    }

    /**
     * Returns null until the profile header has been added.
     */
    public UserInfoBean getUserInfoBean() {
        if (mSpaceHeaderModel != null) {
            return mSpaceHeaderModel.getData();
        }
        return null;
    }

    /**
     * A refresh empties the post cache before appending, so a first page replaces old data while
     * later pages extend it.
     */
    public void addUserPosterModel(GetMyPostsBean posterList, boolean isRefresh, UserPostModel.OnPostClickListener onPostClickListener) {
        if (isRefresh) {
            // Only the tab shown has its rows in the list: a late page of another tab leaves them.
            if (isPostType()) {
                clearAllItemModel();
            }
            mPosterModelList.clear();
            mPosterBeanList.clear();
        }
        // The models are built from this page alone, so date grouping restarts at each page
        // boundary.
        List<EpoxyModel<?>> list = getPosterItemModels(posterList, onPostClickListener);
        mPosterModelList.addAll(list);
        mPosterBeanList.addAll(posterList.postList);
        if (isPostType()) {
            addItemModels(list);
        }
    }

    /**
     * Mirrors addUserPosterModel for the articles tab, using the moment post list of the response.
     */
    public void addArticleModel(GetMomentsPostListBean articleList, boolean isRefresh, UserPostModel.OnPostClickListener onPostClickListener) {
        if (isRefresh) {
            if (isArticleType()) {
                clearAllItemModel();
            }
            mArticleModelList.clear();
            mArticleBeanList.clear();
        }
        List<EpoxyModel<?>> list = getArticleItemModels(articleList, onPostClickListener);
        mArticleModelList.addAll(list);
        mArticleBeanList.addAll(articleList.posts);
        if (isArticleType()) {
            addItemModels(list);
        }
    }

    /**
     * Mirrors addUserPosterModel for the photos tab, except that each image becomes its own model.
     */
    public void addUserPhoto(GetMyPostsBean posterList, boolean isRefresh, UserPhotoModel.OnPhotoClickListener onPhotoClickListener) {
        if (isRefresh) {
            if (isPhotoType()) {
                clearAllItemModel();
            }
            mPhotoModelList.clear();
            mPhotoBeanList.clear();
        }
        mPhotoBeanList.addAll(posterList.postList);
        // Must run before mPhotoModelList grows, because each model's running index starts at the
        // cached count; e.g. 10 cached photos and a page with posts of 2 and 3 images gives
        // indexes 10 to 14.
        List<UserPhotoModel> list = getPhotoItemModels(posterList, onPhotoClickListener);
        mPhotoModelList.addAll(list);
        if (isPhotoType()) {
            addItemModels(list);
        }
    }

    /**
     * Walks the page in order, comparing each post's creation time with the previous one to decide
     * whether it opens a new day and whether it needs a year header.
     */
    private List<EpoxyModel<?>> getPosterItemModels(GetMyPostsBean posterList, UserPostModel.OnPostClickListener onPostClickListener) {
        List<EpoxyModel<?>> list = new ArrayList<>();
        if (posterList != null && posterList.postList != null && posterList.postList.size() > 0) {
            long previousPostTime = 0;
            boolean showDateTip;
            boolean isAddHeader;
            for (PosterBean posterBean : posterList.postList) {
                long createTime = posterBean.getCreateTime();
                // Because previousPostTime starts at zero, the first post of a page never gets a
                // year header. A later post gets one when its year differs from the post before
                // it, e.g. a post from early in one year that follows a post from late in the
                // previous year.
                isAddHeader = !DateUtils.isSameYear(previousPostTime, createTime) && previousPostTime != 0;
                showDateTip = !DateUtils.isSameDay(previousPostTime, createTime);
                UserPostModel userPostModel = new UserPostModel(posterBean, showDateTip, isAddHeader);
                userPostModel.setOnPostClickListener(onPostClickListener);
                list.add(userPostModel);
                previousPostTime = createTime;
            }
        }
        return list;
    }

    private List<EpoxyModel<?>> getArticleItemModels(GetMomentsPostListBean posterList, UserPostModel.OnPostClickListener onPostClickListener) {
        List<EpoxyModel<?>> list = new ArrayList<>();
        if (posterList != null && posterList.posts != null && posterList.posts.size() > 0) {
            long previousPostTime = 0;
            boolean showDateTip;
            boolean isAddHeader;
            for (int position = 0; position < posterList.posts.size(); position++) {
                MomentPostBean momentPostBean = posterList.posts.get(position);
                long createTime = momentPostBean.getCreateTime();
                isAddHeader = !DateUtils.isSameYear(previousPostTime, createTime) && previousPostTime != 0;
                showDateTip = !DateUtils.isSameDay(previousPostTime, createTime);
                // Each moment is wrapped in a PosterBean so the same post model can render both
                // tabs.
                UserPostModel userPostModel = new UserPostModel(new PosterBean(momentPostBean), showDateTip, isAddHeader);
                userPostModel.setOnPostClickListener(onPostClickListener);
                list.add(userPostModel);
                previousPostTime = createTime;
            }
        }
        return list;
    }

    /**
     * Produces one model per image, passing the image's index within its post and its running
     * index across the whole photos tab; a post with null images contributes nothing.
     */
    private List<UserPhotoModel> getPhotoItemModels(GetMyPostsBean posterList, UserPhotoModel.OnPhotoClickListener onPhotoClickListener) {
        List<UserPhotoModel> list = new ArrayList<>();
        if (posterList != null && posterList.postList != null && posterList.postList.size() > 0) {
            for (PosterBean posterBean : posterList.postList) {
                List<ImageUrlBean> images = posterBean.getImages();
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        UserPhotoModel userPhotoModel = new UserPhotoModel(posterBean, i, mPhotoModelList.size() + list.size());
                        userPhotoModel.setOnPhotoClickListener(onPhotoClickListener);
                        list.add(userPhotoModel);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Needs the profile header to exist, since getUserInfoBean is dereferenced; the user's own
     * profile gets a tip plus an action label, and another user's profile gets the tip only.
     */
    public void showNoPosterData(RecyclerView recyclerView) {
        if (getUserInfoBean().isMe()) {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_posts_tip_me), PetStringUtil.getString(R.string.send_posts));
        } else {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_posts_tip_other));
        }
        resizeLoadingModelForShowNoData(recyclerView);
    }

    public void showNoPhotoData(RecyclerView recyclerView) {
        if (getUserInfoBean().isMe()) {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_photo_tip_me), PetStringUtil.getString(R.string.send_posts));
        } else {
            setupLoadEmpty(PetStringUtil.getString(R.string.no_photo_tip_other));
        }
        resizeLoadingModelForShowNoData(recyclerView);
    }

    /**
     * Anchors the size on the pet row when it exists, otherwise on the profile header. The height
     * is the list height minus the anchor's bottom edge, e.g. a 1800 px list with the anchor
     * ending at 700 gives 1100. The resize is skipped while the anchor has no bound view.
     */
    private void resizeLoadingModelForShowNoData(RecyclerView recyclerView) {
        YCEpoxyModelWithHolder headerModel;
        if (mUserPetModel != null) {
            headerModel = mUserPetModel;
        } else {
            headerModel = mSpaceHeaderModel;
        }
        if (headerModel != null && headerModel.getHolder() != null && headerModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - headerModel.getHolder().getItemView().getBottom());
        }
        showModel(mLoadingModel);
        notifyModel(mLoadingModel);
    }

    /**
     * Uses the same sizing as the empty state, after switching the loading row to the failure
     * text.
     */
    public void showError(RecyclerView recyclerView, String error) {
        setupLoadFailure(error);
        YCEpoxyModelWithHolder headerModel;
        if (mUserPetModel != null) {
            headerModel = mUserPetModel;
        } else {
            headerModel = mSpaceHeaderModel;
        }
        if (headerModel != null && headerModel.getHolder() != null && headerModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - headerModel.getHolder().getItemView().getBottom());
        }
        showModel(mLoadingModel);
        notifyModel(mLoadingModel);
    }

    /**
     * Sizes the loading row the same way before the base adapter shows it as loading.
     */
    public void setupLoading(RecyclerView recyclerView) {
        YCEpoxyModelWithHolder headerModel;
        if (mUserPetModel != null) {
            headerModel = mUserPetModel;
        } else {
            headerModel = mSpaceHeaderModel;
        }
        if (headerModel != null && headerModel.getHolder() != null && headerModel.getHolder().getItemView() != null) {
            mLoadingModel.reSize(recyclerView.getWidth(), recyclerView.getHeight() - headerModel.getHolder().getItemView().getBottom());
        }
        super.setupLoading();
    }

    public boolean hasPostItems() {
        return mPosterModelList != null && mPosterModelList.size() > 0;
    }

    public boolean hasPhotoItems() {
        return mPhotoModelList != null && mPhotoModelList.size() > 0;
    }

    public boolean hasArticleItems() {
        return mArticleModelList != null && mArticleModelList.size() > 0;
    }

    /**
     * These bean counts can differ from the model counts, notably for photos, where one post gives
     * a model per image.
     */
    public int getArticleBeanListCount() {
        return mArticleBeanList.size();
    }

    public int getPosterBeanListCount() {
        return mPosterBeanList.size();
    }

    public int getPhotoBeanListCount() {
        return mPhotoBeanList.size();
    }

    /**
     * Rebinds only the current rows whose model asks for a payload, passing an empty payload so
     * they can update in place instead of fully rebinding.
     */
    public void notifyAllNeedPlayLoadModes() {
        List<EpoxyModel<?>> models = getItemModels();
        for (EpoxyModel<?> epoxyModel : models) {
            if (epoxyModel instanceof IYCModel && ((IYCModel) epoxyModel).needPayload()) {
                notifyModel(epoxyModel, "");
            }
        }
    }

    /**
     * Clears the cached post and photo beans and models after the base adapter has released its
     * own state.
     */
    @Override
    public void release() {
        super.release();
        mPhotoBeanList.clear();
        mPhotoModelList.clear();
        mPosterBeanList.clear();
        mPosterModelList.clear();
    }
}
