/*
 * Concrete drawing for the calendar grid: centred text for weekday labels and day numbers, and a
 * filled rectangle for the divider. Paints are built once in initView. getWeekLabelPaint,
 * getDayPaint and getWeekLineColor are the hooks subclasses override to change styling per label
 * or per day.
 */
package callara.client.android.petstar.ui.pet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class SimpleCalendarView extends CalendarView {
    private TextPaint mWeekLabelPaint;
    private TextPaint mDayPaint;
    private Paint mWeekLinePaint;

    public SimpleCalendarView(Context context) {
        super(context);
        initView();
    }

    public SimpleCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mWeekLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mWeekLabelPaint.setColor(ContextCompat.getColor(getContext(),R.color.cccccc));
        mWeekLabelPaint.setTextSize(ScreenUtils.sp2px(getContext(),12));
        mWeekLabelPaint.setTextAlign(Paint.Align.CENTER);

        mDayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mDayPaint.setColor(ContextCompat.getColor(getContext(),R.color.b2b2b2));
        mDayPaint.setTextSize(ScreenUtils.sp2px(getContext(),18));
        mDayPaint.setTextAlign(Paint.Align.CENTER);

        mWeekLinePaint = new Paint();
        mWeekLinePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawWeekLabel(Canvas canvas, String label, Rect rect) {
        drawText(canvas,label,rect,getWeekLabelPaint(label),false);
    }

    protected TextPaint getWeekLabelPaint(String label) {
        return mWeekLabelPaint;
    }

    /**
     * Returns the same paint for every day, so an override that changes it affects all later days
     * unless it sets each property again.
     */
    protected TextPaint getDayPaint(int day) {
        return mDayPaint;
    }

    @Override
    protected void drawWeekLine(Canvas canvas, Rect rect) {
        // The colour is read again on each draw, so overrides of getWeekLineColor take effect
        // without rebuilding the paint.
        mWeekLinePaint.setColor(getWeekLineColor());
        canvas.drawRect(rect,mWeekLinePaint);
    }

    protected int getWeekLineColor(){
        return ContextCompat.getColor(getContext(), R.color.divider);
    }

    @Override
    protected void drawDayOfMonth(Canvas canvas, int dateOfMonth, Rect rect) {
        drawText(canvas,String.valueOf(dateOfMonth),rect,getDayPaint(dateOfMonth),true);
    }

    private void drawText(Canvas canvas, String text, Rect rect, TextPaint paint, boolean isCenterVertical) {
        // The edges are copied first because getTextBounds below overwrites rect with the text's
        // own bounds.
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;

        paint.getTextBounds(text,0,text.length(),rect);
        // Day numbers get a baseline at the centre plus half the text height, which centres them
        // vertically; labels sit at the centre plus 6dp instead.
        canvas.drawText(text,(right+left)/2,(bottom+top)/2+(isCenterVertical?rect.height()/2:ScreenUtils.dp2px(getContext(),6)),paint);
    }
}
