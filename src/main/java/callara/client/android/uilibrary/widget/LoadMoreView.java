/*
 * Footer view that shows a loading label with a spinning wheel while more items load, and hides
 * itself entirely once there is nothing more. Callers switch between the two states with
 * loadMoreText and noMoreText.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class LoadMoreView extends FrameLayout {

    private ProgressWheel mProgressWheel;
    private TextView mLoadMoreTitle;
    /**
     * Hides the label, the wheel and the view itself; because GONE is used, the view takes no
     * space in its parent.
     */
    public void noMoreText() {
        mLoadMoreTitle.setText("");
        mLoadMoreTitle.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public void loadMoreText() {
        mLoadMoreTitle.setText(getContext().getString(R.string.pet_text_564));
        mLoadMoreTitle.setVisibility(View.VISIBLE);
        mProgressWheel.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public LoadMoreView(Context context) {
        super(context);
        init();
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout into this frame, so the two children must exist in that layout for the
     * findViewById lookups below to succeed.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.load_more_layout, this);
        mLoadMoreTitle = (TextView)findViewById(R.id.load_more_title);
        mProgressWheel = (ProgressWheel)findViewById(R.id.progress_wheel);

        // Bar width of 2 dp, converted to pixels for the current screen density.
        mProgressWheel.setBarWidth(ScreenUtils.dp2px(getContext(), 2f));

        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);

        // A new instance starts in the loading state and is visible.
        loadMoreText();
    }
}
