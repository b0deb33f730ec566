/*
 * Draws a Fresco image clipped to the shape of a nine-patch drawable taken from the view's styled
 * attributes. Every constructor reads that drawable; when none is given, the view draws like a
 * plain FrescoImageView.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class ChatImageView extends FrescoImageView {
    private NinePatchDrawable mNinePatchDrawable;
    private PorterDuffXfermode mPorterDuffXfermode;

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs, 0, 0);
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs, defStyle, 0);
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Index 0 is the first attribute of the ChatImageView styleable; a missing value leaves
        // the mask null and turns clipping off.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatImageView, defStyleAttr, defStyleRes);
        mNinePatchDrawable = (NinePatchDrawable)a.getDrawable(0);
        a.recycle();

        if(mNinePatchDrawable != null) {
            // DST_IN keeps the drawn image only where the nine-patch is opaque; the hardware layer
            // gives the blend its own off-screen buffer, so transparent mask areas clear the image
            // rather than whatever lies behind the view.
            mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mNinePatchDrawable != null) {
            // The mask is stretched to the measured size on every draw, so it follows size
            // changes, and it is drawn after super so it blends over the finished image.
            mNinePatchDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            mNinePatchDrawable.getPaint().setXfermode(mPorterDuffXfermode);
            mNinePatchDrawable.draw(canvas);
        }
    }
}
