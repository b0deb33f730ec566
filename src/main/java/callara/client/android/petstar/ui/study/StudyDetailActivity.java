/*
 * Shows one study lesson: it reads a positive id from the launch intent, loads the lesson's detail
 * through NewsController, and renders it in a RecyclerView whose only content is a
 * StudyDetailWebViewHolder head item. The detail listener binds any cached copy first. It then
 * takes the bookmark state from the network result, and binds the page content only if the cache
 * did not already do so. mNewsDetailInfoBean is the shared state: sharing is ignored until it is
 * set, and a load error takes over the screen with a retry view only while it is still null. The
 * collect button flips mCollected and its icon at once and reverts them if the request fails.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.news.NewsBaseActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DrawableUtil;

import java.util.List;

public class StudyDetailActivity extends NewsBaseActivity implements WebDetailLoadingListener {
    
    private View mShareView;

    private TextView mCollectedIcon;

    private View mCollectedView;

    private LoadingView mLoadingView;

    /**
     * Kept so a reload can cancel the detail request still in flight before starting another.
     */
    private Controller mLastGetDetailController;

    /**
     * Holds the latest bookmark request; it is replaced on every tap and cancelled again in
     * finish().
     */
    private Controller mLastCollectContreller;

    private ThirdSharePannel mThirdSharePannel;

    private ThirdSharePannel.Builder mThirdShareBuilder;

    private StudyDetailWebViewHolder mContentViewHolder;

    private long mNewsId;

    /**
     * Mirrors the icon currently shown; setCollectedView writes both, so the two stay in step.
     */
    private boolean mCollected;

    /**
     * Null until the first cached or network result arrives.
     */
    private NewsDetailInfoBean mNewsDetailInfoBean;

    /**
     * Does nothing for a null activity. The id travels under the "newsId" extra, the same key
     * onSafeCreate reads back.
     */
    public static void launch(Activity activity, long lessionId) {
        if (activity != null) {
            Intent intent = new Intent(activity, StudyDetailActivity.class);
            intent.putExtra("newsId", lessionId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra gives -1, so any id of zero or below closes the screen before a layout
        // is set, leaving every view field null.
        mNewsId = getIntent().getLongExtra("newsId", -1l);

        if (mNewsId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_study_detail);
        initTitleBar();

        RecyclerView listView = (RecyclerView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // A retry from the holder's fail view reruns the whole detail load, and an image tap opens
        // the image viewer on the converted URL.
        mContentViewHolder = new StudyDetailWebViewHolder(getActivity(), listView) {
            @Override
            public void onClickLoadFailView() {
                StudyDetailActivity.this.initData();
            }

            @Override
            public Activity getActivity() {
                return StudyDetailActivity.this;
            }

            @Override
            protected void onClickImage(String ref, String url) {
                ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(url));
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
        mContentViewHolder.setLoadListener(this);
        // With null data the list shows nothing but the head item returned by onCreateHeadItem.
        NewsDetailAdapter adapter = new NewsDetailAdapter(null);
        listView.setAdapter(adapter);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mShareView = findViewById(R.id.share_view);
        mCollectedView = findViewById(R.id.collect_view);
        mCollectedIcon = (TextView) findViewById(R.id.collect_icon);

        setLisetner();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Loading starts only after creation, once mContentViewHolder and mLoadingView exist for
        // the callbacks to use.
        initData();
    }

    /**
     * Picks the label and left drawable from the flag and records the flag in mCollected; for
     * example, true gives the collected icon and pet_text_262.
     */
    private void setCollectedView(boolean isCollected) {
        mCollectedIcon.setText(PetStringUtil.getString(isCollected ? R.string.pet_text_262
                : R.string.pet_text_1350));
        mCollected = isCollected;
        mCollectedIcon.setCompoundDrawables(
                DrawableUtil.getDrawable(getActivity(),
                        isCollected ? R.drawable.collected_icon : R.drawable.collect_icon), null,
                null, null);
    }

    private void setLisetner() {
        mShareView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Taps before any detail has loaded are ignored.
                if (mNewsDetailInfoBean != null) {
                    share(mNewsDetailInfoBean);
                }
            }
        });
        mCollectedView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setCollected();
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBarView = (TitleBar) findViewById(R.id.titleBar);
        titleBarView.setLeftViewIsBack();
        titleBarView.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        titleBarView.setRightViewIsGone();

        titleBarView.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Cancels any bookmark request still pending, so only the newest tap's request stays
     * registered, then sends cancelCollect or collect according to the current state.
     */
    private void setCollected() {
        if (mLastCollectContreller != null) {
            mLastCollectContreller.cancelController();
            mLastCollectContreller = null;
        }
        // Example: with mCollected false, a collect request goes out and the state and icon switch
        // to collected straight away; if the request fails, onError calls setCollectedView(!true)
        // and the icon returns to uncollected.
        if (mCollected) {
            mLastCollectContreller = UserController.getInstance().cancelCollect(getLoginAccount(),
                    6, mNewsId, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ToastUtils.show(BaseApplication.app,
                                    PetStringUtil.getString(R.string.pet_text_86));
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            ToastUtils.show(BaseApplication.app,
                                    PetStringUtil.getString(R.string.pet_text_798));
                            // the state was switched optimistically, so switch it back
                            setCollectedView(!mCollected);
                        }
                    });
            registController(mLastCollectContreller);
        } else {
            mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(), 6,
                    mNewsId, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                            ToastUtils.show(BaseApplication.app,
                                    PetStringUtil.getString(R.string.pet_text_1422));
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            super.onError(controller, exception);
                            ToastUtils.show(BaseApplication.app,
                                    PetStringUtil.getString(R.string.pet_text_1317));
                            // the state was switched optimistically, so switch it back
                            setCollectedView(!mCollected);
                        }
                    });
            registController(mLastCollectContreller);
        }
        // The switch runs right after the request is issued, before any reply, which is why the
        // error handlers flip the state back rather than set it.
        mCollected = !mCollected;
        setCollectedView(mCollected);
    }

    /**
     * The summary and image fall back to a stock slogan and the app logo when they are empty. Each
     * platform gets its own page link, built from htmlUrl with a platform-specific source tag. The
     * builder is made once and reused, while a new panel is built for every share.
     */
    private void share(NewsDetailInfoBean newsDetailInfoBean) {
        String title = newsDetailInfoBean.title;
        String summary = TextUtils.isEmpty(newsDetailInfoBean.summary)
                ? PetStringUtil
                        .getString(R.string.third_share_love_pet_most_interesting_community)
                : newsDetailInfoBean.summary;
        String imageUrl = newsDetailInfoBean.icon != null
                && !TextUtils.isEmpty(newsDetailInfoBean.icon) ? newsDetailInfoBean.icon
                : ThirdShareModule.LOGO_IMAGE_PATH;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig
                .getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO),
                imageUrl);
        mThirdShareBuilder.setQQParams(title, summary, imageUrl,
                WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,
                WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl,
                        WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, summary, imageUrl,
                WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl,
                        WebUrlConfig.SHARE_FROM_WECHAT),4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl,
                WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl,
                        WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),4);
        mThirdShareBuilder.setFacebookParams(title,
                WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl,
                        WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(newsDetailInfoBean.newsId);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Cancels the previous detail request first, so repeated retries do not leave two listeners
     * writing the same fields.
     */
    private void initData() {
        cancelController(mLastGetDetailController);

        mLastGetDetailController = NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true,
                mNewsId,6, new Listener<NewsDetailInfoBean>() {
                    // Set when a cached copy was bound, so the network result does not bind the
                    // page content a second time.
                    private boolean hasLoadCache;

                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // Cleared each time this request starts.
                        hasLoadCache = false;
                    }

                    @Override
                    public void onCacheComplete(Controller controller,
                            NewsDetailInfoBean newInfoBean) {
                        if (newInfoBean != null) {
                            hasLoadCache = true;
                            mNewsDetailInfoBean = newInfoBean;
                            mContentViewHolder.bindData(mNewsDetailInfoBean);
                            setCollectedView(mNewsDetailInfoBean.isCollected());
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        // With no cache, the full-screen loading view stays until onNext hides it.
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }

                    @Override
                    public void onNext(Controller controller, NewsDetailInfoBean infoBean) {
                        if (infoBean != null) {
                            mNewsDetailInfoBean = infoBean;
                            // The network copy replaces the cached bean and its bookmark state,
                            // even when the content stays as it was bound from the cache.
                            setCollectedView(mNewsDetailInfoBean.isCollected());
                            mLoadingView.setLoading(false);

                            if (!hasLoadCache) {
                                mContentViewHolder.bindData(mNewsDetailInfoBean);
                            }
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // The failure takes over the screen only when nothing, cached or fresh,
                        // has been shown; its retry view calls initData again. Otherwise the
                        // loaded content stays and the error is only toasted.
                        if (mNewsDetailInfoBean == null) {
                            mLoadingView.setLoadFailVisible(exception.getDetail());
                            mLoadingView
                                    .setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                        @Override
                                        public void onClickFailView() {
                                            initData();
                                        }
                                    });
                        } else {
                            ToastUtils.show(getContext(), exception.getDetail());
                        }
                    }

                });
        registController(mLastGetDetailController);
    }

    @Override
    public void onDataLoadComplete() {

    }

    /**
     * Supplies the list's single head item, the web holder built in onSafeCreate; the list carries
     * no data items.
     */
    private class NewsDetailAdapter extends CommonRcvAdapter {

        protected NewsDetailAdapter(List<Object> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mContentViewHolder;
        }

        @Override
        public AdapterItem onCreateItem(int viewType) {
            return null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Any bookmark request still pending is cancelled when the screen closes.
        cancelController(mLastCollectContreller);
    }

    @Override
    protected void onSafeRelease() {
        // Both may be null: the panel exists only after a share, and the holder only if creation
        // got past the id check.
        super.onSafeRelease();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (mContentViewHolder != null) {
            mContentViewHolder.release();
        }
    }
}
