/*
 * Builds an abstract list item for an article, where the owner decides what a tap and a like do.
 * It always holds a DynamicBean. Either one is passed in (mType 1), or a MomentPostBean is wrapped
 * in a new DynamicBean of dynamic type 2 (mType 2), and getData returns the object the model was
 * built from. bind fills the cover, viewer count, title, summary and top flags, then wires the
 * cover for single and double taps and the whole item for a tap. A double tap that onClickLike
 * accepts plays a heart animation on likeIconView.
 */
package callara.client.android.petstar.ui.dynamic.article.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class ArticleModel extends YCEpoxyModelWithHolder<ArticleModel.ArticleModelHolder> implements IYCModel<MediaBean> {
    private DynamicBean mDynamicBean;
    private int mLayoutId;

    /**
     * 1 is the default and 2 is set only by the MomentPostBean constructor; it selects what
     * getData returns.
     */
    private int mType = 1;

    public ArticleModel(DynamicBean dynamicBean, int layoutId) {
        mDynamicBean = dynamicBean;
        mLayoutId = layoutId;
    }

    public ArticleModel(MomentPostBean momentPostBean, int layoutId) {
        mType = 2;
        DynamicBean dynamicBean = new DynamicBean();
        dynamicBean.setDynamicType(2);
        // The post's id becomes the target id, and the post itself is stored so getData can read
        // it back through getMomentPostBean.
        dynamicBean.setTargetId(momentPostBean.id);
        dynamicBean.setObject(momentPostBean);
        this.mDynamicBean = dynamicBean;
        mLayoutId = layoutId;
    }

    /**
     * mType is kept, so a model built from a MomentPostBean still returns getMomentPostBean of the
     * new bean.
     */
    public void setup(DynamicBean dynamicBean) {
        mDynamicBean = dynamicBean;
    }

    @Override
    protected ArticleModelHolder createNewHolder() {
        return new ArticleModelHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return mLayoutId;
    }

    @Override
    public MediaBean getData() {
        if (mType == 1) {
            return mDynamicBean;
        } else if (mType == 2) {
            return mDynamicBean.getMomentPostBean();
        }
        // Reached only for mType values other than 1 and 2.
        return null;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public void bind(ArticleModelHolder holder) {
        super.bind(holder);
        // With no bean or no article, bind returns before any view is filled or any listener is
        // wired.
        ArticleBean articleBean = mDynamicBean == null ? null : mDynamicBean.getArticleBean();
        if (articleBean == null) {
            return ;
        }
        // The cover is set only when there is at least one image, and only the first one is used.
        if (articleBean.imageUrls != null && !articleBean.imageUrls.isEmpty()) {
            ImageUrlBean imageUrlBean = articleBean.imageUrls.get(0);
            holder.icon.setImageURI(imageUrlBean.image);
        }
        holder.viewerNumber.setText(String.valueOf(mDynamicBean.getViewerCount()));
        holder.title.setText(articleBean.title);
        holder.summary.setText(articleBean.summary);

        // Hidden on every bind, so a heart from an earlier animation does not show on a reused
        // holder.
        holder.likeIconView.setVisibility(View.GONE);
        if (mDynamicBean.isTop()) {
            holder.flagLine.setVisibility(View.VISIBLE);
            holder.flagTop.setVisibility(View.VISIBLE);
        } else {
            holder.flagLine.setVisibility(View.GONE);
            holder.flagTop.setVisibility(View.GONE);
        }

        // Both listeners read mDynamicBean when clicked, not when bound, so after setup they act
        // on the new bean.
        ViewUtils.registerDoubleClickListener(holder.icon, mShareThumbViewOnDoubleClickListener);
        holder.setItemOnClickListener(mOnClickListener);
    }
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {
        @Override
        public void OnSingleClick(View v) {
            onClickContent(mDynamicBean);
        }

        @Override
        public void OnDoubleClick(View v) {
            // The heart plays only when the subclass returns true from onClickLike.
            if (onClickLike(mDynamicBean)) {
                showLikeAnim();
            }
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickContent(mDynamicBean);
        }
    };

    private void showLikeAnim() {
        // A random heart image is picked for each animation.
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());
        AnimatorSet animatorSet = new AnimatorSet();

        // Fade-in and scale-up run from 0 to 200 ms. This fade-out starts at 500 ms and runs for
        // the default 300 ms, ending near 800 ms.
        ObjectAnimator gone = ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 1, 0);
        gone.setStartDelay(500);

        animatorSet.playTogether(ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", 0, 1).setDuration(200),
                gone
        );

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible at start and invisible on end, cancel or repeat, each
                // through a post on the view's queue.
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        animatorSet.start();
    }
    public abstract void onClickContent(DynamicBean dynamicBean);

    public abstract boolean onClickLike(DynamicBean dynamicBean);

    /**
     * Returns article_list_model_full for true and article_list_model for false; callers pass the
     * result as layoutId.
     */
    public static int getLayoutId(boolean fullScreen) {
        if (fullScreen) {
            return R.layout.article_list_model_full;
        } else {
            return R.layout.article_list_model;
        }
    }
    class ArticleModelHolder extends YCEpoxyHolder {
        TextView flagLine;
        TextView flagTop;
        FrescoImageView icon;
        TextView viewerNumber;
        TextView title;
        TextView summary;
        ImageView likeIconView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            // Any layout given as layoutId must contain all seven ids, with icon being a
            // FrescoImageView.
            icon = (FrescoImageView) view.findViewById(R.id.icon);

            flagLine = (TextView) view.findViewById(R.id.flag_line);
            flagTop = (TextView) view.findViewById(R.id.flag_top);
            viewerNumber = (TextView) view.findViewById(R.id.viewer_number);
            title = (TextView) view.findViewById(R.id.title);
            summary = (TextView) view.findViewById(R.id.summary);

            likeIconView = (ImageView) view.findViewById(R.id.like_icon);
        }
    }
}
