/*
 * Shows one section of dynamics: it reads a section id from the launching intent, requests the
 * section detail through DynamicController, and turns the result into rows of a RecyclerView. A
 * cached result and the network result both pass through the same listener, which stores the bean,
 * sets the title, header and cover image, and rebuilds the list from the bean's mods. A pull-zoom
 * decoration draws the cover behind the header and fades title bar views as the list scrolls.
 * After loading, event bus handlers change the beans held by the list's models in place and
 * refresh only those models. The handlers are registered in onPostCreate and unregistered in
 * onSafeRelease.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.SectionDetailBean;
import callara.client.android.library.bean.SectionModBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicTitleModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SampleAdModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SectionDetailHeadModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SectionDetailItemModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.raise.model.TitleTextModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SectionDetailActivity extends PetstarActivity {

    /**
     * Besides the title text, its background and its back icon are handed to the pull-zoom
     * decoration, so they change as the header scrolls.
     */
    private TitleBar mTitleBar;

    private RecyclerView mRecyclerView;
    /**
     * Stays null when onSafeCreate finishes early for a missing id, which is why onSafeDestroy and
     * every event handler check it before use.
     */
    private SectionDetailAdapter mSectionDetailAdapter;
    /**
     * Created in initPullZoomDecoration; the cover bitmap is set on it rather than on a view of
     * the header row.
     */
    private YCPullZoomDecoration mPullZoomDecoration;

    /**
     * A null activity makes this a no-op; the id travels under the "sectionId" extra that
     * onSafeCreate reads back.
     */
    public static void launch(Activity activity, long id) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, SectionDetailActivity.class)
                .putExtra("sectionId", id));
    }

    /**
     * Always positive once the screen is past onSafeCreate; a missing extra reads as 0 and closes
     * the screen.
     */
    private long mSectionId;
    /**
     * Last bean delivered by the listener; addSectionModels reads its ads, so the listener must
     * assign it before it builds models.
     */
    private SectionDetailBean mSectionDetailBean;
    /**
     * Kept so that a new detail request cancels the one still running, and only one listener can
     * feed the adapter at a time.
     */
    private Controller mLastGetListController;
    /**
     * Only the most recent like or unlike request is kept; starting another cancels it.
     */
    private Controller mLastLikeController;
    /**
     * Holds the cover download so that a second cover URL cancels the first download before
     * starting its own.
     */
    private Controller mDownLoadCoverController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_section_detail);

        mSectionId = getIntent().getLongExtra("sectionId", 0);

        // Zero or a negative id cannot name a section, so the screen closes before any views or
        // requests are set up.
        if (mSectionId <= 0) {
            finish();
            return;
        }

        // Order matters: initPullZoomDecoration uses both mTitleBar and mRecyclerView, so the
        // title bar and the list must exist first.
        initTitleBar();
        initView();
        initPullZoomDecoration();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Loading starts here rather than in onSafeCreate, after the views and decoration are in
        // place.
        super.onPostCreate(savedInstanceState);
        // A screen closed in onSafeCreate (no section id) has no adapter to load into.
        if (isFinishing()) {
            return;
        }
        // Registered only when the screen is not finishing, paired with the unregister in
        // onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // The same call with the clear flag set is used by the retry clicks on the empty and
        // failure rows.
        getTopicDetail(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Guards the early-finish case in which initView never ran and no adapter exists.
        if (mSectionDetailAdapter != null) {
            mSectionDetailAdapter.release();
        }
    }

    /**
     * Cancels the previous detail request first, so a retry while a load is running leaves only
     * the newest listener feeding the adapter.
     */
    private void getTopicDetail(boolean isClear) {
        cancelController(mLastGetListController);
        mLastGetListController = DynamicController.getInstance().getSectionDetail(getLoginAccount(), isClear, mSectionId, getListener());
        registController(mLastGetListController);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, rows that are rebuilt or notified change in place instead of
        // animating.
        mRecyclerView.setItemAnimator(null);
        mSectionDetailAdapter = new SectionDetailAdapter();
        mRecyclerView.setAdapter(mSectionDetailAdapter);
    }

    /**
     * Sets up the header zoom: the decoration is both an item decoration and a touch listener on
     * the list, and it finds the header by the head_layout id.
     */
    private void initPullZoomDecoration() {
        mPullZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.head_layout);
        mRecyclerView.addItemDecoration(mPullZoomDecoration);
        mRecyclerView.addOnItemTouchListener(mPullZoomDecoration);
        // A filled paint in a fixed color, drawn over the header's content rect in onDraw;
        // onDrawOver draws nothing.
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.c4B000000));
        mPullZoomDecoration.setDrawingController(new PullZoomDecoration.DrawingController() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state, Rect contentRect) {

            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state, Rect contentRect) {
                c.drawRect(contentRect, paint);
            }
        });

        // The title text and the title bar background (toward the vi color) are tied to the scroll
        // of the header; the shadow view is added with a false flag.
        mPullZoomDecoration.addViewForGradient(mTitleBar.getTitleView());
        mPullZoomDecoration.addViewBackgroundColorForGradient(mTitleBar, ContextCompat.getColor(getContext(), R.color.vi));
        mPullZoomDecoration.addViewForGradient(findViewById(R.id.shadow), false);

        Drawable backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
        Drawable backWhiteDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
        // Both back icons are stacked in one LayerDrawable that becomes the title bar's left view.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backDrawable, backWhiteDrawable});
        mTitleBar.setLeftView(layerDrawable);

        // Receives the same two drawable instances that sit in the layer, so changes the
        // decoration makes to them show up in the back icon.
        mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(), backDrawable, backWhiteDrawable);
    }

    /**
     * Looks up the URL in the image loader's disk cache first; a file that passes
     * FileUtils.checkFile is decoded at once, otherwise the picture is downloaded. During the
     * download the default picture is shown centered, and the downloaded file is decoded through
     * setCover when it arrives.
     */
    private void setUpCover(String url) {
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        if (!FileUtils.checkFile(file)) {
            // Cancels a download still running for an earlier cover before the new one starts.
            cancelController(mDownLoadCoverController);
            mDownLoadCoverController = PictureController.getInstance().downloadPic(
                    AccountManager.getInstance().getLoginAccount(),
                    url,
                    new Listener<File>() {

                        @Override
                        public void onStart(Controller controller) {
                            super.onStart(controller);
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_pic_l);
                            mPullZoomDecoration.setImageBitmap(bitmap, PullZoomDecoration.ScaleType.CENTER);
                        }

                        @Override
                        public void onNext(Controller controller, File data) {
                            super.onNext(controller, data);
                            setCover(data);
                        }
                    });
            registController(mDownLoadCoverController);

        } else {
            setCover(file);
        }
    }

    /**
     * Decodes the whole file into a bitmap for the decoration. A failure is logged under the
     * "PullZoomModel" tag and swallowed, so the header keeps whatever image it already had, such
     * as the default picture.
     */
    private void setCover(File coverFile) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(coverFile.getPath());
            mPullZoomDecoration.setImageBitmap(bitmap);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("PullZoomModel", new ClientException(e).getDetail());
        }
    }

    /**
     * Returns without a dialog when the bean is null or the activity is gone. On confirmation the
     * matching delete request is sent; only its errors are shown here, as a toast, and the list
     * itself loses rows only through the DynamicDeleteEvent handler.
     */
    public void showDeleteDialog(final DynamicBean dynamicBean) {
        if (dynamicBean == null || getActivity() == null) {
            return;
        }

        getDialogModule().showTwoBtnDialog(
                PetStringUtil.getString(R.string.pet_text_1225),
                PetStringUtil.getString(R.string.pet_text_48),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (dynamicBean.getDynamicType() != 2) {
                            DynamicController.getInstance().deleteShareDynamic(getLoginAccount(), dynamicBean.getId(), new Listener<Boolean>() {

                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    super.onError(controller, exception);
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            });
                        } else if (dynamicBean.getDynamicType() != 1) {
                            DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), dynamicBean.getId(), dynamicBean.getMomentPostBean().topics, new Listener<Boolean>() {

                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    super.onError(controller, exception);
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            });
                        }
                    }
                },
                null);
    }

    /**
     * Returns false without sending anything when a visitor or avatar interception blocks the
     * action, and true once a request has been sent. The current liked flag chooses unlike or
     * like; the listener is null, so the list's like state changes only through the
     * DynamicLikeChangeEvent handler.
     */
    private boolean clickLike(MediaBean dynamicBean) {
        if (InterceptUtils.interceptVistor()) {
            return false;
        }
        if (InterceptUtils.interceptAvatar()) {
            return false;
        }
        // Cancels an earlier like request so that quick repeated taps leave only the latest one
        // running.
        cancelController(mLastLikeController);
        if (dynamicBean.isLiked()) {
            mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(), dynamicBean.getId(), dynamicBean.getDynamicType(), null);
            registController(mLastLikeController);
        } else {
            mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(), dynamicBean.getId(), dynamicBean.getDynamicType(), null);
            registController(mLastLikeController);
            // The statistic is recorded only for likes, not for unlikes.
            UmengStatistics.addStatisticEvent(40101005, 4L);
        }
        return true;
    }

    /**
     * Builds the listener that drives the screen's states: a cached bean fills the list early, a
     * cache miss shows the loading row, the network bean rebuilds the list, completion with no
     * rows shows the empty text, and an error shows a failure row or, when rows already exist, a
     * toast.
     */
    private Listener<SectionDetailBean> getListener() {
        return new Listener<SectionDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, SectionDetailBean data) {
                // The screen may be gone when the result arrives; nothing is touched then.
                if (getActivity() == null) {
                    return;
                }
                // The cache path stores the bean only when it is non-null, so a null cache result
                // keeps the previous bean.
                if (data != null) {
                    mSectionDetailBean = data;
                    setTitle(data.title);
                    // The header row and the cover are set up only when a cover image URL exists;
                    // a section without one shows no header row.
                    if (!TextUtils.isEmpty(data.coverImage)) {
                        mSectionDetailAdapter.setupHeader(data);
                        setUpCover(data.coverImage);
                    }
                    if (data.mods != null) {
                        // Builds the full list of rows from the mods and passes it to
                        // replaceItemModels, as onNext does again for the network result.
                        mSectionDetailAdapter.addSectionModels(data.mods);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // A cache miss shows the loading row until onNext or onError arrives.
                mSectionDetailAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, SectionDetailBean data) {
                if (getActivity() == null) {
                    return;
                }
                // Stored even when null, unlike the cache path; a null bean adds no rows, so the
                // ads lookup in addSectionModels is not reached then.
                mSectionDetailBean = data;

                // The loading row shown by onCacheFail is hidden before any rows are built.
                mSectionDetailAdapter.hideLoadingModel();

                if (data != null) {
                    setTitle(data.title);
                    if (!TextUtils.isEmpty(data.coverImage)) {
                        // Same steps as the cache path, but the cover request starts before the
                        // header row is set up.
                        setUpCover(data.coverImage);
                        mSectionDetailAdapter.setupHeader(data);
                    }

                    if (data.mods != null) {
                        mSectionDetailAdapter.addSectionModels(data.mods);
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Runs after the request ends; with no rows the empty text appears, and tapping it
                // retries through the loading model.
                if (!mSectionDetailAdapter.hasItemModel()) {
                    mSectionDetailAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() == null) {
                    return;
                }
                // The failure row appears only when the list is empty; its text is the exception
                // detail, or a fixed string when the detail is empty. A list already showing rows
                // keeps them and gets a toast.
                if (!mSectionDetailAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(exception.getDetail())) {
                        mSectionDetailAdapter.setupLoadFailure(exception.getDetail());
                    } else {
                        mSectionDetailAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    //标题
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back click closes the screen; the listener's name points to it ignoring quick
        // repeated taps.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Calls with a String argument pick this overload over Activity.setTitle(CharSequence), so the
     * text goes to the title bar view.
     */
    private void setTitle(String text) {
        mTitleBar.setTitleView(text);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Paired with the register in onPostCreate, so no event handler runs after release.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Holds the rows: a loading row used for the loading, empty and failure states, an optional
     * header row, and the item rows built by addSectionModels.
     */
    private class SectionDetailAdapter extends YCEpoxyAdapter {

        /**
         * Created on the first setupHeader call and reused afterwards, so a network result after a
         * cached one updates the same header row.
         */
        private SectionDetailHeadModel mHeaderModel;

        public SectionDetailAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    // Both the empty row and the failure row retry with a full reload through
                    // getTopicDetail.
                    super.onClickLoadEmptyItem();
                    getTopicDetail(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    getTopicDetail(true);
                }
            }, new LoadMoreModel());
        }

        /**
         * With a header already added and kept, it is set up again and refreshed in place;
         * otherwise a new header model is created from the bean, added, and set up.
         */
        public void setupHeader(SectionDetailBean sectionDetailBean) {
            if (hasHeaderModel() && mHeaderModel != null) {
                mHeaderModel.setup(sectionDetailBean);
                notifyModel(mHeaderModel);
            } else {
                mHeaderModel = new SectionDetailHeadModel(sectionDetailBean);
                addHeaderModel(mHeaderModel);
                mHeaderModel.setup(sectionDetailBean);
            }
        }

        /**
         * For each mod it appends a title row and then the mod's dynamics; after the first mod
         * only, it appends one ad block when the stored bean has ads. For mods A with two dynamics
         * and B with one, plus ads, the order is: title A, rows of A, ads, title B, rows of B. A
         * null or empty list returns and leaves the rows as they are; otherwise the whole list is
         * replaced.
         */
        private synchronized void addSectionModels(List<SectionModBean> list) {
            if (list == null || list.isEmpty()) {
                return;
            }

            List<EpoxyModel<?>> models = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                final SectionModBean mod = list.get(i);

                final int index = i;
                //标题
                models.add(new TitleTextModel(mod.modName) {
                    @Override
                    public boolean isShowLineView() {
                        // The title of the first mod (index 0) shows no divider line; every later
                        // title does.
                        return index != 0;
                    }
                });
                //列表

                if (mod.dynamics != null && !mod.dynamics.isEmpty()) {
                    for (DynamicBean dynamicBean : mod.dynamics) {
                        final MomentPostBean momentPostBean = dynamicBean.getMomentPostBean();
                        // A type 2 dynamic whose moment post carries an article gets a single item
                        // row that opens the post detail; every other dynamic gets the multi-row
                        // layout from addDynamicModels.
                        if (dynamicBean.dynamicType == 2 && momentPostBean != null && momentPostBean.getArticleBean() != null) {
                            SectionDetailItemModel model = new SectionDetailItemModel(momentPostBean);
                            model.setOnItemClickListener(new OnClickListener() {
                                @Override
                                public void onSafeClick(View v) {
                                    if (momentPostBean != null) {
                                        MomentsPostDetailActivity.launch(SectionDetailActivity.this.getActivity(), momentPostBean.id);
                                        UmengStatistics.addStatisticEvent(40101005, 8L);
                                    }
                                }
                            });
                            models.add(model);
                        } else {
                            addDynamicModels(models, dynamicBean);
                        }
                    }
                }

                // Ads come from the stored section bean, not from a mod, and are placed right
                // after the first mod's rows.
                if (i == 0 && mSectionDetailBean != null
                        && mSectionDetailBean.ads != null
                        && !mSectionDetailBean.ads.isEmpty()) {
                    SampleAdModel adModelView = new SampleAdModel(mSectionDetailBean.ads) {
                        @Override
                        public void onClickItem(AdBean ad) {
                            if (ad != null) {
                                // openType 1 opens the in-app web view with the ad content, 2 runs
                                // the redirect URL as a command, and 3 opens it externally; other
                                // values open nothing, though the statistic is still recorded for
                                // any non-null ad.
                                if (ad.openType == 1) {
                                    PublicWebViewActivity.launch(SectionDetailActivity.this.getActivity(), ad.redirectUrl, ad.content);
                                } else if (ad.openType == 2) {
                                    new DraviDorCommandHandlers(SectionDetailActivity.this.getActivity()).executeCommand(ad.redirectUrl);
                                } else if (ad.openType == 3) {
                                    PublicWebViewActivity.launchExternal(SectionDetailActivity.this.getActivity(), ad.redirectUrl);
                                }
                                UmengStatistics.addStatisticEvent(40199017);
                            }
                        }
                    };
                    models.add(adModelView);
                }
            }
            replaceItemModels(models);
        }

        /**
         * Appends the rows for one dynamic: a title row, then the body, then an info row. An
         * article gets an ArticleModel; otherwise a video or an image model is used, and a vote
         * row follows when the moment post has a selected tool. For example, an image dynamic with
         * a vote gives four rows: title, images, vote and info.
         */
        private void addDynamicModels(List<EpoxyModel<?>> models, final DynamicBean dynamicBean) {

            models.add(new DynamicTitleModel(dynamicBean, true) {
                @Override
                public boolean isShowContent(DynamicBean dynamicBean) {
                    // Hides the title row's content text for dynamics that carry an article, which
                    // get an ArticleModel below.
                    return dynamicBean.getArticleBean() == null;
                }

                @Override
                public void onClickTopic(MediaBean dynamicBean, TopicBean topicBean) {
                    if (topicBean != null) {
                        TopicDetailActivity.launch(SectionDetailActivity.this.getActivity(), topicBean.id);
                        UmengStatistics.addStatisticEvent(40101005, 9L);
                    }
                }

                @Override
                public void onClickUserInfo(MediaBean dynamicBean, long userId) {
                    UserSpaceActivity.launch(SectionDetailActivity.this.getActivity(), userId);
                    UmengStatistics.addStatisticEvent(40101005, 1L);
                }

                @Override
                public void onClickContent(MediaBean dynamicBean) {
                    // Type 1 opens the share detail and type 2 the moments post detail; any other
                    // type does nothing.
                    if (dynamicBean.getDynamicType() == 1) {
                        ShareDetailActivity.launch(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 8L);
                    } else if (dynamicBean.getDynamicType() == 2) {
                        MomentsPostDetailActivity.launch(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 8L);
                    }
                }

                @Override
                public void onClickAttention(MediaBean dynamicBean) {
                    // Visitors are stopped before both follow and unfollow.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }

                    // Either attention flag counts as following, so the tap unfollows; only the
                    // follow branch also checks the avatar interception and records a statistic.
                    // Only errors are handled here; the flags change through the attention event
                    // handlers.
                    if (dynamicBean.isSpecialAttention() || dynamicBean.isAttention()) {
                        registController(UserController.getInstance().delFriend(getLoginAccount(), dynamicBean.getUser(), new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));
                    } else {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        registController(UserController.getInstance().addFriend(getLoginAccount(), dynamicBean.getUser(), dynamicBean.getPet(), new Listener<Boolean>() {

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), exception.getDetail());
                            }
                        }));

                        UmengStatistics.addStatisticEvent(40101005, 3L);
                    }
                }
            });
            if (dynamicBean.getArticleBean() != null) {
                models.add(new ArticleModel(dynamicBean, ArticleModel.getLayoutId(false)) {

                    @Override
                    public void onClickContent(DynamicBean dynamicBean) {
                        MomentsPostDetailActivity.launch(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 8L);
                    }

                    @Override
                    public boolean onClickLike(DynamicBean dynamicBean) {
                        // The article row can only like: when already liked it returns true
                        // without sending anything, and unliking is left to the info row.
                        if (!dynamicBean.isLiked()) {
                            return clickLike(dynamicBean);
                        }
                        return true;
                    }
                });
            } else {
                if (dynamicBean.isVideo()) {
                    models.add(new DynamicSampleVideoModel(SectionDetailActivity.this.getActivity(), dynamicBean, false, DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {

                        @Override
                        public void onClickContent(MediaBean dynamicBean) {
                            if (dynamicBean.getDynamicType() == 1) {
                                ShareDetailActivity.launch(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                                UmengStatistics.addStatisticEvent(40101005, 8L);
                            } else if (dynamicBean.getDynamicType() == 2) {
                                MomentsPostDetailActivity.launch(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                                UmengStatistics.addStatisticEvent(40101005, 8L);
                            }
                        }

                        @Override
                        public boolean onClickLike(MediaBean dynamicBean) {
                            // Like the article row, the video row never unlikes; an already liked
                            // dynamic returns true without a request.
                            if (!dynamicBean.isLiked()) {
                                return clickLike(dynamicBean);
                            }
                            return true;
                        }
                    });
                } else if (dynamicBean.isImage()) {
                    // The layout id is chosen from the image count, so dynamics with different
                    // image counts use different layouts.
                    models.add(new DynamicMultiImageModel(dynamicBean, DynamicMultiImageModel.getDynamicListLayoutId(dynamicBean.getImageCount())) {
                        @Override
                        public void onClickImage(MediaBean dynamicBean, int position) {
                            // Opens the image viewer at the tapped position, with the author's
                            // nickname as the watermark, only when the dynamic is an image dynamic
                            // that has images.
                            if (dynamicBean.isImage() && dynamicBean.hasImage()) {
                                ShowImagesActivity.launchToPositionWithWatermark(SectionDetailActivity.this.getActivity(),
                                        dynamicBean.getImageUrls(),
                                        position,
                                        dynamicBean.getUser().nickName);
                            }
                        }

                        @Override
                        public void onClickContent(MediaBean dynamicBean) {
                            if (dynamicBean.getDynamicType() == 1) {
                                ShareDetailActivity.launch(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                                UmengStatistics.addStatisticEvent(40101005, 8L);
                            } else if (dynamicBean.getDynamicType() == 2) {
                                MomentsPostDetailActivity.launch(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                                UmengStatistics.addStatisticEvent(40101005, 8L);
                            }
                        }

                        @Override
                        public boolean onClickLike(MediaBean bean) {
                            if (!dynamicBean.isLiked()) {
                                return clickLike(dynamicBean);
                            }
                            return true;
                        }
                    });
                }

                // The vote row is added for any non-article dynamic whose moment post has a
                // selected tool, whether or not a video or image row was added.
                if (dynamicBean.getMomentPostBean() != null && dynamicBean.getMomentPostBean().getSelectedToolBean() != null) {
                    models.add(new PostVoteModel(dynamicBean.getMomentPostBean()) {
                        @Override
                        public void onClickContent(int type, long id) {
                            // Only content type 1 navigates, to the topic detail with the given
                            // id.
                            if (type == 1) {
                                TopicDetailActivity.launch(SectionDetailActivity.this.getActivity(), id);
                                UmengStatistics.addStatisticEvent(40101005, 9L);
                            }
                        }
                    });
                }

            }
            // Added for every dynamic and always last, so the like and review handlers below find
            // one info row per dynamic.
            models.add(new DynamicInfoModel(dynamicBean, 1, true) {
                @Override
                public void onClickSource(MediaBean dynamicBean) {
                    DynamicBean mediaBean = (DynamicBean) dynamicBean;
                    // Only type 2 dynamics have a source to open; the id comes from the moment
                    // post's source id.
                    if (dynamicBean.getDynamicType() == 2) {
                        MomentsDetailActivity.launch(SectionDetailActivity.this.getActivity(), mediaBean.getMomentPostBean().getSourceId());

                    }
                }

                @Override
                public void onClickLike(MediaBean dynamicBean) {
                    // Unlike the body rows, this toggles: a liked dynamic is unliked. The boolean
                    // result is not used.
                    clickLike(dynamicBean);
                }

                @Override
                public void onClickComment(MediaBean dynamicBean) {
                    // Commenting needs both interceptions to pass; type 1 and type 2 then open
                    // their detail screens scrolled to the comments.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (dynamicBean.getDynamicType() == 1) {
                        ShareDetailActivity.launchToCommentPosition(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 6L);
                    } else if (dynamicBean.getDynamicType() == 2) {
                        MomentsPostDetailActivity.launchToCommentPosition(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 6L);
                    }
                }

                @Override
                public void onClickContent(MediaBean dynamicBean) {
                    if (dynamicBean.getDynamicType() == 1) {
                        ShareDetailActivity.launch(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 8L);
                    } else if (dynamicBean.getDynamicType() == 2) {
                        MomentsPostDetailActivity.launch(SectionDetailActivity.this.getActivity(), dynamicBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 8L);
                    }
                }

                @Override
                public void onClickDelete(MediaBean dynamicBean) {
                    // The bean is cast to DynamicBean for the delete dialog.
                    showDeleteDialog((DynamicBean) dynamicBean);
                }

            });
        }
    }

    //修改备注
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // Each handler below returns when the screen is gone or the adapter was never created,
        // then walks the current rows and changes the shared beans in place before refreshing the
        // affected models.
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        // The note is updated only on the matching user, but every title row is refreshed.
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                checkTitleUserNote(itemBean, itemBean.getUser(), event);
                mSectionDetailAdapter.notifyModel(model);
            }
        }
    }

    private void checkTitleUserNote(DynamicBean dynamicBean, UserBean userBean, UserNoteEvent event) {
        // Matches by uid; the note is copied from the event's user onto the bean's user.
        if (userBean.uid == event.user.uid) {
            userBean.updateUserNote(event.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        // Every row whose bean matches both the dynamic type and the target id is removed, so the
        // title, body and info rows built from one dynamic go together.
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof IYCModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                if (itemBean.getDynamicType() == event.dynamicType
                        && itemBean.getId() == event.targetId) {
                    mSectionDetailAdapter.removeModel(model);
                }
            }
        }
    }

    //关注
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        // Sets the follow flag on every dynamic by that user, with no break, since one user may
        // have several dynamics in the list.
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                if (itemBean.getUser().uid == event.user.uid) {
                    itemBean.setAttention(true);
                    mSectionDetailAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        // Clears the follow flag for every title row of the user, mirroring the follow handler.
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                if (itemBean.getUser().uid == event.user.uid) {
                    itemBean.setAttention(false);
                    mSectionDetailAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        // Sets the special-follow flag, which onClickAttention also treats as following.
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                if (itemBean.getUser().uid == event.user.uid) {
                    itemBean.setSpecialAttention(true);
                    mSectionDetailAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        // Clears only the special-follow flag; the plain follow flag stays as it was.
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                if (itemBean.getUser().uid == event.user.uid) {
                    itemBean.setSpecialAttention(false);
                    mSectionDetailAdapter.notifyModel(model);
                }
            }
        }
    }

    //点赞
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        // The logged-in account supplies the user added to or removed from the likes list.
        Account account = getLoginAccount();
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            // Matches on both type and id and stops after the first match, since each dynamic has
            // one info row.
            if (model instanceof DynamicInfoModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                if (itemBean.getDynamicType() == event.dynamicType
                        && itemBean.getId() == event.targetId) {
                    if (event.isLike) {
                        itemBean.setLike(true);
                        // A like adds one to the count and puts the current user first in the
                        // likes list; for example a count of 3 becomes 4.
                        itemBean.setLikeCount(itemBean.getLikeCount() + 1);
                        itemBean.getLikes().addFirst(account.makeUserBean());
                    } else {
                        itemBean.setLike(false);
                        // An unlike subtracts one, floored at 0, so a count of 0 stays 0; every
                        // entry with the current user's uid is removed.
                        itemBean.setLikeCount(Math.max(0, itemBean.getLikeCount() - 1));
                        if (itemBean.getLikes() != null) {
                            Iterator<UserBean> iter = itemBean.getLikes().iterator();
                            while (iter.hasNext()) {
                                if (iter.next().uid == account.getUid()) {
                                    iter.remove();
                                }
                            }
                        }
                    }
                    mSectionDetailAdapter.notifyModel(model);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        // Matches by id only, without checking the type, and raises the review count by one on
        // every matching info row.
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                if (itemBean != null
                        && itemBean.getId() == event.share.id) {
                    itemBean.setReviewCount(itemBean.getReviewCount() + 1);
                    mSectionDetailAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        // A new review and a new reply both raise the same review count, through
        // handleReviewReply.
        handleReviewReply(event.momentsPostId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        handleReviewReply(event.momentsPostId);
    }

    /**
     * Adds one to the review count of every info row whose bean id equals the moments post id; the
     * type is not checked and the loop does not stop at the first match.
     */
    private void handleReviewReply(long momentsPostId) {
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                if (itemBean != null
                        && itemBean.getId() == momentsPostId) {
                    itemBean.setReviewCount(itemBean.getReviewCount() + 1);
                    mSectionDetailAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                // Only type 1 rows match. The count drops by one, floored at 0, and the review is
                // removed from the bean's list only when that list is non-empty and the event
                // carries a review.
                if (itemBean.getDynamicType() == 1
                        && itemBean.getId() == event.share.id) {
                    itemBean.setReviewCount(Math.max(0, itemBean.getReviewCount() - 1));
                    if (itemBean.getReviews() != null
                            && !itemBean.getReviews().isEmpty()
                            && event.review != null) {
                        itemBean.removeReview(event.review.id);
                    }
                    mSectionDetailAdapter.notifyModel(model);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                if (itemBean == null) {
                    continue;
                }
                // Only type 2 rows with the event's post id match, and the loop stops at the first
                // one.
                if (itemBean.getDynamicType() == 2) {
                    if (itemBean.getId() == event.momentsPostId) {
                        // Subtracts the event's count, floored at 0: a count of 5 with an event
                        // count of 3 becomes 2, while an event count of 7 gives 0.
                        itemBean.setReviewCount(Math.max(0, itemBean.getReviewCount() - event.count));
                        if (itemBean.getReviews() != null && !itemBean.getReviews().isEmpty()) {
                            itemBean.removeReview(event.momentsPostReviewId);
                        }
                        mSectionDetailAdapter.notifyModel(model);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (getActivity() == null || mSectionDetailAdapter == null) {
            return;
        }
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean itemBean = (DynamicBean) ((IYCModel) model).getData();
                if (itemBean == null) {
                    continue;
                }
                if (itemBean.getDynamicType() == 2) {
                    if (itemBean.getId() == event.momentsPostId) {
                        // A deleted reply lowers the count by exactly one, floored at 0, and the
                        // review with the event's review id is removed from a non-empty list.
                        itemBean.setReviewCount(Math.max(0, itemBean.getReviewCount() - 1));
                        if (itemBean.getReviews() != null && !itemBean.getReviews().isEmpty()) {
                            itemBean.removeReview(event.momentsPostReviewId);
                        }
                        mSectionDetailAdapter.notifyModel(model);
                        break;
                    }
                }
            }
        }
    }

}
