/*
 * Shows one training article, chosen by the article id in the launching intent, and closes at once
 * when that id is missing or not positive. Once the activity is created it requests the article
 * detail. The listener fills the nested adapter with a pull-zoom cover, a head model, and either a
 * pay prompt or the web body. The title bar layers change with the pull-zoom decoration, and its
 * right icons start sharing and collecting. The learned, collect and pay actions update the screen
 * first or show progress, then restore it or prompt on failure.
 */
package callara.client.android.petstar.ui.raise.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.raise.article.model.ArticleWebModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleWebModel;
import callara.client.android.petstar.ui.raise.model.PullZoomModel;
import callara.client.android.petstar.ui.raise.train.model.TrainDetailHeadModel;
import callara.client.android.petstar.ui.raise.train.model.TrainDetailPayModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DrawableUtil;

import java.io.File;

public class TrainDetailActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private TrainDetailAdapter mTrainDetailAdapter;
    private YCPullZoomDecoration mZoomDecoration;

    private View mLearnedLayout;
    private TextView mLearnedView;

    private View mExperienceLayout;

    /**
     * Each controller field holds the in-flight request of one kind, so a new request of that kind
     * cancels it first: the detail load, collect or uncollect, marking learned, and paying coins.
     */
    private Controller mLastController;
    private Controller mLastCollectController;
    private Controller mTrainLearnedController;
    private Controller mCostCoinController;

    private long mArticleId;
    /**
     * Mirrors the collect state last drawn by setCollectView; the collect icon click passes it to
     * setCollect, which flips it.
     */
    private boolean mCollect;
    /**
     * Last bean from cache or network, null until the first load; share and gotoShareExperience do
     * nothing while it is null.
     */
    private RaiseArticleBean mRaiseArticleBean;
    /**
     * Created on the first share and reused afterwards; share overwrites all of its params each
     * time.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * A null activity is ignored. The id goes into the "articleId" extra, which onSafeCreate reads
     * back with default 0, so an id of 0 or below makes the detail screen finish right away.
     */
    public static void launch(Activity activity, long articleId) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, TrainDetailActivity.class).putExtra("articleId", articleId));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_train_detail);
        mArticleId = getIntent().getLongExtra("articleId", 0);
        // A missing extra reads as 0 and lands here too. The activity finishes before any view is
        // set up, so mTrainDetailAdapter stays null, which onSafeDestroy allows for.
        if (mArticleId <= 0) {
            finish();
            return;
        }
        // initTitleBar has to run before initView, because initPullZoomDirection reads mTitleBar
        // to register gradient views and would hit a null field otherwise.
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first detail request starts here, after onSafeCreate has built the views, and clears
        // the cache.
        getArticleDetail(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Null when onSafeCreate finished early for a bad id.
        if (mTrainDetailAdapter != null) {
            mTrainDetailAdapter.release();
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        initPullZoomDirection();
        // With no item animator, adding or removing the pay and web models and notifyModel
        // refreshes apply without item animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        mTrainDetailAdapter = new TrainDetailAdapter();
        mRecyclerView.setAdapter(mTrainDetailAdapter);

        mLearnedLayout = findViewById(R.id.learned_layout);
        mLearnedView = (TextView) findViewById(R.id.learned_view);
        mExperienceLayout = findViewById(R.id.experience_layout);
        mExperienceLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                gotoShareExperience();
                UmengStatistics.addStatisticEvent(40037018, 4L);
            }
        });
    }

    private void initPullZoomDirection() {
        // The decoration is bound to the view with id head_layout and also takes item touches, so
        // pulling the list drives it as well as drawing.
        mZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.head_layout);
        mRecyclerView.addItemDecoration(mZoomDecoration);
        mRecyclerView.addOnItemTouchListener(mZoomDecoration);
        // One Paint is built here and captured by the drawing controller, so each onDraw fills the
        // view bounds with the c4B000000 color without allocating.
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.c4B000000));
        mZoomDecoration.setDrawingController(new PullZoomDecoration.DrawingController() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state, Rect viewBounds) {
                c.drawRect(viewBounds, paint);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state, Rect viewBounds) {
            }
        });
        // The title bar background color and title view are registered so the decoration varies
        // them as the list moves.
        mZoomDecoration.addViewBackgroundColorForGradient(mTitleBar, ContextCompat.getColor(getContext(), R.color.vi));
        mZoomDecoration.addViewForGradient(mTitleBar.getTitleView());

        // The back icon is a two-layer LayerDrawable. Both layers are handed to the decoration so
        // it can vary them along the gradient. This replaces the left view set by
        // setLeftViewIsBack in initTitleBar.
        Drawable left1 = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
        Drawable left2 = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
        LayerDrawable layerLeftDrawable = new LayerDrawable(new Drawable[] {left1, left2});
        mTitleBar.setLeftView(layerLeftDrawable);
        mZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(), left1, left2);

        // Same two-layer scheme for the share icon; it replaces the single titlebar_share drawable
        // set in initTitleBar.
        Drawable right1 = ContextCompat.getDrawable(getContext(), R.drawable.titlebar_share);
        Drawable right2 = ContextCompat.getDrawable(getContext(), R.drawable.titlebar_share2);
        LayerDrawable layerRight = new LayerDrawable(new Drawable[] {right1, right2});
        mTitleBar.setRightView(layerRight);
        mZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightView(), right1, right2);
    }

    /**
     * The learned state shows the cccccc background and removes the click listener, so learning
     * cannot be sent twice. The not-learned state shows the f2473d background and attaches a
     * listener that calls trainLearned.
     */
    private void setLearnedView(boolean isLearned) {
        if (isLearned) {
            mLearnedLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.cccccc));
            mLearnedView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.train_after_learned_icon), null, null, null);
            mLearnedView.setText(PetStringUtil.getString(R.string.train_learned));
            mLearnedLayout.setOnClickListener(null);
        } else {
            mLearnedLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.f2473d));
            mLearnedView.setCompoundDrawables(DrawableUtil
                    .getDrawable(BaseApplication.app, R.drawable.learned_icon), null, null, null);
            mLearnedView.setText(PetStringUtil.getString(R.string.learned));
            mLearnedLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    trainLearned();
                    UmengStatistics.addStatisticEvent(40037018, 3L);
                }
            });
        }
    }

    /**
     * Any earlier detail request is cancelled first, so a retry from the loading item cannot leave
     * two loads delivering results. Each call gets a fresh listener from getListener.
     */
    private void getArticleDetail(boolean clearCache) {
        cancelController(mLastController);
        mLastController = RaiseController.getInstance().articleDetail(getLoginAccount(), clearCache, mArticleId, getListener());
        registController(mLastController);
    }

    private void trainLearned() {
        // The learned look, with its click removed, is shown before the request; onError brings
        // back the clickable state through setLearnedView(false).
        setLearnedView(true);
        cancelController(mTrainLearnedController);
        mTrainLearnedController = RaiseController.getInstance().trainLearned(getLoginAccount(), mArticleId,
                new Listener<Boolean>() {

                    @Override
                    public void onNext(Controller controller, Boolean aBoolean) {
                        super.onNext(controller, aBoolean);
                        // After a successful mark the user is asked to share their experience.
                        showExperienceDialog();
                    }

                    @Override
                    public void onError(Controller controller, ClientException cause) {
                        super.onError(controller, cause);
                        ToastUtils.show(getApplicationContext(), cause.getDetail());
                        setLearnedView(false);
                    }
                });
        registController(mTrainLearnedController);
    }

    /**
     * The progress dialog is opened from onStart and dismissed in both onNext and onError, so it
     * closes on every outcome the listener receives.
     */
    private void articleCostCoin() {
        cancelController(mCostCoinController);
        mCostCoinController = RaiseController.getInstance().articleCostCoin(getLoginAccount(), mArticleId, new Listener<Boolean>() {

            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
            }

            @Override
            public void onNext(Controller controller, Boolean aBoolean) {
                super.onNext(controller, aBoolean);
                getDialogModule().dismissDialog();
                // On success the pay prompt is swapped for the web body using the bean already
                // held; no new detail request is made.
                if (mRaiseArticleBean != null) {
                    mTrainDetailAdapter.setWebModel(mRaiseArticleBean);
                }
                ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pay_success_prompt));
            }

            @Override
            public void onError(Controller controller, ClientException cause) {
                super.onError(controller, cause);
                getDialogModule().dismissDialog();
                // 8001: not enough coins to pay for the article
                if (8001 == cause.getCode()) {
                    showPayDialog();
                } else {
                    ToastUtils.show(getApplicationContext(), cause.getDetail());
                }
            }
        });
        registController(mCostCoinController);
    }

    /**
     * Only the first button gets a callback, which opens the coin tasks screen; null is passed for
     * the other.
     */
    private void showPayDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.train_detail_pay_dialog_title),
                getString(R.string.train_detail_pay_dialog_sure), getString(R.string.train_detail_pay_dialog_cacle),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CoinTasksActivity.launch(getActivity());
                    }
                }, null);
    }

    /**
     * Only the first button gets a callback, which goes on to gotoShareExperience; null is passed
     * for the other.
     */
    private void showExperienceDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.train_detail_experience_dialog_title),
                getString(R.string.train_detail_experience_sure), getString(R.string.dialog_cancle_as_not),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        gotoShareExperience();
                    }
                }, null);
    }

    /**
     * Does nothing until a bean has loaded; otherwise the bean's redirectUrl is handed to
     * DraviDorCommandHandlers for this activity.
     */
    private void gotoShareExperience() {
        if (mRaiseArticleBean == null) {
            return;
        }
        new DraviDorCommandHandlers(getActivity()).executeCommand(mRaiseArticleBean.redirectUrl);
    }

    /**
     * Cache and network results fill the screen the same way: header, then the pay model when the
     * article is unpaid and costCoin > 0, else the web model; then the learned, collect and title
     * views. For example, unpaid with costCoin 10 gives the pay model; unpaid with costCoin 0, or
     * already paid, gives the web body.
     */
    private Listener<RaiseArticleBean> getListener() {
        return new Listener<RaiseArticleBean>() {
            @Override
            public void onCacheComplete(Controller controller, RaiseArticleBean raiseArticleBean) {
                // Skips every UI update once getActivity returns null.
                if (getActivity() == null) {
                    return;
                }
                if (raiseArticleBean != null) {
                    mRaiseArticleBean = raiseArticleBean;
                    mTrainDetailAdapter.setHeaderModel(raiseArticleBean);
                    if (!raiseArticleBean.isPay() && raiseArticleBean.costCoin > 0) {
                        mTrainDetailAdapter.setPayModel(raiseArticleBean);
                    } else {
                        mTrainDetailAdapter.setWebModel(raiseArticleBean);
                    }

                    setLearnedView(raiseArticleBean.isLearned());

                    setCollectView(raiseArticleBean.isCollect());
                    setTitleBarView(mRaiseArticleBean.title);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cached copy, the loading item stays up until the network answers.
                mTrainDetailAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, RaiseArticleBean raiseArticleBean) {
                if (getActivity() == null) {
                    return;
                }
                // The loading item is hidden before the null check, so it goes away even when the
                // bean is null.
                mTrainDetailAdapter.hideLoadingModel();
                if (raiseArticleBean != null) {
                    mRaiseArticleBean = raiseArticleBean;
                    mTrainDetailAdapter.setHeaderModel(raiseArticleBean);
                    if (!raiseArticleBean.isPay() && raiseArticleBean.costCoin > 0) {
                        mTrainDetailAdapter.setPayModel(raiseArticleBean);
                    } else {
                        mTrainDetailAdapter.setWebModel(raiseArticleBean);
                    }
                    setLearnedView(raiseArticleBean.isLearned());
                    setCollectView(raiseArticleBean.isCollect());
                    setTitleBarView(mRaiseArticleBean.title);
                }
            }

            @Override
            public void onError(Controller controller, ClientException cause) {
                if (getActivity() == null) {
                    return;
                }
                // Shows the failure item with the error detail; tapping it retries through the
                // LoadingModel set up in TrainDetailAdapter.
                mTrainDetailAdapter.setupLoadFailure(cause.getDetail());
            }
        };
    }

    /**
     * Back click finishes the screen. The right view shares and the right image view toggles
     * collect using the current mCollect.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        mTitleBar.setRightView(R.drawable.titlebar_share);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                share();
            }
        });
        mTitleBar.setRightImageViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Passes the state before the click; setCollect reads true as currently collected
                // and therefore cancels.
                setCollect(mCollect);
            }
        });
    }

    /** 分享 */
    private void share() {
        // Sharing does nothing before the first bean arrives.
        if (mRaiseArticleBean == null) {
            return;
        }
        String title = mRaiseArticleBean.title;
        String content = mRaiseArticleBean.summary;
        String picUrl = mRaiseArticleBean.image;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each target gets the article web URL from WebUrlConfig with its own share-from constant,
        // so the links differ only in that marker. This first call also gets a link built from
        // articleId and categoryId.
        mThirdShareBuilder.setDravidorParams(title, content, picUrl,
                WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig
                        .getRaiseDetailLink(mRaiseArticleBean.articleId, mRaiseArticleBean.categoryId));
        mThirdShareBuilder
                .setWeiboParams(title, WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_WEIBO), picUrl);
        mThirdShareBuilder.setQQParams(title, content, picUrl,
                WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_QQ));
        // A single-space string fills the first text slot here and the content slot of the moments
        // call below.
        mThirdShareBuilder.setQzoneParams(" ", title, picUrl,
                WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, picUrl,
                WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", picUrl,
                WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder
                .setFacebookParams(title, WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_FACEBOOK),
                        picUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mRaiseArticleBean.articleId);
        // Only completions reach the statistics event, with the platform id as its value;
        // onShareError is left empty.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareError(int plantformId) {

            }

            @Override
            public void onShareComplete(int plantformId) {
                UmengStatistics.addStatisticEvent(40037017, plantformId);
            }
        });
        mThirdShareBuilder.build().show();
    }

    /**
     * Records the state, then rebuilds the two-layer icon from the collected or uncollected pair.
     * The new layers are registered with the decoration so the gradient follows the icon now
     * shown. It runs on every load and every toggle.
     */
    private void setCollectView(boolean isCollect) {
        mCollect = isCollect;
        Drawable left1 = ContextCompat.getDrawable(getContext(), isCollect ? R.drawable.titlebar_collected : R.drawable.titlebar_collect);
        Drawable left2 = ContextCompat.getDrawable(getContext(), isCollect ? R.drawable.titlebar_collected2 : R.drawable.titlebar_collect2);
        LayerDrawable right = new LayerDrawable(new Drawable[] {left1, left2});
        mTitleBar.setRightImageView(right);
        mZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightImageView(), left1, left2);
    }

    private void setTitleBarView(String articleTitle) {
        mTitleBar.setTitleView(articleTitle);
    }

    /**
     * The argument is the state before the tap. The view flips at once, then true sends
     * cancelCollect with type 8 and false sends collect. Either onError redraws isCollect, so a
     * collected article whose uncollect fails shows as collected again.
     */
    private void setCollect(final boolean isCollect) {
        setCollectView(!isCollect);

        // Only the latest collect or uncollect request is kept; an earlier one still in flight is
        // cancelled here.
        cancelController(mLastCollectController);
        if (isCollect) {
            UmengStatistics.addStatisticEvent(40037018, 1L);
            mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(), 8,
                    mArticleId, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                            setCollectView(isCollect);
                        }
                    });
            registController(mLastCollectController);
        } else {
            UmengStatistics.addStatisticEvent(40037018, 5L);
            mLastCollectController = UserController.getInstance().collect(getLoginAccount(),
                    8, mArticleId, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            super.onNext(controller, aBoolean);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                            setCollectView(isCollect);
                        }
                    });
            registController(mLastCollectController);
        }
    }

    /**
     * The pull-zoom cover, head and web body are added as header models; the pay prompt is added
     * as an item model. The super constructor gets a retrying LoadingModel and a LoadMoreModel.
     */
    private class TrainDetailAdapter extends YCEpoxyAdapter {

        private PullZoomModel pullZoomModel;
        private TrainDetailHeadModel mHeaderModel;
        private RaiseArticleWebModel mRaiseArticleWebModel;
        private TrainDetailPayModel mTrainDetailPayModel;

        /**
         * Both the empty and the failure loading items retry the detail load with the cache
         * cleared.
         */
        public TrainDetailAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    getArticleDetail(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    getArticleDetail(true);
                }
            }, new LoadMoreModel());
        }

        @Override
        public void release() {
            super.release();
            if (mRaiseArticleWebModel != null) {
                mRaiseArticleWebModel.release();
            }
        }

        public void setHeaderModel(RaiseArticleBean detail) {
            // The pull-zoom model is created only once, with the first bean's coverImage; later
            // loads do not change the cover URL.
            if (pullZoomModel == null) {
                pullZoomModel = new PullZoomModel() {
                    @Override
                    public void onBitmapUpdate(Bitmap bitmap, boolean transform) {
                        //提交获取到的bitmap
                        mZoomDecoration.setImageBitmap(bitmap, transform
                                ? PullZoomDecoration.ScaleType.CENTER
                                : PullZoomDecoration.ScaleType.CENTER_CROP);
                        // The decoration gets the bitmap, CENTER when transform is true and
                        // CENTER_CROP otherwise. The invalidate makes the list redraw so the
                        // decoration paints the new image.
                        mRecyclerView.invalidate();
                    }
                };
                pullZoomModel.setImageUrl(detail.coverImage);
                this.addHeaderModel(pullZoomModel);
            }

            // The head model is added once, then set up again and notified on later loads, such as
            // a network result after a cached one.
            if (mHeaderModel != null) {
                mHeaderModel.setup(detail);
                this.notifyModel(mHeaderModel);
            } else {
                mHeaderModel = new TrainDetailHeadModel(detail);
                this.addHeaderModel(mHeaderModel);
                mHeaderModel.setup(detail);
            }
        }

        /**
         * Any pay prompt is removed first so the body takes its place. The web model is created
         * once from the "model_article.html" template; later calls set up the existing one again
         * and notify it.
         */
        private void setWebModel(RaiseArticleBean detail) {
            if (mTrainDetailPayModel != null) {
                this.removeModel(mTrainDetailPayModel);
                mTrainDetailPayModel = null;
            }

            if (mRaiseArticleWebModel != null) {
                mRaiseArticleWebModel.setup(detail);
                this.notifyModel(mRaiseArticleWebModel);
            } else {
                mRaiseArticleWebModel = new RaiseArticleWebModel(getActivity(), detail) {
                    @Override
                    protected String getModelFile() {
                        return "model_article.html";
                    }
                };
                mRaiseArticleWebModel.setLoadListener(new ArticleWebModel.ArticleDetailLoadingListener() {

                    @Override
                    public Controller onImageDownLoad(String imgUrl, String md5FileName, Listener<File> listener) {
                        return registController(PictureController.getInstance().downloadPic(getLoginAccount(),
                                md5FileName, listener));
                    }

                    @Override
                    public void onDataLoadComplete() {
                    }
                });
                this.addHeaderModel(mRaiseArticleWebModel);
            }
        }

        /**
         * Any existing pay prompt is replaced by a new one bound to this bean. Its pay click
         * starts articleCostCoin and records a statistics event.
         */
        private void setPayModel(RaiseArticleBean bean) {
            if (mTrainDetailPayModel != null) {
                this.removeModel(mTrainDetailPayModel);
                mTrainDetailPayModel = null;
            }

            mTrainDetailPayModel = new TrainDetailPayModel(bean) {
                @Override
                public void onClickPay() {
                    articleCostCoin();
                    UmengStatistics.addStatisticEvent(40037016);
                }
            };
            this.addItemModel(mTrainDetailPayModel);
        }

    }

}
