/*
 * Draws a date column beside each record row of an Epoxy-backed RecyclerView and reserves the
 * vertical space it needs. Each row's Epoxy model, when it implements the nested DateDecoration
 * interface, says whether the row starts a new year or a new day and gives its timestamp.
 * getItemOffsets opens gaps above those rows, and onDraw paints the year or the day and month into
 * those gaps. One TextPaint and one Rect are reused across every draw call, so each draw method
 * sets size and color before measuring.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.Date;

public class RecordDateDecoration extends RecyclerView.ItemDecoration {
    /**
     * Contract for Epoxy models that want a date label: getDate is a millisecond timestamp, and
     * the two flags pick which labels the row gets.
     */
    public static interface DateDecoration {
        boolean isShowYear();

        boolean isShowDate();

        long   getDate();
    }

    /**
     * Month name resources in calendar order, read with a zero-based month index, so entry 0 is
     * the first month.
     */
    public static final int[] MONTH_RES = {
            R.string.month_1,
            R.string.month_2,
            R.string.month_3,
            R.string.month_4,
            R.string.month_5,
            R.string.month_6,
            R.string.month_7,
            R.string.month_8,
            R.string.month_9,
            R.string.month_10,
            R.string.month_11,
            R.string.month_12,
    };

    /**
     * Shared by drawDate and drawYear; each call overwrites text size and color, so no style
     * carries over between labels.
     */
    private TextPaint mTextPaint;
    private Rect mTextRect;

    public RecordDateDecoration() {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextRect = new Rect();
    }

    /**
     * Returns the row's Epoxy model when it implements DateDecoration, else null; the three
     * helpers below turn null into false or 0.
     */
    private DateDecoration posterItem(RecyclerView parent, View view) {
        DateDecoration posterItem = null;
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if(holder != null && holder instanceof EpoxyViewHolder) {
            EpoxyModel<?> model = ((EpoxyViewHolder)holder).getModel();
            if(model != null && model instanceof DateDecoration) {
                posterItem = (DateDecoration) model;
            }
        }
        return posterItem;
    }

    private boolean isYearPosition(RecyclerView parent, View view) {
        DateDecoration child = posterItem(parent, view);
        if(child != null) {
            return child.isShowYear();
        } else {
            return false;
        }
    }

    private boolean isDayPosition(RecyclerView parent, View view) {
        DateDecoration child = posterItem(parent, view);
        if(child != null) {
            return child.isShowDate();
        } else {
            return false;
        }
    }

    /**
     * Yields 0 for rows whose model does not carry a date; only called for rows already known to
     * have a year or day flag.
     */
    private long getMills(RecyclerView parent, View view) {
        DateDecoration child = posterItem(parent, view);
        if(child != null) {
            return child.getDate();
        } else {
            return 0;
        }
    }

    private boolean isRecordView(View view) {
        return view.getId() == R.id.record_item;
    }

    /**
     * Checks run in order, so a year row gets 78dp even if it is also a day row, a day row gets
     * 30dp unless it is the first item after the headers, and any other record row gets 10dp.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if(isYearPosition(parent, view)) {
            outRect.top = ScreenUtils.dp2px(view.getContext(), 78);
        } else if(isDayPosition(parent, view) && !isTheFirstDayPosition(parent, view)) {
            outRect.top = ScreenUtils.dp2px(view.getContext(), 30);
        } else if(isRecordView(view)) {
            outRect.top = ScreenUtils.dp2px(view.getContext(), 10);
        }
    }

    /**
     * The first day row is the item whose adapter position equals the header count, e.g. with 2
     * header models it is position 2; it gets no extra day gap. Returns false for any other
     * adapter type.
     */
    private boolean isTheFirstDayPosition(RecyclerView parent, View view) {
        boolean result = false;
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if(adapter instanceof YCEpoxyAdapter) {
            int headerModelSize = ((YCEpoxyAdapter)adapter).getHeaderModelsCount();
            int firstDayPosition = headerModelSize;

            int position = parent.getChildAdapterPosition(view);
            if(position == firstDayPosition) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only children whose id is record_item get labels; a row flagged for both year and day gets
     * both drawn.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            if(isRecordView(child)) {
                if(isYearPosition(parent, child)) {
                    drawYear(canvas, child, getMills(parent, child));
                }

                if(isDayPosition(parent, child)) {
                    drawDate(canvas, child, getMills(parent, child));
                }
            }
        }
    }

    /**
     * Draws at 12dp from the left. Today's date is shown as a 16dp text resource with nothing
     * under it; any other day is shown as a 22dp two-digit day number with a 9dp month name below.
     */
    private void drawDate(Canvas canvas, View view, long mills) {
        boolean isSameDay = DateUtils.isSameDay(mills, System.currentTimeMillis());
        Context context = view.getContext();

        mTextPaint.setColor(0xFF999999);
        String date;
        if(isSameDay) {
            mTextPaint.setTextSize(ScreenUtils.dp2px(context, 16));
            date = PetStringUtil.getString(R.string.pet_text_624);
        } else {
            mTextPaint.setTextSize(ScreenUtils.dp2px(context, 22));
            int day = TimeUtils.getDay(mills);
            // Pads single digits, e.g. day 7 becomes "07" and day 15 stays "15".
            date = (day < 10 ? "0" : "") + day;
        }
        mTextPaint.getTextBounds(date, 0, date.length(), mTextRect);
        // Baseline sits one text height below the row top, so the glyph's top lines up roughly
        // with the row's top edge.
        int dateBaseline = view.getTop() + mTextRect.height();
        canvas.drawText(date, ScreenUtils.dp2px(context, 12), dateBaseline, mTextPaint);

        if(isSameDay) {
            return;
        }

        // Expects getMonth to return 1 to 12 so the index stays inside MONTH_RES.
        int monthIndex = TimeUtils.getMonth(mills) - 1;
        mTextPaint.setTextSize(ScreenUtils.dp2px(context, 9));
        mTextPaint.setColor(0xFFCCCCCC);
        String month = context.getString(MONTH_RES[monthIndex]);
        mTextPaint.getTextBounds(month, 0, month.length(), mTextRect);
        // Month line goes one month-text height plus 8dp below the day baseline.
        int monthBaseLine = dateBaseline + mTextRect.height() + ScreenUtils.dp2px(context, 8);
        canvas.drawText(month, ScreenUtils.dp2px(context, 12), monthBaseLine, mTextPaint);
    }

    /**
     * Baseline is 30dp above the row top, inside the 78dp gap that getItemOffsets reserves for
     * year rows.
     */
    private void drawYear(Canvas canvas, View view, long mills) {
        Date date = new Date();
        date.setTime(mills);
        mTextPaint.setTextSize(ScreenUtils.dp2px(view.getContext(), 16));
        mTextPaint.setColor(0xFFCCCCCC);
        String year = String.valueOf(DateUtils.getYear(date));
        canvas.drawText(year, ScreenUtils.dp2px(view.getContext(), 12), view.getTop() - ScreenUtils.dp2px(view.getContext(), 30), mTextPaint);
    }
}
