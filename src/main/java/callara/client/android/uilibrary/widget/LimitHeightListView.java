/*
 * Caps a ListView's height at a set pixel value during measurement; when no cap is set it measures
 * like a plain ListView.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class LimitHeightListView extends ListView {
    /**
     * Maximum height in pixels; 0 or less means no cap.
     */
    private int mListViewMaxHeight;

    public LimitHeightListView(Context context) {
        super(context);
    }

    public LimitHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getListViewMaxHeight() {
        return mListViewMaxHeight;
    }

    public void setListViewMaxHeight(int listViewMaxHeight) {
        this.mListViewMaxHeight = listViewMaxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive cap replaces the parent's height spec with AT_MOST that value. With a cap of
        // 400 the list measures no taller than 400 px, whatever the parent offered.
        heightMeasureSpec = mListViewMaxHeight > 0 ? View.MeasureSpec.makeMeasureSpec(mListViewMaxHeight, View.MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
