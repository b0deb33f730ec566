/*
 * Couples a horizontal RecyclerView, used as a blank drag surface, to a PetCircleSeekBar: every
 * horizontal scroll turns the dial and reports a value to the listener. TOP and RADIUS also set
 * the circle geometry that PetCircleSeekBar and PetCircleSeekBackground use for drawing. The
 * inflated layout must contain children with the ids seek and scroll, which onFinishInflate looks
 * up and wires together.
 */
package callara.client.android.petstar.ui.services.tools.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class PetCircleSeekBarLayout extends RelativeLayout {

    public static final int TOP = ScreenUtils.dp2px(BaseApplication.app, -521);
    public static final int RADIUS = ScreenUtils.dp2px(BaseApplication.app, 360);

    /**
     * Scroll pixels per degree of dial rotation; a scroll of 50 pixels turns the dial 2 degrees.
     */
    public static final int step = 25;

    private RecyclerView mScroll;
    private PetCircleSeekBar mSeekView;
    private OnValueChangeListener mListener;


    public PetCircleSeekBarLayout(Context context) {
        super(context);
    }

    public PetCircleSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PetCircleSeekBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSeekView = (PetCircleSeekBar) findViewById(R.id.seek);
        mScroll = (RecyclerView) findViewById(R.id.scroll);
        mScroll.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // 1000 blank items, each 120dp tall, only give the list distance to scroll; nothing is
        // ever bound to them.
        mScroll.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(getContext());
                textView.setGravity(13);
                textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 120)));
                return new RecyclerView.ViewHolder(textView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1000;
            }
        });
        // Starting in the middle leaves room to drag either way, and jumping back to 500 whenever
        // scrolling goes idle keeps the list from reaching either end.
        mScroll.scrollToPosition(500);
        mScroll.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mScroll.scrollToPosition(500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                float degree = dx * 1F / step;
                mSeekView.rotate(degree);
                if (mListener != null) {
                    // Java's % keeps the sign, so a positive remainder becomes 360 minus it and a
                    // negative one is negated. For example, a rotation of 45 gives 315, and a
                    // rotation of -45 gives 45.
                    float angle = mSeekView.getRotate() % 360F;
                    if (angle > 0) {
                        angle = 360F - angle;
                    } else {
                        angle = -angle;
                    }
                    // Folds the angle into half a turn and counts whole ticks. For example, 315
                    // gives 135, then 135/1.125 = 120, reported as 60. Values run from 0 to 79.5
                    // in steps of 0.5.
                    int index = (int) ((angle % 180F) / (360F / PetCircleSeekBar.NUM));
                    mListener.onValueChange(0.5F * index);
                }
            }
        });
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }
}
