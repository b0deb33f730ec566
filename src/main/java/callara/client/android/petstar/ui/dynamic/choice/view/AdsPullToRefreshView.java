/*
 * Wraps the pull-to-refresh container so that, while the user pulls, an image is drawn above the
 * content, scaled to the view's width and moving with the pull offset, and a hint text fades in as
 * the header fades out. The image comes from the image loader's disk cache or, when no usable
 * cached file exists, is downloaded, with a placeholder shown meanwhile. On release past 40% of
 * the view's width with a live bitmap, the ads listener is told and the view scrolls back without
 * refreshing; any shorter pull gets the normal refresh handling. The view owns its bitmap:
 * updateBitmap recycles the one it replaces, and release() frees the current one.
 */
package callara.client.android.petstar.ui.dynamic.choice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

/**
 * 下拉显示图
 */
public class AdsPullToRefreshView extends PullToRefreshView {
    /**
     * Image drawn during the pull; when it is null or recycled nothing is drawn and onRelease
     * never opens the ads.
     */
    private Bitmap mBitmap;
    private Matrix matrix;
    private Paint mPaint;
    private TextPaint mTextPaint;
    /**
     * Measured once in the constructor and used to centre the hint text horizontally.
     */
    private float mTextWidth;

    private String mCheckMoreText;

    /**
     * Fired from onRelease when the pull is long enough and an image is showing.
     */
    public interface OnAdsPullListener {
        public void onPullToCheckAds();
    }

    private OnAdsPullListener mPullListener;

    public void setOnAdsPullListener(OnAdsPullListener listener) {
        this.mPullListener = listener;
    }

    public AdsPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A ViewGroup skips onDraw by default, so this flag must be cleared for the image and hint
        // text to appear.
        setWillNotDraw(false);
        matrix = new Matrix();
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(ScreenUtils.sp2px(getContext(), 11));
        mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.c999999));
        mCheckMoreText = getContext().getString(R.string.release_find_more);

        mTextWidth = mTextPaint.measureText(mCheckMoreText, 0, mCheckMoreText.length());

        // Every change in scroll offset triggers a redraw so the image follows the finger. The
        // public setter is overridden below, so callers' listeners are chained through
        // mScrollListener instead of replacing this internal one.
        super.setOnRefreshScrollListener(new OnRefreshScrollListener() {
            @Override
            public void onScrolled(PullToRefreshView view, int scrollY) {
                invalidate();

                if(mScrollListener != null) {
                    mScrollListener.onScrolled(view, scrollY);
                }
            }
        });
    }

    private OnRefreshScrollListener mScrollListener;

    /**
     * Kept locally rather than passed to super, so the internal redraw listener stays registered.
     */
    @Override
    public void setOnRefreshScrollListener(OnRefreshScrollListener listener) {
        this.mScrollListener = listener;
    }

    /**
     * A null uri is ignored and the current bitmap stays on screen.
     */
    public void setAdsImageUri(String uri) {
        if (uri == null) {
            return;
        }
        bindWithUrl(uri);
    }

    private void bindWithUrl(String url) {
        if (url != null) {
            // The disk cache is checked first; only when FileUtils.checkFile rejects the cached
            // file is it downloaded.
            File file = ImageLoader.getInstance().getDiskCache().get(url);
            if (!FileUtils.checkFile(file)) {
                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), url,
                        new Listener<File>() {
                            @Override
                            public void onStart(Controller controller) {
                                super.onStart(controller);

                                // The placeholder is shown only when nothing is displayed yet, so
                                // an image that is already loaded stays visible during a
                                // re-download.
                                if(mBitmap==null) {
                                    updateBitmap(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.default_pic_m));
                                }
                            }

                            @Override
                            public void onNext(Controller controller, File file) {
                                super.onNext(controller, file);
                                bindWithFile(file);
                            }
                        });
            } else {
                bindWithFile(file);
            }
        }
    }

    @Override
    protected void onRelease(boolean canRefresh) {
        // The threshold is 40% of the width; with a width of 1080 px, a release at mLastPosY 432
        // or more opens the ads, while 300 falls through to super.
        if(mLastPosY >= getWidth()*0.4f && mBitmap!=null&&!mBitmap.isRecycled()) {
            if(mPullListener!=null) {
                mPullListener.onPullToCheckAds();
            }
            // Returns to the top without starting a refresh.
            tryScrollBackToTopAbortRefresh();
        } else {
            super.onRelease(canRefresh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap!=null&&!mBitmap.isRecycled()) {
            if (mPaint == null) {
                mPaint = new Paint();
            }

            // The image is scaled to fill the width: a 540x300 bitmap in a 1080-wide view gets a
            // scale of 2 and a drawn height of 600.
            float scaleRate = getWidth() * 1f / mBitmap.getWidth();
            float scaledBmpHeight = mBitmap.getHeight()*scaleRate;

            matrix.reset();
            matrix.setScale(scaleRate, scaleRate);

            canvas.save();
            // Puts the bitmap's bottom edge at the pull offset; with a height of 600 and an offset
            // of 200 its top sits at -400, so the image seems to slide down from above.
            canvas.translate(0f, mLastPosY-scaledBmpHeight);
            canvas.drawBitmap(mBitmap, matrix, mPaint);
            canvas.restore();

            // Cross-fades the header and the hint: at a progress of 0.5 the header alpha is 0.5
            // and the text alpha is 127.
            float saveProgress = computeAlpha();
            getHeaderView().setAlpha(1f-saveProgress);
            mTextPaint.setAlpha((int)(saveProgress*255f));
            // Baseline sits 32dp above the pull edge, centred horizontally.
            canvas.drawText(mCheckMoreText, (getWidth()-mTextWidth)/2f, mLastPosY-ScreenUtils.dp2px(getContext(), 32), mTextPaint);
        }
    }

    /**
     * Linear ramp from 0 at 30% of the width to 1 at 40%; with a width of 1000 and an offset of
     * 350 it gives (350-300)/100 = 0.5.
     */
    private float computeAlpha() {
        float start = getWidth()*0.3f;
        float end = getWidth()*0.4f;
        if(mLastPosY<start) {
            return 0;
        } else if(mLastPosY>end) {
            return 1;
        }
        return (mLastPosY-start)/(end-start);
    }

    /**
     * After this call nothing is drawn and onRelease falls back to normal refresh until a new
     * image is set.
     */
    public void release() {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    /**
     * Exceptions are logged rather than thrown; if decodeFile returns null, the old bitmap is
     * recycled and cleared.
     */
    private void bindWithFile(File file) {
        try {
            updateBitmap(BitmapFactory.decodeFile(file.getPath()));
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("PullZoomModel", new ClientException(e).getDetail());
        }
    }

    private void updateBitmap(Bitmap bitmap) {
        // The old bitmap is recycled only when it is a different object, so setting the same
        // bitmap again does not recycle the one being kept.
        if (this.mBitmap!=null&&!this.mBitmap.isRecycled()&&!this.mBitmap.equals(bitmap)) {
            this.mBitmap.recycle();
        }
        this.mBitmap = bitmap;
        invalidate();
    }
}
