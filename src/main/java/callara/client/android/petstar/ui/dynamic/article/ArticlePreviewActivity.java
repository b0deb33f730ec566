/*
 * Shows a read-only preview of an article passed in as a Serializable "article" intent extra.
 * onSafeCreate builds the title bar, then the RecyclerView with a YCPullZoomDecoration, then an
 * adapter that turns the bean into header and item models. The title bar's background, back icon,
 * optional "完成" view, title and the shadow view are all handed to the decoration through its
 * gradient methods. The image header reports its bitmap back to that decoration. The
 * "hasDoneButton" extra is read twice, once in initTitleBar and once in initView, and decides both
 * whether the done view exists and whether its background is registered; tapping it returns
 * RESULT_OK.
 */
package callara.client.android.petstar.ui.dynamic.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleInfoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.MomentsArticleWebModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostDetailTitleModel;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.raise.article.model.ArticleWebModel;
import callara.client.android.petstar.ui.raise.model.PullZoomModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.io.File;

public class ArticlePreviewActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private YCPullZoomDecoration mPullZoomDecoration;

    /**
     * 预览需要文章详情返回时调用这个方法跳转
     */
    public static void launchForResult(Activity activity, ArticleBean articleBean, int requestCode) {
        // A null activity makes this a silent no-op. The result comes back to this activity's
        // onActivityResult with requestCode, as RESULT_OK from the done button or RESULT_CANCELED
        // from the back view.
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ArticlePreviewActivity.class)
                            .putExtra("article", articleBean)
                            .putExtra("hasDoneButton", true)
                    , requestCode);

        }
    }

    /**
     * 预览文章详情调用这个方法
     */
    public static void launch(Activity activity, ArticleBean articleBean) {
        if (activity != null) {
            // With "hasDoneButton" false no right view is created, and nothing reads a result.
            activity.startActivity(new Intent(activity, ArticlePreviewActivity.class)
                    .putExtra("article", articleBean)
                    .putExtra("hasDoneButton", false));

        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra finishes before setContentView, so none of the view lookups below run.
        final ArticleBean articleBean = (ArticleBean) getIntent().getSerializableExtra("article");
        if (articleBean == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_article_preview);
        // initTitleBar must come first: initView dereferences mTitleBar and its left, right and
        // title views, and swapping the calls throws NullPointerException.
        initTitleBar();
        initView();

        PostReviewAdapter adapter = new PostReviewAdapter();
        mRecyclerView.setAdapter(adapter);

        // This is the only call, so every model is created here; the setup/notifyModel branches
        // inside only matter if it is called again.
        adapter.addOrUpdateDetailBean(articleBean);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.article_detail));
        mTitleBar.setLeftViewIsBack();
        // Back finishes without setResult, so a caller of launchForResult receives
        // RESULT_CANCELED.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        // initView checks the same extra when styling the right view; both checks must stay in
        // agreement.
        if (getIntent().getBooleanExtra("hasDoneButton", false)) {
            mTitleBar.setRightView("完成");
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, notifyModel updates redraw in place without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);


        // The decoration is tied to the view with id R.id.head_layout inside the list.
        mPullZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.head_layout);
        mPullZoomDecoration.addViewBackgroundColorForGradient(mTitleBar, ContextCompat.getColor(getContext(),R.color.vi));

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
        Drawable drawable2 = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
        // LayerDrawable draws drawable2 above drawable; the same two instances go to the
        // decoration so it can act on each layer.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, drawable2});
        mTitleBar.setLeftView(layerDrawable);
        mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(), drawable, drawable2);

        if (getIntent().getBooleanExtra("hasDoneButton", false)) {
            Drawable bgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.corners_1a000000_26dp_bg);
            mTitleBar.setRightViewBackground(bgDrawable);
            // The done view's background is registered with no second drawable, unlike the back
            // icon.
            mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightView(), bgDrawable, null);
        }

        mPullZoomDecoration.addViewForGradient(mTitleBar.getTitleView());
        mPullZoomDecoration.addViewForGradient(findViewById(R.id.shadow), false);


        // The same object is added both as decoration and as touch listener; both registrations
        // are needed for drawing and for receiving the list's touch events.
        mRecyclerView.addItemDecoration(mPullZoomDecoration);
        mRecyclerView.addOnItemTouchListener(mPullZoomDecoration);
    }

    private class PostReviewAdapter extends YCEpoxyAdapter {
        private PullZoomModel pullZoomModel;
        private MomentPostDetailTitleModel titleModel;
        private ArticleInfoModel articleInfoModel;
        private MomentsArticleWebModel articleWebModel;
        private PostReviewAdapter() {
            super(new LoadingModel(),new LoadMoreModel());
        }


        /**
         * Wraps the article in a MomentPostBean so the moment title header can show the logged-in
         * user as author and the current time as creation time. addHeaderModel order fixes header
         * order: image (only if the article has at least one image), title, info, then the web
         * body as an item model. The image header is created at most once and never updated, while
         * the other three are updated through setup and notifyModel.
         */
        private void addOrUpdateDetailBean(ArticleBean articleBean) {
            MomentPostBean postBean = new MomentPostBean();
            postBean.article = articleBean;
            postBean.user = getLoginAccount().makeUserBean();
            postBean.createTime = System.currentTimeMillis();
            if (articleBean != null && articleBean.imageUrls != null && !articleBean.imageUrls.isEmpty()) {
                // Only the first image becomes the pull-zoom picture.
                ImageUrlBean imageUrlBean = articleBean.imageUrls.get(0);
                if (pullZoomModel == null) {
                    pullZoomModel = new PullZoomModel() {
                        @Override
                        public void onBitmapUpdate(Bitmap bitmap, boolean isCenter) {
                            // isCenter true gives CENTER and false gives CENTER_CROP. invalidate
                            // is needed because decorations draw only when the RecyclerView
                            // redraws.
                            mPullZoomDecoration.setImageBitmap(bitmap, isCenter ?
                                    PullZoomDecoration.ScaleType.CENTER :
                                    PullZoomDecoration.ScaleType.CENTER_CROP);
                            mRecyclerView.invalidate();
                        }
                    };
                    pullZoomModel.setImageUrl(imageUrlBean.image);
                    addHeaderModel(pullZoomModel);
                }
            }
            if (titleModel == null) {
                titleModel = new MomentPostDetailTitleModel(postBean) {
                    @Override
                    public boolean isShowContent() {
                        return false;
                    }

                    // In preview the title, topic-link and attention taps do nothing.
                    @Override
                    public void onClickTitleView(MomentPostBean momentPostBean) {
                    }

                    @Override
                    public void onClickTopicLink(TopicBean topicBean) {

                    }

                    @Override
                    public void onClickAttention(MomentPostBean momentPostBean) {

                    }
                };
                addHeaderModel(titleModel);
            } else {
                titleModel.setup(postBean);
                notifyModel(titleModel);
            }

            if (articleInfoModel == null) {
                articleInfoModel = new ArticleInfoModel(articleBean);
                addHeaderModel(articleInfoModel);
            } else {
                articleInfoModel.setup(articleBean);
                notifyModel(articleInfoModel);
            }

            if (articleWebModel == null) {
                articleWebModel = new MomentsArticleWebModel(getActivity(), articleBean);
                articleWebModel.setLoadListener(new ArticleWebModel.ArticleDetailLoadingListener() {

                    @Override
                    public Controller onImageDownLoad(String webTag, String imageUrl, Listener<File> listener) {
                        // Each image download controller is registered with the activity and also
                        // returned to the web model.
                        Controller controller = PictureController.getInstance().downloadPic(getLoginAccount(), imageUrl, listener);
                        registController(controller);
                        return controller;
                    }

                    @Override
                    public void onDataLoadComplete() {

                    }
                });
                addItemModel(articleWebModel);
            } else {
                articleWebModel.setup(articleBean);
                notifyModel(articleWebModel);
            }

        }

    }

}
