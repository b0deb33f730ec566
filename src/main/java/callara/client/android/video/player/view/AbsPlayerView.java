/*
 * Base for player views. Each constructor inflates the subclass layout into this view and then
 * calls initView, so subclasses look up their child views there. A subclass names a container
 * whose first child is the video surface, and the scaling and rotation helpers act on that child.
 */
package callara.client.android.video.player.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

abstract class AbsPlayerView extends RelativeLayout {

    public AbsPlayerView(Context context) {
        super(context);
        init();
    }

    public AbsPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AbsPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs inside the superclass constructor, before the subclass field initializers run, so any
     * subclass field given a value in its declaration would be reassigned after initView returns.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(getLayout(), this);
        initView();
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract ViewGroup getSurfaceContainer();

    /**
     * Uses FIT_CENTER as the default scaling mode.
     */
    protected void scaleVideoSize(int videoWidth, int videoHeight) {
        scaleVideoSize(videoWidth, videoHeight, YCTextureView.ScalableType.FIT_CENTER);
    }


    /**
     * Does nothing when the container is null or empty, or when its first child is not a
     * YCTextureView.
     */
    public void scaleVideoSize(int videoWidth, int videoHeight, YCTextureView.ScalableType scalableType) {
        ViewGroup viewParent = getSurfaceContainer();
        if (viewParent != null && viewParent.getChildCount() > 0) {
            View child = viewParent.getChildAt(0);
            if (child instanceof YCTextureView) {
                ((YCTextureView) child).scaleVideoSize(videoWidth, videoHeight, scalableType);
            }
        }
    }

    /**
     * The rotation is in degrees, as View.setRotation takes it. Unlike scaling, it applies to any
     * first child, and invalidate makes that child redraw.
     */
    protected void setVideoRotation(float rotation) {
        ViewGroup viewParent = getSurfaceContainer();
        if (viewParent != null && viewParent.getChildCount() > 0) {
            View child = viewParent.getChildAt(0);
            child.setRotation(rotation);
            child.invalidate();
        }
    }
}
