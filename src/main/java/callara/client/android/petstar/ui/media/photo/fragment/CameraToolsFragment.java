/*
 * Provides a camera toolbar with three toggles (lightGrating, flash and front/back switch) and
 * forwards each change to a listener supplied by the host. The starting camera id comes from the
 * arguments set in newInstance, so the fragment must be created that way. Switching camera asks
 * the listener first and only commits when it returns true, then shows or hides the flash toggle.
 * A refused switch puts the checkbox back.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.utils.DeviceUtils;

public class CameraToolsFragment extends PetstarFragment {

    private CameraToolsFragmentListener mCameraToolsFragmentListener;
    /**
     * Front or back camera id as defined by Camera.CameraInfo. It changes only after the listener
     * accepts a switch.
     */
    private int mCurrentCameraId;
    private CheckBox mFlashCheckBox;
    private CheckBox mSwitchCameraCheckBox;

    public static CameraToolsFragment newInstance(int currentCameraId) {
        CameraToolsFragment fragment = new CameraToolsFragment();
        Bundle args = new Bundle();
        args.putInt("defaultCameraId", currentCameraId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ratio example: a 1080×1920 screen gives 1.78 and the high layout, while 720×1200 gives
        // 1.67 and the low one.
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;
        // 按屏幕高宽比选择布局
        if (height / width < 1.77f) {
            return inflater.inflate(R.layout.fragment_camera_tools_low, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_camera_tools_high, container, false);
        }
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // getArguments() is non-null only when the fragment is built through newInstance;
        // otherwise this line throws.
        mCurrentCameraId = getArguments().getInt("defaultCameraId");
        CheckBox lightGratingCheckBox = (CheckBox) view.findViewById(R.id.lightGratingCheckBox);
        mFlashCheckBox = (CheckBox) view.findViewById(R.id.flashCheckBox);
        mSwitchCameraCheckBox = (CheckBox) view.findViewById(R.id.switchCameraCheckBox);

        lightGratingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraToolsFragmentListener != null) {
                    mCameraToolsFragmentListener.onCheckLightGrating(isChecked);
                }
            }
        });

        mFlashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraToolsFragmentListener != null) {
                    mCameraToolsFragmentListener.onCheckFlash(isChecked);
                }
            }
        });

        mSwitchCameraCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the back camera, unchecked the front one.
                int cameraId;
                if (isChecked) {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }

                // Tapping back to the camera already in use does nothing, so the listener is only
                // asked about a real change.
                if (mCurrentCameraId == cameraId) {
                    return;
                }

                if (mCameraToolsFragmentListener != null && mCameraToolsFragmentListener.onCheckCamera(cameraId)) {
                    mCurrentCameraId = cameraId;
                    // Unchecking flash before hiding it fires onCheckFlash(false) if flash was on.
                    // The host thus turns flash off for the front camera or when
                    // isSupportCameraLedFlash reports false.
                    if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT || !DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
                        mFlashCheckBox.setChecked(false);
                        mFlashCheckBox.setVisibility(View.GONE);
                    } else {
                        mFlashCheckBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 切换失败时恢复原状态，不再触发回调
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                    mSwitchCameraCheckBox.setChecked(!isChecked);
                    // Reattaching the same listener keeps later taps working. Here this is the
                    // anonymous listener, not the fragment.
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                }
            }
        });

        // Runs after the listeners are attached, so a change here fires the switch callback, which
        // then returns early because the id already matches.
        if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mSwitchCameraCheckBox.setChecked(false);
        } else {
            mSwitchCameraCheckBox.setChecked(true);
        }

        // The starting flash visibility depends only on device flash support, not on which camera
        // is active.
        if (!DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
            mFlashCheckBox.setVisibility(View.GONE);
        } else {
            mFlashCheckBox.setVisibility(View.VISIBLE);
        }
    }

    public void setCameraToolsFragmentListener(CameraToolsFragmentListener cameraToolsFragmentListener) {
        mCameraToolsFragmentListener = cameraToolsFragmentListener;
    }

    public interface CameraToolsFragmentListener {
        boolean onCheckCamera(int cameraId);
        void onCheckFlash(boolean checked);
        void onCheckLightGrating(boolean checked);
    }
}
