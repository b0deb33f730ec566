/*
 * Animates this LinearLayout's own scroll position with a Scroller. smoothScrollBy starts the
 * animation, and computeScroll applies each step with the Y value negated.
 */
package callara.client.android.petstar.ui.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollerUtil extends LinearLayout {

	Scroller mScroller = null;

	public ScrollerUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), -mScroller.getCurrY());
			postInvalidate();
		}
	}

	public void smoothScrollBy(int curY, int willY) {
		// dy is willY, so the scroll runs from curY to curY + willY.
		mScroller.startScroll(0, curY, 0, willY);
		invalidate();
	}

}
