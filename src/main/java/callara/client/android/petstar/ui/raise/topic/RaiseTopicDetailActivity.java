/*
 * Shows one raise topic. It reads a topic id from the launching intent, requests the topic detail
 * through RaiseController, and fills a RecyclerView with a header plus, for each module, a title
 * row and its article rows, with an ad block after the first module. A YCPullZoomDecoration is
 * given the cover bitmap and is registered with the title bar's title, background, back and share
 * icons and a shadow view for gradient changes. The cover is read from the image loader's disk
 * cache when a usable file exists, otherwise it is downloaded first. The latest detail bean is
 * kept in a field so the share panel and the ad row can read it later.
 */
package callara.client.android.petstar.ui.raise.topic;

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
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseTopicModBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.RaiseTopicDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SampleAdModel;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.raise.article.RaiseArticleDetailActivity;
import callara.client.android.petstar.ui.raise.model.TitleTextModel;
import callara.client.android.petstar.ui.raise.topic.model.TopicDetailHeadModel;
import callara.client.android.petstar.ui.raise.topic.model.TopicDetailItemModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Views are built in onSafeCreate; the first request is sent from onPostCreate, after that setup
 * is done.
 */
public class RaiseTopicDetailActivity extends PetstarActivity {
    /**
     * Comes from the "topicId" intent extra; any value not above zero closes the screen before
     * views are built.
     */
    private long mTopicId;
    /**
     * Set by both the cache and the network callbacks, and onNext may set it to null. While it is
     * null share() does nothing, and addTopicModels reads its ads list from here.
     */
    private RaiseTopicDetailBean mRaiseTopicDetailBean;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private TopicdDetailAdapter mTopicdDetailAdapter;
    private YCPullZoomDecoration mPullZoomDecoration;
    /**
     * The detail request in flight; getTopicDetail cancels it before starting a new one, so at
     * most one is tracked.
     */
    private Controller mLastGetListController;
    /**
     * The cover download in flight, cancelled in the same way when a new cover url arrives.
     */
    private Controller mDownLoadCoverController;
    /**
     * Created on the first share and reused for later ones.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * Does nothing for a null activity; the id is stored under the same "topicId" key that
     * onSafeCreate reads.
     */
    public static void launch(Activity activity, long topicId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, RaiseTopicDetailActivity.class);
        intent.putExtra("topicId", topicId);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_topic_detail);
        // A missing extra yields 0, which fails the check below and finishes the activity.
        mTopicId = getIntent().getLongExtra("topicId", 0);
        if (mTopicId <= 0) {
            finish();
            return;
        }
        // Order matters: initPullZoomDecoration reads mTitleBar and mRecyclerView, so both init
        // methods must run first.
        initTitleBar();
        initView();
        initPullZoomDecoration();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load asks for the cache, so onCacheComplete can fill the list before the
        // network answer arrives.
        getTopicDetail(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is still null when onSafeCreate finished early for a bad id.
        if (mTopicdDetailAdapter != null) {
            mTopicdDetailAdapter.release();
        }
    }

    /**
     * Also called with needCache true by the retry clicks of the adapter's loading model, so a
     * retry cancels any earlier request.
     */
    private void getTopicDetail(boolean needCache) {
        cancelController(mLastGetListController);
        mLastGetListController = RaiseController.getInstance().topicDetail(getLoginAccount(), needCache, mTopicId, getListener());
        registController(mLastGetListController);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, model replacements and notifyModel updates show without
        // animation.
        mRecyclerView.setItemAnimator(null);
        mTopicdDetailAdapter = new TopicdDetailAdapter();
        mRecyclerView.setAdapter(mTopicdDetailAdapter);
    }

    private void initPullZoomDecoration() {
        // The decoration is tied to the view with id head_layout and is added both as item
        // decoration and as touch listener.
        mPullZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.head_layout);
        mRecyclerView.addItemDecoration(mPullZoomDecoration);
        mRecyclerView.addOnItemTouchListener(mPullZoomDecoration);

        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.c4B000000));
        // onDraw fills the bounds the decoration passes with the c4B000000 paint; onDrawOver draws
        // nothing.
        mPullZoomDecoration.setDrawingController(new PullZoomDecoration.DrawingController() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state, Rect bounds) {
                c.drawRect(bounds, paint);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state, Rect bounds) {
            }
        });
        mPullZoomDecoration.addViewForGradient(mTitleBar.getTitleView());
        mPullZoomDecoration.addViewBackgroundColorForGradient(mTitleBar, ContextCompat.getColor(getContext(), R.color.vi));
        mPullZoomDecoration.addViewForGradient(findViewById(R.id.shadow), false);

        Drawable backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
        Drawable backClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
        // Each LayerDrawable stacks two icons, and the decoration receives both layers so it can
        // shift between them; this replaces the icons set in initTitleBar.
        LayerDrawable backLayerDrawable = new LayerDrawable(new Drawable[]{backDrawable, backClearDrawable});
        mTitleBar.setLeftView(backLayerDrawable);
        mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(), backDrawable, backClearDrawable);

        Drawable shareDrawable = ContextCompat.getDrawable(getContext(), R.drawable.titlebar_share);
        Drawable shareDrawable2 = ContextCompat.getDrawable(getContext(), R.drawable.titlebar_share2);
        LayerDrawable shareLayerDrawable = new LayerDrawable(new Drawable[]{shareDrawable, shareDrawable2});
        mTitleBar.setRightView(shareLayerDrawable);
        mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightView(), shareDrawable, shareDrawable2);
    }

    /**
     * A cached file that passes FileUtils.checkFile is shown at once. Otherwise the earlier
     * download is cancelled, default_pic_l is shown centered when the download starts, and the
     * file is decoded when it arrives.
     */
    private void setUpCover(String url) {
        File cacheFile = ImageLoader.getInstance().getDiskCache().get(url);
        if (!FileUtils.checkFile(cacheFile)) {
            cancelController(mDownLoadCoverController);
            mDownLoadCoverController = PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(
                            RaiseTopicDetailActivity.this.getResources(),
                            R.drawable.default_pic_l);
                    mPullZoomDecoration.setImageBitmap(defaultBitmap, PullZoomDecoration.ScaleType.CENTER);
                }

                @Override
                public void onNext(Controller controller, File file) {
                    super.onNext(controller, file);
                    setCover(file);
                }
            });
            registController(mDownLoadCoverController);
        } else {
            setCover(cacheFile);
        }
    }

    /**
     * Any exception while decoding or setting the bitmap is reported under the tag "PullZoomModel"
     * instead of being thrown.
     */
    private void setCover(File file) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            mPullZoomDecoration.setImageBitmap(bitmap);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("PullZoomModel", new ClientException(e).getDetail());
        }
    }

    /**
     * The cache and network paths both apply the title, header, cover and module rows.
     * addTopicModels replaces the body rather than appending, so a network result overwrites
     * cached rows. A null cached result is ignored, while a null network result still clears
     * mRaiseTopicDetailBean.
     */
    private Listener<RaiseTopicDetailBean> getListener() {
        return new Listener<RaiseTopicDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, RaiseTopicDetailBean result) {
                // The callback can arrive after the activity is gone; it then returns without
                // touching views.
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    mRaiseTopicDetailBean = result;
                    setTitle(result.title);
                    if (!TextUtils.isEmpty(result.coverImage)) {
                        mTopicdDetailAdapter.setupHeader(result);
                        setUpCover(result.coverImage);
                    }

                    if (result.mods != null) {
                        mTopicdDetailAdapter.addTopicModels(result.mods);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // On a cache miss the loading item stays visible until onNext or onError.
                mTopicdDetailAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, RaiseTopicDetailBean result) {
                if (getActivity() == null) {
                    return;
                }
                mRaiseTopicDetailBean = result;
                // Removes the loading item shown by onCacheFail before the real content is
                // applied.
                mTopicdDetailAdapter.hideLoadingModel();
                if (result != null) {
                    setTitle(result.title);
                    if (!TextUtils.isEmpty(result.coverImage)) {
                        setUpCover(result.coverImage);
                        mTopicdDetailAdapter.setupHeader(result);
                    }
                    if (result.mods != null) {
                        mTopicdDetailAdapter.addTopicModels(result.mods);
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Runs after the request ends; if neither cache nor network added any model, an
                // empty item with no_data is shown, and clicking it retries.
                if (!mTopicdDetailAdapter.hasItemModel()) {
                    mTopicdDetailAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
                // With nothing on screen, the error detail, or loading_no_data when the detail is
                // empty, becomes a failure item that retries on click. If content is already shown
                // it stays, and the detail appears as a toast.
                if (!mTopicdDetailAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(e.getDetail())) {
                        mTopicdDetailAdapter.setupLoadFailure(e.getDetail());
                    } else {
                        mTopicdDetailAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    /**
     * The back view finishes the activity and the right view opens the share panel;
     * initPullZoomDecoration later swaps the right view's icon.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(R.drawable.moment_share_icon);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });
    }

    private void setTitle(String title) {
        mTitleBar.setTitleView(title);
    }

    /**
     * Each platform gets a web url built from the topic id with its own SHARE_FROM constant;
     * Dravidor also gets an in-app link. Qzone and WeChat Moments receive a single space in one
     * text slot. The callback is set again on every share, and a finished share logs event
     * 40037022 with the platform code.
     */
    private void share() {
        if (mRaiseTopicDetailBean == null) {
            return;
        }
        String title = mRaiseTopicDetailBean.title;
        String content = mRaiseTopicDetailBean.summary;
        String imageUrl = mRaiseTopicDetailBean.coverImage;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        mThirdShareBuilder.setDravidorParams(title, content, imageUrl, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId,
                WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getRaiseTopicDetailLink(mRaiseTopicDetailBean.topicId));
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId,
                WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId,
                WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId,
                WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId,
                WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId,
                WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId,
                WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mRaiseTopicDetailBean.topicId);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareError(int shareMedio) {

            }

            @Override
            public void onShareComplete(int shareMedio) {
                UmengStatistics.addStatisticEvent(40037022, shareMedio);
            }
        });
        mThirdShareBuilder.build().show();
    }

    /**
     * The LoadingModel's empty and failure items both call getTopicDetail(true), so a retry tries
     * the cache again first.
     */
    private class TopicdDetailAdapter extends YCEpoxyAdapter {
        private TopicDetailHeadModel mHeaderModel;

        public TopicdDetailAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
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
         * Both the cache and the network paths call this. The first call creates and adds the
         * header model; later calls update that same model and notify it, so only one header is
         * added.
         */
        public void setupHeader(RaiseTopicDetailBean topicDetailBean) {
            if (hasHeaderModel() && mHeaderModel != null) {
                mHeaderModel.setup(topicDetailBean);
                notifyModel(mHeaderModel);
            } else {
                mHeaderModel = new TopicDetailHeadModel(topicDetailBean);
                addHeaderModel(mHeaderModel);
                mHeaderModel.setup(topicDetailBean);
            }
        }

        /**
         * A null or empty list returns early and leaves the current rows in place. Example: two
         * modules, the first with 3 articles and the second with 2, plus ads, give title, 3 items,
         * ad, title, 2 items: 8 models.
         */
        private void addTopicModels(final List<RaiseTopicModBean> topicModBeans) {
            if (topicModBeans == null || topicModBeans.isEmpty()) {
                return;
            }
            final List models = new ArrayList<>();
            for (int i = 0; i < topicModBeans.size(); i++) {
                final RaiseTopicModBean raiseTopicModBean = topicModBeans.get(i);
                // The copy of i lets the anonymous model hide the line above the first module
                // title only.
                final int subindex = i;
                models.add(new TitleTextModel(raiseTopicModBean.modName) {
                    @Override
                    public boolean isShowLineView() {
                        return subindex != 0;
                    }
                });
                if (raiseTopicModBean.articles != null && !raiseTopicModBean.articles.isEmpty()) {
                    for (final RaiseArticleBean articleBean : raiseTopicModBean.articles) {
                        TopicDetailItemModel itemModel = new TopicDetailItemModel(articleBean);
                        itemModel.setOnItemClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                // Opens the article by its id and logs event 40037021.
                                RaiseArticleDetailActivity.launch(getActivity(), articleBean.articleId);
                                UmengStatistics.addStatisticEvent(40037021);
                            }
                        });
                        models.add(itemModel);
                    }
                }

                // Ads are placed right after the first module
                if (i == 0) {
                    // Both listener paths set mRaiseTopicDetailBean before calling addTopicModels,
                    // so the ads come from the same result as the modules.
                    if (mRaiseTopicDetailBean != null && mRaiseTopicDetailBean.ads != null && !mRaiseTopicDetailBean.ads.isEmpty()) {
                        models.add(new SampleAdModel(mRaiseTopicDetailBean.ads) {
                            @Override
                            public void onClickItem(AdBean ad) {
                                // Other openType values open nothing, but event 40137001 is still
                                // logged for any non-null ad.
                                if (ad != null) {
                                    // 1: in-app web page, 2: app command, 3: external browser
                                    if (ad.openType == 1) {
                                        PublicWebViewActivity.launch(getActivity(), ad.redirectUrl, ad.content);
                                    } else if (ad.openType == 2) {
                                        DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                        handlers.executeCommand(ad.redirectUrl);
                                    } else if (ad.openType == 3) {
                                        PublicWebViewActivity.launchExternal(getActivity(), ad.redirectUrl);
                                    }
                                    UmengStatistics.addStatisticEvent(40137001);
                                }
                            }
                        });
                    }
                }
            }
            // Swaps the whole body for the new list; the header model is set apart through
            // setupHeader.
            replaceItemModels(models);
        }
    }

}
