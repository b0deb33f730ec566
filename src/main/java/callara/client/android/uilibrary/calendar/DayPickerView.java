/*
 * Shows a vertical list of months, one per item, with position 0 being January 2016. The adapter
 * is built from this view's styled attributes and the controller passed to setController. A scroll
 * listener reads the year of the topmost visible month and reports each change to the controller;
 * it is added on attach and removed on detach. setController must come before setSelectDay or
 * setDateListener, because those use the adapter it creates.
 */
package callara.client.android.uilibrary.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import callara.client.android.petstar.R;

import java.util.Calendar;

/**
 * 年的日期滚动类，继承RecyclerView
 *
 * DayPickerView负责管理月份显示
 */
public class DayPickerView extends RecyclerView {

    protected Context mContext;
    protected SimpleMonthAdapter mAdapter;

    protected int mCurrentScrollState = 0;
    protected long mPreviousScrollPosition;
    protected int mPreviousScrollState = 0;

    private DatePickerController mController;
    /**
     * Read in the constructor and handed to the adapter; it stays null in the layout editor.
     */
    private TypedArray typedArray;
    private OnScrollListener onScrollListener;
    /**
     * Starts at 0, so the first scroll that shows a month reports a change from 0 to that month's
     * year.
     */
    private int lastYear;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor, attribute reading, the layout manager and the scroll listener are
        // all skipped.
        if (!isInEditMode()) {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.DayPickerView);
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            init(context);
        }
    }



    /**
     * 滚动到当前月份
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollToCurrentMonth();
    }

    /**
     * 滚动到当前月份，列表从2016年1月开始
     */

    public void scrollToCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based: March 2018 gives (2018 - 2016) * 12 + 2 = 26.
        int position = (calendar.get(Calendar.YEAR) - 2016) * 12 + calendar.get(Calendar.MONTH);
        scrollToPosition(position);
    }

    public void setController(final DatePickerController controller) {
        mController = controller;
        setUpAdapter();
        setAdapter(mAdapter);
    }

    public void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        mContext = context;

        onScrollListener = new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Child 0 is the topmost laid-out item, even if it is partly scrolled off. It is
                // null when nothing is shown.
                SimpleMonthView simpleMonthView = (SimpleMonthView) recyclerView.getChildAt(0);
                if(simpleMonthView==null){
                    return;
                }
                if(lastYear!=simpleMonthView.getYear()){
                    // The controller receives the new year first and the previous year second.
                    mController.onYearChanged(simpleMonthView.getYear(),lastYear);
                    lastYear=simpleMonthView.getYear();
                }
                // This stores the pixel change dy of this scroll step, not a list position.
                mPreviousScrollPosition = dy;
                mPreviousScrollState = mCurrentScrollState;
            }
        };
        setUpListView();
    }

    protected void setUpAdapter() {
        // The adapter is created only once, so a later setController call keeps the adapter built
        // with the first controller and only refreshes it.
        if (mAdapter == null) {
            mAdapter = new SimpleMonthAdapter(getContext(), mController,typedArray);
        }
        mAdapter.notifyDataSetChanged();
    }

    protected void setUpListView() {
        setVerticalScrollBarEnabled(false);
        setFadingEdgeLength(0);
    }

    public void setSelectDay(long selectDay){
        mAdapter.setSelectedDay(new SimpleMonthAdapter.CalendarDay(selectDay));
    }

    protected DatePickerController getController() {
        return mController;
    }

    protected TypedArray getTypedArray() {
        return typedArray;
    }

    public void setDateListener(SimpleMonthAdapter.DateListener dateListener) {
        mAdapter.setDateListener(dateListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding on attach and removing on detach keeps exactly one registration when the view is
        // reattached.
        addOnScrollListener(onScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnScrollListener(onScrollListener);
    }
}
