/*
 * Shows one category of the dynamic feed, chosen by the "tag" intent extra, as a paged Epoxy list
 * with pull-to-refresh, optional ads, headers for the recommend and star categories, and video
 * auto-play. The tag is compared against string resources by the isX checks. It selects which
 * DynamicController request the page loader issues, which info type and statistics ids the rows
 * use, and which header appears. Each result flows through mDynamicListener into DynamicAdapter,
 * which turns every DynamicBean into a run of models: an optional ad, a title, a content row, an
 * optional vote row and an info row. Bus events patch the beans held by those models in place and
 * re-notify them, so the activity registers on the common event bus after creation and unregisters
 * on release.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdsBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.DynamicGetBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.RecommendStarBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.autoplay.EpoxyAutoPlayCalculator;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicAdModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicRecommendHeadModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicRecommendStarModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicTitleModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.SharePublishActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareRankActivity;
import callara.client.android.petstar.ui.gift.GiftRankActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views, adapter and loader are built in onSafeCreate, data is first requested in onSafeCheckData,
 * and the listeners, models and event handlers below reach mDynamicAdapter and
 * mDynamicPageDataLoader through the activity's fields.
 */
public class DynamicRecommendActivity extends PetstarActivity {

    /**
     * Issues first-page and next-page requests; its isLoadFirstData flag is read by the adapter
     * and the listener to tell a first-page result from an appended page.
     */
    private PageDataLoader<DynamicGetBean> mDynamicPageDataLoader;
    private RecyclerView mRecyclerView;
    private DynamicAdapter mDynamicAdapter;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Created in initView from the RecyclerView; the scroll listener and the completion callback
     * drive it, and stopPlayVideo deactivates everything it holds.
     */
    private EpoxyAutoPlayCalculator mAutoPlayCalculator;
    /**
     * Category label from the intent; every isX check compares it with a string resource, so only
     * an exact match selects a category, and the same text becomes the screen title.
     */
    private String mTag;
    /**
     * The one outstanding list request; each new page request cancels it before replacing it, and
     * onSafeRelease cancels it.
     */
    private Controller mLastController;
    /**
     * The one outstanding like or unlike request; clickLike cancels it before storing the next
     * one, so rapid taps leave only the latest request registered.
     */
    private Controller mLastLikeController;

