/*
 * Wraps a DebateBar with a support side and an opposing side, each with an icon and a text,
 * inflated from debate_bar_layout. Taps on either side's layout report to a single
 * OnSupportListener, with true for support and false for the other side. setLeftProgress feeds the
 * bar and, for a re-debate, greys out the losing side. noProgress returns the bar and both sides
 * to their neutral look.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class DebateItemView extends LinearLayout {

    private DebateBar mDebatebarView;
    private ImageView mSupportIconView;
    private TextView mSupportTextView;
    private ImageView mUnSupportIconView;
    private TextView mUnSupportTextView;

    /**
     * Receives true when support_layout is tapped and false for un_support_layout.
     */
    public interface OnSupportListener {
        void onSupport(boolean support);
    }

    private OnSupportListener mListener;

    public DebateItemView(Context context) {
        super(context);
        initView();
    }

    public DebateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DebateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.debate_bar_layout, this);
        mDebatebarView = (DebateBar) findViewById(R.id.debateBar);
        mSupportIconView = (ImageView) findViewById(R.id.support_icon);
        mUnSupportIconView = (ImageView) findViewById(R.id.un_support_icon);
        mSupportTextView = (TextView) findViewById(R.id.support_text);
        mUnSupportTextView = (TextView) findViewById(R.id.un_support_text);

        View dSupportLayout = findViewById(R.id.support_layout);
        View unSupportLayout = findViewById(R.id.un_support_layout);

        // One listener serves both layouts and tells them apart by view id; with no listener
        // registered, taps are dropped.
        OnNotFastClickListener onNotFastClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                switch (v.getId()) {
                    case R.id.un_support_layout:
                        if (mListener != null) {
                            mListener.onSupport(false);
                        }
                        break;
                    case R.id.support_layout:
                        if (mListener != null) {
                            mListener.onSupport(true);
                        }
                        break;
                }
            }
        };

        dSupportLayout.setOnClickListener(onNotFastClickListener);
        unSupportLayout.setOnClickListener(onNotFastClickListener);
    }

    /**
     * The left progress is the support share, and the bar animates only on its first progress.
     * Colors change only when isReDebate is true; otherwise both sides keep whatever colors they
     * had.
     */
    public void setLeftProgress(float leftProgress, boolean isReDebate, boolean isLeftWin) {
        mDebatebarView.setLeftProgress(leftProgress);
        if (isReDebate) {
            // The winning side keeps its colored text and icon, and the other side turns grey.
            if (isLeftWin) {
                mUnSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                mSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f993ff));
                mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_blue);
                mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_unsupport_grey);
            } else {
                mUnSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f6708a));
                mSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_support_grey);
                mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_red);
            }
        }
    }

    /**
     * Forwards to DebateBar.setDrawable: true shows the KO badge, false the VS badge.
     */
    public void setDarwable(boolean isTough) {
        mDebatebarView.setDrawable(isTough);
    }

    /**
     * Sets both texts black and both icons to their colored versions, undoing any re-debate
     * greying.
     */
    public void noProgress() {
        mDebatebarView.noProgress();
        mUnSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
        mSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
        mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_blue);
        mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_red);
    }

    public void setOnSupportListener(OnSupportListener listener){
        mListener = listener;
    }
}
