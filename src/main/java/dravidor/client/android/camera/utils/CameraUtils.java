/*
 * Helpers for the legacy Camera API: picking preview and picture sizes by aspect ratio, picking
 * preview frame rates and FPS ranges, working out rotation angles, mapping a tap to a focus
 * rectangle and measuring pinch spacing. The chooser methods sort the camera's supported lists
 * with the private comparators below. They return null or -1 when nothing fits or a call throws.
 */
package dravidor.client.android.camera.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {

	public static Camera.Size getBestAspectPreviewSize(int displayOrientation,
			float width, float height, int minHeight,
            int maxHeight,
			Camera.Parameters parameter, boolean small) {
		// With displayOrientation 0 the ratio flips to height/width; e.g. width 720 and height
		// 1280 give 1280/720 ≈ 1.78, so a 1280x720 size differs by 0 and 640x480 (1.33) by 0.44.
		double targetRatio = (double) width / height;
		if (displayOrientation == 0) {
			targetRatio = (double) height / width;
		}
		List<Camera.Size> sizes;
		double rate;
		Camera.Size size = null;
		try {
			sizes = parameter.getSupportedPreviewSizes();
			if (sizes == null) {
				sizes = new ArrayList<Camera.Size>();
				sizes.add(parameter.getPreviewSize());
			}

			// The sort order settles ties: only a strictly smaller difference replaces the pick,
			// so among equal ratios the first in order wins, which is the smallest area when small
			// is true and the largest otherwise.
			if (small) {
				Collections
						.sort(sizes, new SizeComparatorSmallToBig());
			} else {
				Collections.sort(sizes, Collections
						.reverseOrder(new SizeComparatorSmallToBig()));
			}

			double minDiff = Double.MAX_VALUE;
			for (Camera.Size s : sizes) {
				// Sizes outside the height range are skipped, and so are the two listed sizes in
				// either orientation; if none is left the result stays null.
				if (s.height < minHeight || s.height > maxHeight
						|| (s.width == 980 && s.height == 800)
						|| (s.width == 800 && s.height == 980)) {
					continue;
				}
				rate = (double) s.width / s.height;
				if (Math.abs(rate - targetRatio) < minDiff) {
					minDiff = Math.abs(rate - targetRatio);
					size = s;
				}
				if (minDiff < 0) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			size = null;
		}
		return size;
	}

	/**
	 * Uses the same selection as getBestAspectPreviewSize, on the supported picture sizes and
	 * without the excluded pair.
	 */
	public static Camera.Size getBestAspectPictureSize(int displayOrientation,
			float width, float height, int minHeight,
            int maxHeight,
			Camera.Parameters parameter, boolean small) {
		double targetRatio = (double) width / height;
		if (displayOrientation == 0) {
			targetRatio = (double) height / width;
		}
		List<Camera.Size> sizes;
		double rate;
		Camera.Size size = null;
		try {
			sizes = parameter.getSupportedPictureSizes();
			if (sizes == null) {
				sizes = new ArrayList<Camera.Size>();
				sizes.add(parameter.getPictureSize());
			}

			if (small) {
				Collections
						.sort(sizes, new SizeComparatorSmallToBig());
			} else {
				Collections.sort(sizes, Collections
						.reverseOrder(new SizeComparatorSmallToBig()));
			}

			double minDiff = Double.MAX_VALUE;
			for (Camera.Size s : sizes) {
				if (s.height < minHeight || s.height > maxHeight) {
					continue;
				}
				rate = (double) s.width / s.height;
				if (Math.abs(rate - targetRatio) < minDiff) {
					minDiff = Math.abs(rate - targetRatio);
					size = s;
				}
				if (minDiff < 0) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			size = null;
		}
		return size;
	}

    /**
     * Returns the range with the lowest maximum whose minimum is at least maxMinFps; e.g. from
     * {15000,15000}, {7000,30000} and {30000,30000} with maxMinFps 15000 it returns {15000,15000}.
     * If none qualifies it falls back to the lowest-maximum range, and an empty list gives null.
     */
    public static int[] getBestPreviewFpsRange(int maxMinFps, Camera.Parameters parameters) {
        int[] previewFrameRate = null;
        try {
            List<int[]> range = parameters.getSupportedPreviewFpsRange();
            if (range == null) {
                range = new ArrayList<int[]>();
            }
            List<int[]> rateList = range;
            Collections.sort(rateList, new FPSComparatorSmallToBig());
            for (int[] fpsRange : rateList) {
                if (fpsRange[0] >= maxMinFps) {
                    previewFrameRate = fpsRange;
                    break;
                }
            }
            if (previewFrameRate == null) {
                previewFrameRate = rateList.isEmpty() ? null : rateList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return previewFrameRate;
    }

    /**
     * Picks minFrameRate itself if supported, else the smallest supported rate within the bounds,
     * else the smallest supported rate; e.g. rates 15, 24 and 30 with bounds 20 and 30 give 24. A
     * null list gives -1, and so does an empty one, because get(0) throws into the catch.
     */
    public static int getBestAspectPreviewFrameRate(int minFrameRate, int maxFrameRate, Camera.Parameters parameters) {
        int previewFrameRate = -1;
        try {
            List<Integer> frameRateList = parameters.getSupportedPreviewFrameRates();
            if (frameRateList == null) {
                return previewFrameRate;
            }
            if (frameRateList.contains(minFrameRate)) {
                return minFrameRate;
            }

            Collections.sort(frameRateList, new IntegerComparatorSmallToBig());
            for (Integer frameRate : frameRateList) {
                if (frameRate >= minFrameRate && frameRate <= maxFrameRate) {
                    return frameRate;
                }
            }
            return frameRateList.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return previewFrameRate;
    }

    /**
     * 获取被旋转后的相机数据
     * @param context 上下文
     * @param cameraId 相机id
     * @return 旋转角度
     */
    public static int getCameraDisplayOrientation(Context context,
                                                  int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        Display display = wm.getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // E.g. a front sensor at 270 with display rotation 90 gives (270+90)%360 = 0, then
        // (360-0)%360 = 0; a back sensor at 90 with rotation 0 gives (90-0+360)%360 = 90.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * 获取被旋转后的相机数据
     *
     * @param context 上下文
     * @param cameraId 相机id
     * @return 旋转角度
     */
    public static int getRotation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int degrees = 45;
        Display display = wm.getDefaultDisplay();
        // Adding 45 and then truncating to a multiple of 90 gives (90+45)/90*90 = 90 for
        // orientation index 1. Unlike the method above, front cameras subtract the display angle
        // here and back cameras add it.
        degrees = (display.getOrientation() * 90 + degrees) / 90 * 90;
        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation - degrees + 360) % 360;
        } else { // back-facing
            result = (info.orientation + degrees) % 360;
        }
        return result;
    }

    public static Rect calculateTapArea(float x, float y, float coefficient, Camera.Size cameraPreviewSize) {
        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        // Maps the tap from preview pixels into the camera's -1000..1000 area space; e.g. x 540 on
        // a 1080-wide preview gives 0, and with coefficient 1 the 300-unit square runs from -150
        // to 150.
        int centerX = (int) (x / cameraPreviewSize.width * 2000 - 1000);
        int centerY = (int) (y / cameraPreviewSize.height * 2000 - 1000);
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    public static float getFingerSpacing(MotionEvent event) {
        // Reads pointer indices 0 and 1, so the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

	private static class SizeComparatorSmallToBig implements
			Comparator<Camera.Size> {
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			int leftArea = lhs.width
					* lhs.height;
			int rightArea = rhs.width
					* rhs.height;
			if (leftArea < rightArea) {
				return -1;
			} else if (leftArea > rightArea) {
				return 1;
			} else {
				return 0;
			}
		}
	}

    private static class IntegerComparatorSmallToBig implements
        Comparator<Integer> {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            if (lhs < rhs) {
                return -1;
            } else if (lhs > rhs) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    private static class FPSComparatorSmallToBig implements Comparator<int[]> {
        @Override
        public int compare(int[] obj1, int[] obj2) {
            // Orders ranges by their maximum only, ascending; ranges with equal maxima keep their
            // list order because Collections.sort is stable.
            return obj1[1] - obj2[1];
        }
    }
}
