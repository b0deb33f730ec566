/*
 * Linear layout whose three constructors, from code or XML, all call setRatio with
 * RatioDatumMode.DATUM_WIDTH and a 1 by 1 ratio, so every instance starts with the same ratio
 * setting before any further configuration.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.uilibrary.ratioview.RatioDatumMode;
import callara.client.android.uilibrary.ratioview.RatioLinearLayout;

public class SquareLinearLayout extends RatioLinearLayout {
	public SquareLinearLayout(Context context) {
		super(context);
		setRatio(RatioDatumMode.DATUM_WIDTH, 1, 1);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRatio(RatioDatumMode.DATUM_WIDTH, 1, 1);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setRatio(RatioDatumMode.DATUM_WIDTH, 1, 1);
	}

}
