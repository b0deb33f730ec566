/*
 * Passes every touch event to the normal image-view handling, so click listeners still work. It
 * also tells an optional listener when a touch starts, and when it ends or is cancelled.
 */
package callara.client.android.petstar.ui.media.photo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchImageView extends AppCompatImageView {

    public interface CustomTouchListener {
        void onTouch();

        void onTouchUp();
    }

    private CustomTouchListener mOnTouchListener;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is not masked. Extra-finger events therefore carry other codes and take
        // the default branch: only the first finger down and the last finger up or cancel notify.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (mOnTouchListener != null) {
                    mOnTouchListener.onTouch();
                }
            }
            return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            // Cancel counts as up, so a listener that started something in onTouch also gets
            // onTouchUp when the gesture is cancelled.
            case MotionEvent.ACTION_CANCEL: {
                if (mOnTouchListener != null) {
                    mOnTouchListener.onTouchUp();
                }
            }
            return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setOnCustomTouchListener(CustomTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }
}
