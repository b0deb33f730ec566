/*
 * Shows a popup panel with post, article and cancel choices by switching its own visibility. A
 * single click listener handles all four views. Picking post or article reports a PublishType
 * value to the listener and then hides the panel. A tap on the shadow or on cancel reports
 * onCancel and hides the panel, but only while the panel is visible.
 */
package callara.client.android.petstar.ui.dynamic.article.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;

public class MomentsPublishPanel extends LinearLayout {
    /**
     * Values passed to onPublish: 1 for a post, 2 for an article.
     */
    public static class PublishType{
        public static final int PUBLISH_POST = 1;
        public static final int PUBLISH_ARTICLE = 2;
    }
    private View mShaderView;
    private View mPost;
    private View mArticle;
    private View mCancel;

    private OnClickPublishListener mListener;

    /**
     * Holds one listener, and a later call replaces it; with no listener, clicks still hide the
     * panel.
     */
    public void setOnAddRecordListener(OnClickPublishListener listener) {
        mListener = listener;
    }

    public interface OnClickPublishListener {

        void onPublish(int type);

        void onCancel();
    }


    public MomentsPublishPanel(Context context) {
        super(context);
        initView();
    }



    public MomentsPublishPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MomentsPublishPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.moments_publish_pop_layout, this);
        mShaderView = findViewById(R.id.shadow);
        mPost = findViewById(R.id.post);
        mArticle = findViewById(R.id.article);
        mCancel = findViewById(R.id.cancel);

        OnNotFastCommonClickListener listener = new OnNotFastCommonClickListener() {

            @Override
            public void onClickNotFast(View v) {
                // The shared listener dispatches on view id, so each of the four views needs its
                // own id in the inflated layout.
                switch (v.getId()) {
                    case R.id.shadow:
                    case R.id.cancel:
                        // onCancel is sent only while the panel is visible.
                        if (isShowing()) {
                            if (mListener != null) {
                                mListener.onCancel();
                            }
                            hide();
                        }
                        break;
                    case R.id.post:
                        if (mListener != null) {
                            // The listener is notified before hide(), so isShowing() is still true
                            // inside onPublish.
                            mListener.onPublish(PublishType.PUBLISH_POST);
                        }
                        hide();
                        break;
                    case R.id.article:
                        if (mListener != null) {
                            mListener.onPublish(PublishType.PUBLISH_ARTICLE);
                        }
                        hide();
                        break;
                    default:
                        break;
                }
            }
        };
        mShaderView.setOnClickListener(listener);
        mPost.setOnClickListener(listener);
        mArticle.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // Only VISIBLE counts as showing; INVISIBLE is treated the same as GONE.
        return getVisibility() == View.VISIBLE;
    }
}
