/*
 * Computes a point on a cubic Bezier curve for a point animation. The curve runs from the
 * animator's start point to its end point and bends toward the two control points given to the
 * constructor. Each call returns a new PointF for the fraction t.
 */
package callara.client.android.uilibrary.anim;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {
	private PointF controlPoint1;
	private PointF controlPoint2;
	
	public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
		this.controlPoint1 = controlPoint1;
		this.controlPoint2 = controlPoint2;
	}
	
	@Override
	public PointF evaluate(float t, PointF startPointF, PointF endPointF) {
		// At t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125, so the control points
		// pull three times as hard as the endpoints.
		float t1 = (1 - t);
		PointF point = new PointF();
		point.x = t1 * t1 * t1 * (startPointF.x)
                + 3 * t1 * t1 * t * (controlPoint1.x)
                + 3 * t1 * t * t * (controlPoint2.x)
                + t * t * t * (endPointF.x);

        point.y = t1 * t1 * t1 * (startPointF.y)
                + 3 * t1 * t1 * t * (controlPoint1.y)
                + 3 * t1 * t * t * (controlPoint2.y)
                + t * t * t * (endPointF.y);
        return point;
	}

}
