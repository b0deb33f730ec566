/*
 * Month calendar that asks a NoticeCalendarListener, for each day, whether it is today, selected,
 * has a notice, or has a finished notice, and styles the day from those answers. Day text colour
 * and boldness come from getDayPaint, while drawDayOfMonth paints a rounded selection box and a
 * short bar before the inherited text drawing. Touches go through a GestureDetector; a single tap
 * is mapped to a day with findDayUnderPosition, reported through onDateSelect, and followed by a
 * redraw. Without a listener every query answers false and taps produce no callback.
 */
package callara.client.android.petstar.ui.pet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class NoticeCalendarView extends SimpleCalendarView {
    private RectF mRectF = new RectF();
    private Paint mSelectBackGroundPaint;
    private Paint mNoticeLinePaint;
    private GestureDetector mTapDetector;

    private NoticeCalendarListener mListener;

    public NoticeCalendarView(Context context) {
        super(context);
        initView();
    }

    public NoticeCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoticeCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mSelectBackGroundPaint = new Paint();
        mSelectBackGroundPaint.setStyle(Paint.Style.FILL);
        mSelectBackGroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.vi));

        mNoticeLinePaint = new Paint();
        mNoticeLinePaint.setStyle(Paint.Style.FILL);
        // Created eagerly because onTouchEvent forwards every event to it.
        mTapDetector = new GestureDetector(getContext(),new SingleTapDetector());
    }

    /**
     * Only stores the month; nothing here triggers a redraw or a new measure.
     */
    public void updateData(int  year,int month) {
        mYear = year;
        mMonth = month;
        setCurrentDate(mYear,mMonth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events count as consumed only when the detector handles them; onDown returning true
        // keeps the gesture stream coming.
        return mTapDetector.onTouchEvent(event);
    }

    private boolean isToday(int day) {
        boolean isToday = false;
        if (mListener != null){
            isToday = mListener.isToday(mYear,mMonth,day);
        }
        return isToday;
    }

    private boolean isFinished(int day){
        boolean isFinished = false;
        if (mListener != null){
            isFinished = mListener.isFinished(mYear,mMonth,day);
        }
        return isFinished;
    }

    private boolean isSelect(int day) {
        boolean isSelected = false;
        if (mListener != null){
            isSelected = mListener.isSelected(mYear,mMonth,day);
        }
        return isSelected;
    }

    private boolean hasNotice(int day) {
        boolean hasNotice = false;
        if (mListener != null){
            hasNotice = mListener.hasNotice(mYear,mMonth,day);
        }
        return hasNotice;
    }

    public void setNoticeCalendarListener(NoticeCalendarListener listener){
        mListener = listener;
    }

    @Override
    protected TextPaint getDayPaint(int day) {
        // The parent returns one shared paint, so every branch below must set both boldness and
        // colour, or the previous day's style would carry over.
        TextPaint paint = super.getDayPaint(day);
        paint.setFakeBoldText(hasNotice(day));
        // Priority: selected (white, over the filled box) beats today, which beats a notice, which
        // beats the plain grey.
        if (isSelect(day)){
            paint.setColor(ContextCompat.getColor(getContext(),R.color.white));
        } else if (isToday(day)) {
            paint.setColor(ContextCompat.getColor(getContext(),R.color.vi));
        } else if (hasNotice(day)){
            paint.setColor(ContextCompat.getColor(getContext(),R.color.c464646));
        } else {
            paint.setColor(ContextCompat.getColor(getContext(),R.color.b2b2b2));
        }
        return paint;
    }

    @Override
    protected void drawDayOfMonth(Canvas canvas, int dateOfMonth, Rect rect) {
        // A box as wide as the day height and as tall as the cell, centred horizontally; e.g. a
        // 154-pixel cell with a 120-pixel day height spans left + 17 to left + 137.
        mRectF.set(rect.left + (rect.width()-getDayOfMonthHeight())/2,rect.top,rect.left+(rect.width()+getDayOfMonthHeight())/2,rect.bottom);

        // The background is drawn first so the day number, drawn last by the parent, stays on top.
        if (isSelect(dateOfMonth)) {
            canvas.drawRoundRect(mRectF,ScreenUtils.dp2px(getContext(),2),ScreenUtils.dp2px(getContext(),2),mSelectBackGroundPaint);
        }

        if (hasNotice(dateOfMonth)) {
            // Bar colour depends on both the finished and the selected state, giving four
            // combinations.
            if (isFinished(dateOfMonth)) {
                if (isSelect(dateOfMonth)) {
                    mNoticeLinePaint.setColor(ContextCompat.getColor(getContext(),R.color.ff7575));
                } else {
                    mNoticeLinePaint.setColor(ContextCompat.getColor(getContext(),R.color.cccccc));
                }
            } else {
                if (isSelect(dateOfMonth)) {
                    mNoticeLinePaint.setColor(ContextCompat.getColor(getContext(),R.color.white));
                } else {
                    mNoticeLinePaint.setColor(ContextCompat.getColor(getContext(),R.color.vi));
                }
            }

            // A 6dp by 2dp bar centred horizontally, its top 6dp above the cell bottom; mRectF is
            // reused because the background is already drawn.
            int start = rect.left + (rect.width() - ScreenUtils.dp2px(getContext(),6))/2;
            int end = start + ScreenUtils.dp2px(getContext(),6);
            int top = rect.bottom - ScreenUtils.dp2px(getContext(),6);
            int bottom = top + ScreenUtils.dp2px(getContext(),2);
            mRectF.set(start,top,end,bottom);
            canvas.drawRoundRect(mRectF,ScreenUtils.dp2px(getContext(),1),ScreenUtils.dp2px(getContext(),1),mNoticeLinePaint);
        }
        super.drawDayOfMonth(canvas, dateOfMonth, rect);

    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets the detector later report onSingleTapUp.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // -1 comes back only outside the grid area; other values, including cells before or
            // after the month, reach onDateSelect unchanged.
            int day = findDayUnderPosition(e.getX(),e.getY());
            if (day != -1) {
                if (mListener != null){
                    mListener.onDateSelect(mYear,mMonth,day);
                    // Redraws so the listener's new selection state shows; with no listener the
                    // tap is still consumed but nothing changes.
                    invalidate();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    public interface NoticeCalendarListener{
        boolean isToday(int year,int month,int day);
        boolean isFinished(int year,int month,int day);
        boolean isSelected(int year,int month,int day);
        boolean hasNotice(int year,int month,int day);
        void onDateSelect(int year,int month,int day);
    }

}