    /**
     * Opens the list for any tag; a tag that equals none of the strings the isX checks read
     * matches no category branch, so no new list request is made for it.
     */
    public static void launch(Activity activity, String tag) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class).putExtra("tag", tag));
    }

    /**
     * Each category launcher puts in the very string resource its isX check reads, keeping tag and
     * check in step; this one satisfies isNewest, which also turns paging off in initView.
     */
    public static void launchToLatest(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class)
                .putExtra("tag", activity.getString(R.string.moments_post_list_category_new)));
    }

    public static void launchToArticle(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class)
                .putExtra("tag", activity.getString(R.string.moments_article)));
    }

    public static void launchToStarList(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class)
                .putExtra("tag", activity.getString(R.string.star)));
    }

    public static void launchToNewList(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class)
                .putExtra("tag", activity.getString(R.string.new_pet)));
    }

    public static void launchToNears(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class)
                .putExtra("tag", activity.getString(R.string.near)));
    }

    public static void launchToBoysAndGirls(Activity activity) {
        activity.startActivity(new Intent(activity, DynamicRecommendActivity.class)
                .putExtra("tag", activity.getString(R.string.fashion)));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.fragment_recommend_dynamic);
        // Read before initView, because the paging flag and the loader's request dispatch built
        // there depend on the tag.
        mTag = getIntent().getStringExtra("tag");
        initView();
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onBackPressed();
            }
        });
        // The raw tag string doubles as the title text.
        titleBar.setTitleView(mTag);
    }

    /**
     * Order matters: initLoadingModel must run before the adapter is constructed, because the
     * adapter takes mLoadingModel and mLoadMoreModel. mOnScrollListener and mDynamicListener are
     * field initializers, so they are already set when handed to the loader here.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // Adds a divider only after rows whose view type is the moment_post_info_view layout.
        mRecyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        initLoadingModel();
        mAutoPlayCalculator = new EpoxyAutoPlayCalculator(mRecyclerView);
        mDynamicAdapter = new DynamicAdapter(mLoadingModel, mLoadMoreModel);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mDynamicAdapter);
        // Paging is off for the new-pet, newest and article categories; every other tag, including
        // an unmatched one, leaves it on.
        boolean pageEnbaled = !isNewPet() && !isNewest() && !isArticle();
        // The last constructor argument is 5 on Wi-Fi and 2 otherwise. The anonymous subclass maps
        // the current tag to one DynamicController request for both first and next pages.
        mDynamicPageDataLoader = new PageDataLoader<DynamicGetBean>(mRecyclerView, mOnScrollListener, pageEnbaled, 20, NetworkUtils.isWifiConnected(
                getContext()) ? 5 : 2) {
            // Picks the request in the same order as the isX checks and forwards the loader's page
            // flag, page id and size; when no check matches, mLastController is not replaced by a
            // new request.
            @Override
            protected void onLoadFirstPageData(Listener<DynamicGetBean> listener, boolean page, long pageId, int pageIndex, int pageSize) {
                // Cancels the previous list request before its reference is overwritten, so only
                // one list request is tracked at a time.
                cancelController(mLastController);
                if (isRecommend()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendList(getLoginAccount(), page, pageId, pageSize, listener);
                } else if (isNearby()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendNears(getLoginAccount(), page, pageId, pageSize, listener);
                } else if (isFashion()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendBoysAndGirls(getLoginAccount(), page, pageId, pageSize,
                            listener);
                } else if (isNewPet()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendNewPets(getLoginAccount(), page, pageId, pageSize, listener);
                } else if (isStar()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendStarDynamics(getLoginAccount(), page, pageId, pageSize, listener);
                } else if (isNewest()) {
                    mLastController = DynamicController.getInstance().dynamicLatest(getLoginAccount(), page, pageId, pageSize, listener);
                } else if (isArticle()) {
                    mLastController = DynamicController.getInstance().circleArticleList(getLoginAccount(), page, pageId, pageSize, listener);
                }
                registController(mLastController);
            }

            // Same tag dispatch as the first page, except that the flag argument is always false
            // here, while the first-page path forwards the loader's page flag.
            @Override
            protected void onLoadNextPageData(Listener<DynamicGetBean> listener, long pageId, int pageIndex, int pageSize) {
                cancelController(mLastController);
                if (isRecommend()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendList(getLoginAccount(), false, pageId, pageSize, listener);
                } else if (isNearby()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendNears(getLoginAccount(), false, pageId, pageSize, listener);
                } else if (isFashion()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendBoysAndGirls(getLoginAccount(), false, pageId, pageSize,
                            listener);
                } else if (isNewPet()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendNewPets(getLoginAccount(), false, pageId, pageSize, listener);
                } else if (isStar()) {
                    mLastController = DynamicController.getInstance().dynamicRecommendStarDynamics(getLoginAccount(), false, pageId, pageSize,
                            listener);
                } else if (isNewest()) {
                    mLastController = DynamicController.getInstance().dynamicLatest(getLoginAccount(), false, pageId, pageSize, listener);
                } else if (isArticle()) {
                    mLastController = DynamicController.getInstance().circleArticleList(getLoginAccount(), false, pageId, pageSize, listener);
                }
                registController(mLastController);
            }
        };

        // Pull-to-refresh reloads the first page with false, whereas the failure item and
        // onSafeCheckData pass true.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mDynamicPageDataLoader.loadFirstPageData(false);
            }
        });
        mDynamicPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // Results of the loader's requests go to mDynamicListener, which builds the rows and
        // footer states.
        mDynamicPageDataLoader.setDelegateLoadListener(mDynamicListener);
    }

    /**
     * Does nothing until initView has created the calculator; also called from onSafeRelease.
     */
    public void stopPlayVideo() {
        if (mAutoPlayCalculator != null) {
            mAutoPlayCalculator.deactivateAll();
        }
    }

    /**
     * Sends a partial notify with an empty-string payload to every IYCModel whose needPayload is
     * true, leaving other models alone; runs when scrolling goes idle and after a first-page load
     * completes.
     */
    private void notifyAllNeedPlayLoadModes() {
        if (mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof IYCModel) {
                if (((IYCModel) model).needPayload()) {
                    mDynamicAdapter.notifyModel(model, "");
                }
            }
        }
    }

    /**
     * Epoxy adapter that keeps, beside its models, a list of the DynamicBeans received, whose size
     * onNext compares with the server count to decide whether more pages exist.
     */
    private class DynamicAdapter extends YCEpoxyAdapter {

        /**
         * One entry per dynamic, even though each dynamic becomes two or more models, so its size
         * differs from the item model count.
         */
        List<DynamicBean> mDynamicList = new ArrayList<DynamicBean>();

        public DynamicAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
            super(loadingModel, loadMoreModel);
        }

        public int getDynamicListCount() {
            return mDynamicList.size();
        }

        /**
         * A first page clears the bean list and replaces all item models; later pages append to
         * both. Example: a first page of 20 dynamics, then a second page of 20, leaves
         * getDynamicListCount at 40.
         */
        private void addDynamicList(DynamicGetBean bean, boolean first) {
            List<EpoxyModel<?>> models = getDynamicModels(bean);
            if (first) {
                mDynamicList.clear();
                replaceItemModels(models);
            } else {
                addItemModels(models);
            }
            mDynamicList.addAll(new ArrayList<DynamicBean>(bean.dynamics));
        }

        /**
         * For each dynamic in order it adds an ad if one has that index, then a title model.
         * Article dynamics next get an ArticleModel; others get a video or multi-image model and
         * then an optional vote model. An info model comes last. Example: two image dynamics and
         * one ad at position 1 give title, images, info, ad, title, images, info, so seven models
         * in all. A dynamic that is neither article, video nor image gets only title, optional
         * vote and info.
         */
        private List<EpoxyModel<?>> getDynamicModels(DynamicGetBean bean) {
            List<EpoxyModel<?>> models = new ArrayList<EpoxyModel<?>>();
            for (int i = 0; i < bean.dynamics.size(); i++) {
                DynamicBean dynamicBean = bean.dynamics.get(i);
                // An ad is placed before the dynamic whose index matches its position.
                for (AdsBean ad : bean.ads) {
                    // The break below keeps only the first ad with this position; an ad whose
                    // position is not below the number of dynamics on this page is never placed.
                    if (i == ad.position) {
                        // True only for an ad at index 0 while the loader is on a first-page load,
                        // so a position-0 ad on a later page is not flagged.
                        boolean isFirstPage = mDynamicPageDataLoader.isLoadFirstData() && ad.position == 0;
                        models.add(new DynamicAdModel(ad, isFirstPage, 2) {
                            @Override
                            public void onClickItem(AdsBean ad) {
                                // openType picks the handler: 1 opens the URL with
                                // PublicWebViewActivity.launch, 2 passes it to
                                // DraviDorCommandHandlers.executeCommand, and 3 uses
                                // PublicWebViewActivity.launchExternal; any other value does
                                // nothing.
                                if (ad.openType == 1) {
                                    PublicWebViewActivity.launch(getActivity(), ad.redirectUrl, "");
                                } else if (ad.openType == 2) {
                                    new DraviDorCommandHandlers(getActivity()).executeCommand(ad.redirectUrl);
                                } else if (ad.openType == 3) {
                                    PublicWebViewActivity.launchExternal(getActivity(), ad.redirectUrl);
                                }
                            }
                        });
                        break;
                    }
                }
                // The row whose getData the attention and note handlers search by author uid.
                models.add(new DynamicTitleModel(dynamicBean) {
                    @Override
                    public void onClickTopic(MediaBean bean, TopicBean topicBean) {
                        if (topicBean != null) {
                            TopicDetailActivity.launch(getActivity(), topicBean.id);
                            UmengStatistics.addStatisticEvent(getStasticEventId(bean), 9L);
                        }
                    }

                    @Override
                    public void onClickUserInfo(MediaBean bean, long uid) {
                        UserSpaceActivity.launch(getActivity(), uid);
                        UmengStatistics.addStatisticEvent(getStasticEventId(bean), 1L);
                    }

                    // Hides the text body for article dynamics; those get an ArticleModel further
                    // down instead.
                    @Override
                    public boolean isShowContent(DynamicBean bean) {
                        return bean.getArticleBean() == null;
                    }

                    // Type 1 opens the share detail and type 2 the moments post detail; the
                    // statistic is recorded for any type, even when no screen opens. The content
                    // taps of the video, image and info rows follow the same rule.
                    @Override
                    public void onClickContent(MediaBean bean) {
                        if (bean.getDynamicType() == 1) {
                            ShareDetailActivity.launch(getActivity(), (bean.getId()));
                        } else if (bean.getDynamicType() == 2) {
                            MomentsPostDetailActivity.launch(getActivity(), (bean.getId()));
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(bean), 8L);
                    }

                    // Visitors are stopped first. A followed or specially followed author is
                    // unfollowed; otherwise the avatar check runs, a follow is sent, and only the
                    // follow is counted. Neither branch changes the bean itself, since the title's
                    // flags change only in the attention handlers below.
                    @Override
                    public void onClickAttention(MediaBean bean) {
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        if (bean.isSpecialAttention() || bean.isAttention()) {
                            registController(UserController.getInstance().delFriend(getLoginAccount(), bean.getUser(), new Listener<Boolean>() {

                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            }));
                        } else {
                            if (InterceptUtils.interceptAvatar()) {
                                return;
                            }
                            registController(UserController.getInstance().addFriend(getLoginAccount(), bean.getUser(), bean.getPet(),
                                    new Listener<Boolean>() {

                                        @Override
                                        public void onError(Controller controller, ClientException exception) {
                                            ToastUtils.show(getContext(), exception.getDetail());
                                        }
                                    }));
                            UmengStatistics.addStatisticEvent(getStasticEventId(bean), 3L);
                        }
                    }
                });

                // Article dynamics skip the video, image and vote rows and show an ArticleModel
                // with the layout from getLayoutId(false).
                if (dynamicBean.getArticleBean() != null) {
                    int layoutId = ArticleModel.getLayoutId(false);
                    models.add(new ArticleModel(dynamicBean, layoutId) {
                        @Override
                        public void onClickContent(DynamicBean bean) {
                            MomentsPostDetailActivity.launch(getActivity(), (bean.getId()));
                        }

                        // From this row a tap can only like: an already liked dynamic returns true
                        // without sending an unlike, unlike the info row's like, which toggles.
                        @Override
                        public boolean onClickLike(DynamicBean dynamicBean) {
                            if (!dynamicBean.isLiked()) {
                                return clickLike(dynamicBean);
                            } else {
                                return true;
                            }
                        }
                    });
                } else {
                    // Video rows use the Small layout mode; their like tap follows the same
                    // like-only rule as the article row.
                    if (dynamicBean.isVideo()) {
                        models.add(new DynamicSampleVideoModel(getActivity(), dynamicBean, false, DynamicSampleVideoModel.getDynamicVideoModelLayoutId
                                (DynamicSampleVideoModel.Mode.Small)) {
                            @Override
                            public void onClickContent(MediaBean bean) {
                                if (bean.getDynamicType() == 1) {
                                    ShareDetailActivity.launch(getActivity(), (bean.getId()));
                                } else if (bean.getDynamicType() == 2) {
                                    MomentsPostDetailActivity.launch(getActivity(), (bean.getId()));
                                }
                                UmengStatistics.addStatisticEvent(getStasticEventId(bean), 8L);
                            }

                            @Override
                            public boolean onClickLike(MediaBean bean) {
                                if (!bean.isLiked()) {
                                    return clickLike(bean);
                                } else {
                                    return true;
                                }
                            }
                        });
                    } else if (dynamicBean.isImage()) {
                        // Layout is chosen from the image count, so dynamics with different
                        // numbers of images get different layouts.
                        int layoutId = DynamicMultiImageModel.getDynamicListLayoutId(dynamicBean.getImageCount());
                        models.add(new DynamicMultiImageModel(dynamicBean, layoutId) {
                            @Override
                            public void onClickImage(MediaBean bean, int position) {
                                // Opens the image viewer at the tapped position with the author's
                                // nickname as watermark, and only for an image dynamic that has
                                // images.
                                if (bean.isImage() && (bean.hasImage())) {
                                    ShowImagesActivity.launchToPositionWithWatermark(getActivity(), bean.getImageUrls(), position, bean.getUser()
                                            .nickName);
                                    UmengStatistics.addStatisticEvent(getStasticEventId(bean), 12L);
                                }
                            }

                            @Override
                            public void onClickContent(MediaBean bean) {
                                if (bean.getDynamicType() == 1) {
                                    ShareDetailActivity.launch(getActivity(), (bean.getId()));
                                } else if (bean.getDynamicType() == 2) {
                                    MomentsPostDetailActivity.launch(getActivity(), (bean.getId()));
                                }
                                UmengStatistics.addStatisticEvent(getStasticEventId(bean), 8L);
                            }

                            // Checks and likes this row's captured dynamicBean, not the bean
                            // argument; an already liked dynamic returns true and nothing is sent.
                            @Override
                            public boolean onClickLike(MediaBean bean) {
                                if (!dynamicBean.isLiked()) {
                                    return clickLike(dynamicBean);
                                } else {
                                    return true;
                                }
                            }

                        });
                    }

                    // Needs both a moment post and its selected tool; article dynamics never reach
                    // this check, because it sits in the non-article branch.
                    if (dynamicBean.getMomentPostBean() != null && dynamicBean.getMomentPostBean().getSelectedToolBean() != null) {
                        MomentPostBean momentPostBean = dynamicBean.getMomentPostBean();
                        models.add(new PostVoteModel(momentPostBean) {
                            @Override
                            public void onClickContent(int type, long id) {
                                // Only type 1 is handled; the id is used both as the statistics
                                // value and to open the topic detail.
                                if (type == 1) {
                                    UmengStatistics.addStatisticEvent(39003007, id);
                                    TopicDetailActivity.launch(getActivity(), id);
                                }
                            }
                        });
                    }
                }
                // Info type by category: nearby 3, recommend 2, star and newest 1, article 4, and
                // any other tag, fashion and new pet included, 5. The initial 2 is always
                // overwritten by one of these branches.
                int infoType = 2;
                if (isNearby()) {
                    infoType = 3;
                } else if (isRecommend()) {
                    infoType = 2;
                } else if (isStar() || isNewest()) {
                    infoType = 1;
                } else if (isArticle()) {
                    infoType = 4;
                } else {
                    infoType = 5;
                }
                // The row that closes each dynamic, and the model that the review, like and delete
                // handlers look up by dynamic type and id.
                models.add(new DynamicInfoModel(dynamicBean, infoType, true) {
                    @Override
                    public void onClickSource(MediaBean bean) {
                        DynamicBean dynamicBean = (DynamicBean) bean;
                        // Only type 2 has a source: its moments detail opens with the post's
                        // source id. The cast expects the bean handed back to be a DynamicBean.
                        if (bean.getDynamicType() == 2) {
                            MomentsDetailActivity.launch(getActivity(), dynamicBean.getMomentPostBean().getSourceId());
                            UmengStatistics.addStatisticEvent(getStasticEventId(bean), 13L);
                        }
                    }

                    @Override
                    public void onClickComment(MediaBean bean) {
                        // The visitor check runs, then the avatar check, before the detail screen
                        // opens at its comment position.
                        if (InterceptUtils.interceptVistor()) {
                            return;
                        }
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        if (bean.getDynamicType() == 1) {
                            ShareDetailActivity.launchToCommentPosition(getActivity(), bean.getId());
                        } else if (bean.getDynamicType() == 2) {
                            MomentsPostDetailActivity.launchToCommentPosition(getActivity(), bean.getId());
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(bean), 6L);
                    }

                    @Override
                    public void onClickContent(MediaBean bean) {
                        if (bean.getDynamicType() == 1) {
                            ShareDetailActivity.launch(getActivity(), (bean.getId()));
                        } else if (bean.getDynamicType() == 2) {
                            MomentsPostDetailActivity.launch(getActivity(), (bean.getId()));
                        }
                        UmengStatistics.addStatisticEvent(getStasticEventId(bean), 8L);
                    }

                    @Override
                    public void onClickDelete(MediaBean bean) {
                        showDeleteDialog((DynamicBean) bean);
                    }

                    // Unlike the content rows, this toggles, because clickLike sends an unlike
                    // when the bean is already liked.
                    @Override
                    public void onClickLike(MediaBean bean) {
                        clickLike(bean);
                    }
                });
            }
            return models;
        }
    }

    /**
     * Sends like or unlike based on the bean's current isLiked flag. It returns false only when
     * the visitor or avatar check stops it, and true once a request is sent. The bean is not
     * modified here; the DynamicLikeChangeEvent handler updates like state, count and likers.
     * Neither request is given a listener.
     */
    private boolean clickLike(MediaBean bean) {
        if (InterceptUtils.interceptVistor()) {
            return false;
        }
        if (InterceptUtils.interceptAvatar()) {
            return false;
        }
        // The previous like request is cancelled before the new one is stored and registered.
        cancelController(mLastLikeController);
        if (bean.isLiked()) {
            registController(mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(), bean.getId(),
                    bean.getDynamicType(), null));
        } else {
            registController(
                    mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(), bean.getId(), bean.getDynamicType(),
                            null));
        }
        // Counted with value 4 for both like and unlike.
        UmengStatistics.addStatisticEvent(getStasticEventId(bean), 4L);
        return true;
    }

    /**
     * Picks the statistics event id from dynamic type and category. For type 1 an article tab
     * falls through to the default id, while other types map article to its own id. Example: a
     * type 2 dynamic on the nearby tab yields 38002008, and on an unmatched tab 38002007.
     */
    private int getStasticEventId(MediaBean bean) {
        if (bean.getDynamicType() == 1) {
            if (isNearby()) {
                return 38002036;
            } else if (isFashion()) {
                return 38002037;
            } else if (isNewPet()) {
                return 38002038;
            } else if (isStar()) {
                return 38002039;
            } else if (isNewest()) {
                return 38002040;
            } else {
                return 38002035;
            }
        } else {
            if (isNearby()) {
                return 38002008;
            } else if (isFashion()) {
                return 38002009;
            } else if (isNewPet()) {
                return 38002010;
            } else if (isStar()) {
                return 38002011;
            } else if (isNewest()) {
                return 38002012;
            } else if (isArticle()) {
                return 40101006;
            } else {
                return 38002007;
            }
        }
    }

    /**
     * Each check compares mTag with a string resource looked up at call time; a tag put in by a
     * launcher from the same resource matches it.
     */
    private boolean isRecommend() {
        return getString(R.string.pet_text_834).equals(mTag);
    }

    private boolean isNearby() {
        return getString(R.string.near).equals(mTag);
    }

    private boolean isFashion() {
        return getString(R.string.fashion).equals(mTag);
    }

    private boolean isNewPet() {
        return getString(R.string.new_pet).equals(mTag);
    }

    private boolean isStar() {
        return getString(R.string.star).equals(mTag);
    }

    private boolean isNewest() {
        return getString(R.string.moments_post_list_category_new).equals(mTag);
    }

    private boolean isArticle() {
        return getString(R.string.moments_article).equals(mTag);
    }

    /**
     * Created once and reused, though initHeadModel may run on later loads.
     */
    private DynamicRecommendHeadModel mHeadModel;

    /**
     * Builds the recommend header on first use and adds it to the adapter on every call. onNext
     * checks hasHeaderModel before calling this; onCacheComplete calls it directly.
     */
    private void initHeadModel() {
        if (mHeadModel == null) {
            // Both rank taps log the same event id, with values 1 and 2; the new-pet and nearby
            // taps open this activity again in those categories.
            mHeadModel = new DynamicRecommendHeadModel() {
                @Override
                protected void onClickRankCharm() {
                    GiftRankActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(38002013, 1L);
                }

                @Override
                protected void onClickRankLike() {
                    ShareRankActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(38002013, 2L);
                }

                @Override
                protected void onClickNewPet() {
                    launchToNewList(getActivity());
                }

                @Override
                protected void onClickPetNearby() {
                    launchToNears(getActivity());
                }
            };
        }
        mDynamicAdapter.addHeaderModel(mHeadModel);
    }

    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    /**
     * A tap on the failure item retries the first page with true; a tap on the empty item opens
     * the share publish screen.
     */
    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                mDynamicPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onClickLoadEmptyItem() {
                SharePublishActivity.launch(getActivity());
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    private DynamicRecommendStarModel mStarModel;
    private Controller mLastStarController;

    /**
     * Star-category header loader: cancels any earlier star request, then requests recommended
     * users with the fixed arguments false, 1L and 4.
     */
    private void loadRecommendStar() {
        cancelController(mLastStarController);
        registController(mLastStarController = DynamicController.getInstance().recommendStars(getLoginAccount(), false, 1L, 4, new Listener<RecommendStarBean>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                ToastUtils.show(getContext(), exception.getDetail());
            }

            @Override
            public void onNext(Controller controller, RecommendStarBean bean) {
                super.onNext(controller, bean);
                // A null or empty user list leaves the current star header unchanged.
                if (bean.users != null && bean.users.size() > 0) {
                    // The first non-empty result adds the header and does a full notify; later
                    // results, such as the reload after a refreshed first page, swap its data and
                    // notify only that model.
                    if (mStarModel == null) {
                        mStarModel = new DynamicRecommendStarModel(bean.users) {
                            @Override
                            public void onClickAttention(UserBean user) {
                                // Follows or unfollows by the user's current flag, without a
                                // listener or controller registration; the header's flags change
                                // only in the attention handlers.
                                if (user.isAttentionOrFriend()) {
                                    UserController.getInstance().delFriend(getLoginAccount(), user, null);
                                } else {
                                    UserController.getInstance().addFriend(getLoginAccount(), user, null);
                                }
                            }

                            @Override
                            public void onClickUser(UserBean user) {
                                UserSpaceActivity.launch(getActivity(), user.uid);
                            }

                            @Override
                            public void onClickMoreStar() {
                                DynamicRecommendStarActivity.launch(getActivity());
                            }
                        };
                        mDynamicAdapter.addHeaderModel(mStarModel);
                        mDynamicAdapter.notifyDataSetChanged();
                    } else {
                        mStarModel.setData(bean.users);
                        mDynamicAdapter.notifyModel(mStarModel);
                    }
                }
            }
        }));
    }

    /**
     * Loads the first page only when the adapter holds no models, and requests the star header
     * only on the star tab while it has not been created.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (!mDynamicAdapter.hasItemModel()) {
            mDynamicPageDataLoader.loadFirstPageData(true);
        }
        if (mStarModel == null && isStar()) {
            loadRecommendStar();
        }
    }

    /**
     * On idle, payload models are re-notified and, if auto-play is allowed, the calculator is told
     * the list is idle; during scrolling it is told about movement. canAutoPlay is checked anew on
     * each event.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mDynamicAdapter != null) {
                    notifyAllNeedPlayLoadModes();
                }
                if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.idle();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                mAutoPlayCalculator.scrolling();
            }
        }
    };

    /**
     * Receives cached and fresh results from the loader for both first and next pages and turns
     * them into rows and footer states.
     */
    private Listener<DynamicGetBean> mDynamicListener = new Listener<DynamicGetBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
        }

        // A non-empty cache is shown right away as a first page, with the recommend header on that
        // tab; a null or empty cache shows the loading state.
        @Override
        public void onCacheComplete(Controller controller, DynamicGetBean bean) {
            super.onCacheComplete(controller, bean);
            if (bean != null && bean.getDynamicListBean() != null && bean.getDynamicListBean().size() > 0) {
                if (isRecommend()) {
                    initHeadModel();
                }
                mDynamicAdapter.addDynamicList(bean, true);
            } else {
                mDynamicAdapter.setupLoading();
            }
        }

        // A cache miss shows the loading state only when nothing is displayed yet.
        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            if (!mDynamicAdapter.hasItemModel()) {
                mDynamicAdapter.setupLoading();
            }
        }

        @Override
        public void onNext(Controller controller, DynamicGetBean bean) {
            super.onNext(controller, bean);
            if (bean != null) {
                if (bean.getDynamicListBean() != null && bean.getDynamicListBean().size() > 0) {
                    // Headers are handled only for a non-empty first page: the star tab reloads
                    // the recommended stars, and the recommend tab adds its header if none is
                    // present.
                    if (mDynamicPageDataLoader.isLoadFirstData()) {
                        if (isStar()) {
                            loadRecommendStar();
                        } else if (isRecommend()) {
                            if (!mDynamicAdapter.hasHeaderModel()) {
                                initHeadModel();
                            }
                        }
                    }
                }
                // Replaces or appends depending on isLoadFirstData, even for an empty page, so an
                // empty first page still goes through the replace path and clears the bean list.
                mDynamicAdapter.addDynamicList(bean, mDynamicPageDataLoader.isLoadFirstData());
                // More pages exist only while this page was non-empty and fewer dynamics are held
                // than the server's count. Example: a count of 45 with 40 held enables load-more;
                // a next page of 5 brings it to 45 and ends loading.
                if (bean.getDynamicListBean() != null && !bean.getDynamicListBean().isEmpty() && mDynamicAdapter.getDynamicListCount() < bean.count) {
                    mDynamicAdapter.setupLoadHasMore();
                    mDynamicPageDataLoader.setLoadMoreEnabled(true);
                    if (mDynamicPageDataLoader.isLoadFirstData()) {
                        // After a first page, fewer item models than the loader's page size
                        // triggers the next page request at once.
                        if (mDynamicAdapter.getItemModelsCount() < mDynamicPageDataLoader.getPageSize()) {
                            mDynamicPageDataLoader.loadNextPageData();
                        }
                    }
                } else {
                    // With no more pages, the end footer shows if anything is displayed, and
                    // otherwise the empty state with the no-data text.
                    mDynamicPageDataLoader.setLoadMoreEnabled(false);
                    if (mDynamicAdapter.hasItemModel()) {
                        mDynamicAdapter.setupLoadEnd();
                    } else {
                        mDynamicAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                    }
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            super.onError(controller, exception);
            // With nothing shown the error appears as a toast; once rows exist, the load-failure
            // state is set instead.
            if (!mDynamicAdapter.hasItemModel()) {
                ToastUtils.show(getContext(), exception.getDetail());
            } else {
                mDynamicAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
            }
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            // Runs 300 ms later through the RecyclerView: on first-page loads it re-notifies
            // payload models, then idles the auto-play calculator if auto-play is allowed.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDynamicPageDataLoader.isLoadFirstData()) {
                        notifyAllNeedPlayLoadModes();
                    }
                    if (EpoxyAutoPlayCalculator.canAutoPlay()) {
                        mAutoPlayCalculator.idle();
                    }
                }
            }, 300);
        }
    };

    /**
     * Adds one to the review count of every info row with a matching id, whatever its dynamic
     * type, and keeps scanning after a match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean dynamicBean = ((DynamicInfoModel) model).getData();
                if (dynamicBean != null && dynamicBean.getId() == event.share.id) {
                    dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
    }

    /**
     * Matches only type 1 dynamics and stops at the first match; the count drops by one but never
     * below zero.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean dynamicBean = ((DynamicInfoModel) model).getData();
                if (dynamicBean.getDynamicType() == 1 && dynamicBean.getId() == event.share.id) {
                    dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - 1));
                    // The review is removed from the bean only when the bean has reviews and the
                    // event carries the review.
                    if (dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty() && event.review != null) {
                        dynamicBean.removeReview(event.review.id);
                    }
                    mDynamicAdapter.notifyModel(model);
                    break;
                }
            }
        }
    }

    /**
     * Matches type 2 by post id and subtracts event.count, clamped at zero, so a count of 3 with
     * event.count 5 becomes 0; the removed review id comes from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean dynamicBean = ((DynamicInfoModel) model).getData();
                if (dynamicBean != null) {
                    if (dynamicBean.getDynamicType() == 2 && dynamicBean.getId() == event.momentsPostId) {
                        dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - event.count));
                        if (dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty()) {
                            dynamicBean.removeReview(event.momentsPostReviewId);
                        }
                        mDynamicAdapter.notifyModel(model);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies a like change to the info row with the event's type and target id, stopping at the
     * first match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        // The logged-in account supplies the liker entry added on like and the uid removed on
        // unlike.
        Account account = getLoginAccount();
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicInfoModel) {
                DynamicBean dynamicBean = ((DynamicInfoModel) model).getData();
                if (dynamicBean.getDynamicType() == event.dynamicType && dynamicBean.getId() == event.targetId) {
                    if (event.isLike) {
                        dynamicBean.setLike(true);
                        dynamicBean.setLikeCount(dynamicBean.getLikeCount() + 1);
                        if (dynamicBean.getLikes() != null) {
                            // Liking puts the current user at the front of the likers list.
                            dynamicBean.getLikes().addFirst(account.makeUserBean());
                        }
                    } else {
                        dynamicBean.setLike(false);
                        // Unliking clamps the count at zero and removes every liker entry with the
                        // current uid, through the iterator so the list can shrink while it is
                        // walked.
                        dynamicBean.setLikeCount(Math.max(0, dynamicBean.getLikeCount() - 1));
                        if (dynamicBean.getLikes() != null) {
                            Iterator<UserBean> iterator = dynamicBean.getLikes().iterator();
                            while (iterator.hasNext()) {
                                UserBean userBean = iterator.next();
                                if (userBean.uid == account.getUid()) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    mDynamicAdapter.notifyModel(model);
                    break;
                }
            }
        }
    }

    /**
     * Marks every title row by this author as followed, not just the first, since one author can
     * own several dynamics; on the star tab it also marks the first matching user in the star
     * header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean dynamicBean = ((DynamicTitleModel) model).getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setAttention(true);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
        if (isStar()) {
            if (mStarModel != null) {
                List<UserBean> users = mStarModel.getData();
                if (users != null) {
                    for (UserBean userBean : users) {
                        if (userBean.uid == event.user.uid) {
                            userBean.setAttention(true);
                            mDynamicAdapter.notifyModel(mStarModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the followed flag on every matching title row and, on the star tab, in the star
     * header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean dynamicBean = ((DynamicTitleModel) model).getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setAttention(false);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
        if (isStar()) {
            if (mStarModel != null) {
                List<UserBean> users = mStarModel.getData();
                if (users != null) {
                    for (UserBean userBean : users) {
                        if (userBean.uid == event.user.uid) {
                            userBean.setAttention(false);
                            mDynamicAdapter.notifyModel(mStarModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the special-follow flag the same way; the title row's attention tap treats this flag
     * like a normal follow and sends an unfollow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean dynamicBean = ((DynamicTitleModel) model).getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setSpecialAttention(true);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
        if (isStar()) {
            if (mStarModel != null) {
                List<UserBean> users = mStarModel.getData();
                if (users != null) {
                    for (UserBean userBean : users) {
                        if (userBean.uid == event.user.uid) {
                            userBean.setSpecialAttention(true);
                            mDynamicAdapter.notifyModel(mStarModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the special-follow flag on matching title rows and, on the star tab, in the star
     * header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean dynamicBean = ((DynamicTitleModel) model).getData();
                if (dynamicBean.getUser().uid == event.user.uid) {
                    dynamicBean.setSpecialAttention(false);
                    mDynamicAdapter.notifyModel(model);
                }
            }
        }
        if (isStar()) {
            if (mStarModel != null) {
                List<UserBean> users = mStarModel.getData();
                if (users != null) {
                    for (UserBean userBean : users) {
                        if (userBean.uid == event.user.uid) {
                            userBean.setSpecialAttention(false);
                            mDynamicAdapter.notifyModel(mStarModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof DynamicTitleModel) {
                DynamicBean dynamicBean = ((DynamicTitleModel) model).getData();
                // Every title row is notified, matched or not; checkTitleUserNote changes only
                // rows whose author uid equals the event's.
                checkTitleUserNote(dynamicBean, dynamicBean.getUser(), event);
                mDynamicAdapter.notifyModel(model);
            }
        }
        if (isStar()) {
            if (mStarModel != null) {
                List<UserBean> users = mStarModel.getData();
                if (users != null) {
                    for (UserBean userBean : users) {
                        if (userBean.uid == event.user.uid) {
                            // In the star header only the note field is copied, while title rows
                            // go through updateUserNote.
                            userBean.note = event.user.note;
                            mDynamicAdapter.notifyModel(mStarModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the author's note from the event user through updateUserNote when the uids match.
     */
    private void checkTitleUserNote(DynamicBean dynamicBean, UserBean userBean, UserNoteEvent event) {
        if (userBean.uid == event.user.uid) {
            userBean.updateUserNote(event.user);
        }
    }

    /**
     * Removes the first IYCModel whose data has the event's type and id, then stops scanning.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        if (getActivity() == null || mDynamicAdapter == null) {
            return;
        }
        for (EpoxyModel<?> model : mDynamicAdapter.getItemModels()) {
            if (model instanceof IYCModel) {
                // This unchecked cast treats the data of every IYCModel in the list as a
                // DynamicBean.
                DynamicBean dynamicBean = ((IYCModel<DynamicBean>) model).getData();
                if (dynamicBean.getDynamicType() == event.dynamicType && dynamicBean.getId() == event.targetId) {
                    mDynamicAdapter.removeModel(model);
                    break;
                }
            }
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration comes after creation, when the adapter exists; each handler still returns
        // early while the activity or adapter is missing.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Stops video, unregisters from the bus so no more handlers are called, cancels the list and
     * star requests, and releases the loader; the adapter is released later, in onSafeDestroy.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        stopPlayVideo();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        cancelController(mLastStarController);
        if (mDynamicPageDataLoader != null) {
            mDynamicPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mDynamicAdapter != null) {
            mDynamicAdapter.release();
        }
    }

    /**
     * Asks for confirmation before deleting. The row is not removed here, only by the
     * DynamicDeleteEvent handler, and only errors get a visible reaction, as a toast.
     */
    public void showDeleteDialog(final DynamicBean dynamicBean) {
        // Returns early for a null dynamic or a missing activity.
        if (dynamicBean == null || getActivity() == null) {
            return;
        }
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1225), PetStringUtil.getString(R.string.pet_text_48),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // 删除动态。
                        if (dynamicBean.getDynamicType() != 2) {
                            // Any type other than 2 goes to the share delete; type 2 goes to the
                            // moments delete with the post's topics, so a type 2 dynamic needs a
                            // moment post bean.
                            DynamicController.getInstance().deleteShareDynamic(getLoginAccount(), dynamicBean.getId(), new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    super.onError(controller, exception);
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            });
                        } else {
                            if (dynamicBean.getDynamicType() != 1) {
                                DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), dynamicBean.getId(), dynamicBean
                                        .getMomentPostBean().topics, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException exception) {
                                        super.onError(controller, exception);
                                        ToastUtils.show(getContext(), exception.getDetail());
                                    }
                                });
                            }
                        }
                    }
                }, null
        );
    }

}
