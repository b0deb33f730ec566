/*
 * Draws a ring chart: a thin grey outline circle plus a thick stroked ring split into coloured
 * arcs, one per TallyReportBean, each sized by its percent and coloured from its hex color written
 * without a leading #. The data list is copied at construction. The ring's bounds are computed
 * once, from the width of the first canvas drawn on. With no data, a plain light grey ring is
 * drawn instead.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiColorCircleDrawable extends Drawable {

    private List<TallyReportBean> mData;

    /**
     * Static, and every constructor overwrites it with dp-based pixel sizes (a 17dp gap and a
     * 17.5dp stroke), so the 72 values apply only until the first instance is created.
     */
    private static int CIRCLE_SPACE = 72;
    private static int CIRCLE_WIDTH = 72;

    private Paint mOutCirclePaint;
    private Paint mInnerCirclePaint;
    private RectF mRect;

    public MultiColorCircleDrawable(
            List<TallyReportBean> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = new ArrayList<>(data);
        }

        CIRCLE_SPACE = ScreenUtils.dp2px(BaseApplication.app, 17.0f);
        CIRCLE_WIDTH = ScreenUtils.dp2px(BaseApplication.app, 17.5f);
        mOutCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutCirclePaint.setStyle(Paint.Style.STROKE);
        mOutCirclePaint.setStrokeWidth(1);
        mOutCirclePaint.setColor(0xFFCCCCCC);

        mInnerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerCirclePaint.setStyle(Paint.Style.STROKE);
        mInnerCirclePaint.setStrokeWidth(CIRCLE_WIDTH);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 1;
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {

        int width = canvas.getWidth();
        if (mRect == null) {
            // Insets the arc bounds by the gap plus half the stroke so the thick stroke stays
            // inside; the bounds are cached, so a later canvas of a different width reuses the
            // first ones.
            int rectWidth = width - CIRCLE_SPACE * 2 - CIRCLE_WIDTH;
            int left = CIRCLE_SPACE + CIRCLE_WIDTH / 2;
            int top = CIRCLE_SPACE + CIRCLE_WIDTH / 2;
            mRect = new RectF(left, top, left + rectWidth, top + rectWidth);
        }

        // The centre is at (width/2, width/2), so the drawing fills a square as wide as the
        // canvas; radius - 1 keeps the 1px outline inside it.
        int radius = width / 2;
        canvas.drawCircle(radius, radius, radius - 1, mOutCirclePaint);

        drawInnerCircle(canvas);
    }

    public void drawInnerCircle(Canvas canvas) {
        if (mData.size() > 0) {
            int startAngle;
            float percent = 0;
            // arcs start at the top; each one overlaps the next by 5 degrees, the last closes the circle
            for (int i = 0; i < mData.size(); i++) {
                TallyReportBean bean = mData.get(i);
                // For percents 0.25 and 0.75, the first arc starts at 270, is pulled back to 265
                // and sweeps 100 to 365. The second starts at 360 and sweeps (360 - 360) + 270 =
                // 270, ending at 630, back at the top whatever rounding came before.
                startAngle = (int) (360 * percent + 270);
                percent += bean.percent;
                int angel;
                if (i == mData.size() - 1) {
                    angel = (360 - startAngle) + 270;
                } else {
                    angel = 5 + (int) (360 * bean.percent);
                }

                startAngle = startAngle - ((i == 0) ? 5 : 0);
                angel = angel + ((i == 0) ? 5 : 0);
                // color must parse as a hex colour once "#" is prefixed, or Color.parseColor
                // throws.
                mInnerCirclePaint.setColor(Color.parseColor("#" + bean.color));
                canvas.drawArc(mRect, startAngle, angel, false, mInnerCirclePaint);
            }
        } else {
            mInnerCirclePaint.setColor(Color.parseColor("#f4f4f4"));
            canvas.drawArc(mRect, 0, 360, false, mInnerCirclePaint);
        }
    }
}
