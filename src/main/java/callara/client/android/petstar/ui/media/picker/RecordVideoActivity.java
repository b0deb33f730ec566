/*
 * Hosts a full-screen CameraFragment for video recording and hands the picked video back to the
 * caller. Launch extras decide which fragment features are on and, through launchType, which
 * VideoPrettyActivity flow a finished recording opens. Only the picker flow's OK result is passed
 * back as this activity's own result. Three checkboxes drive the fragment's light grating, camera
 * facing and flash, and each one undoes its own change when the fragment lacks permissions. Cancel
 * and back both ask the fragment whether it can close before finishing.
 */
package callara.client.android.petstar.ui.media.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.CameraUtils;
import callara.client.android.utils.DeviceUtils;

public class RecordVideoActivity extends PetstarActivity {

    /**
     * Set by initCameraAndGallery; the checkbox listeners and the cancel and back handlers all
     * treat null as no camera yet.
     */
    private CameraFragment mCameraFragment;
    private CheckBox mLightGratingCheckBox;
    private CheckBox mSwitchCameraCheckBox;
    private CheckBox mFlashCheckBox;

    /**
     * Always uses launchType 2, the picker flow, so the caller gets the chosen video through
     * onActivityResult with its requestCode; the two flags are read back in initCameraAndGallery.
     */
    public static void launchToRecordForResult(Activity activity, boolean enableLocalVideo, boolean enableLongVideo, int requestCode) {
        activity.startActivityForResult(new Intent(activity, RecordVideoActivity.class).putExtra("launchType", 2)
                .putExtra("enableLocalVideo", enableLocalVideo)
                .putExtra("enableLongVideo", enableLongVideo), requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // The window feature and flags are set before setContentView, because requestWindowFeature
        // must be called before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止休眠

        // onSaveInstanceState always stores isRecycle=true, so any restored instance closes here
        // instead of rebuilding the camera UI; the return skips setContentView and all setup.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isRecycle", false)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_picker_record_video);
        initTitleBar();
        // Views are wired before the fragment exists, which is why their listeners return early
        // while mCameraFragment is null.
        initViews();
        initCameraAndGallery();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRecycle", true);
    }

    /**
     * Post-resume builds a CameraFragment only when none exists yet, so the one already in
     * R.id.content is kept across resumes.
     */
    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        if (mCameraFragment == null) {
            initCameraAndGallery();
        }
    }

    private void initCameraAndGallery() {
        // Both launch extras default to true when absent, so an intent without enableLongVideo
        // still enables long video; the first two arguments are fixed.
        mCameraFragment = CameraFragment.newInstance(0, false, getIntent().getBooleanExtra("enableLocalVideo", true), getIntent().getBooleanExtra("enableLongVideo", true));
        mCameraFragment.setCameraFragmentListener(new CameraFragment.CameraFragmentListener() {

            @Override
            public void onCameraViewReady() {
                // Passes false where TakePictureActivity passes true, which selects the other
                // controller mode of the same fragment.
                mCameraFragment.switchControllerMode(false);
            }

            @Override
            public void onCreateImageStart() {
            }

            @Override
            public void onCreateImageComplete(Bitmap bitmap) {
            }

            @Override
            public void onCreateImageFail() {
            }

            @Override
            public void onRecordVideo(Uri thumbnailUri, Uri videoUri, boolean needSwitch) {
                // This is -1 when the extra is missing, and then neither branch runs and the
                // recording opens nothing. Type 1 forwards the caller's params bundle to the share
                // flow. Type 2 opens the picker flow, whose result onSafeActivityResult relays.
                int launchType = getIntent().getIntExtra("launchType", -1);
                if (launchType == 1) {
                    Intent intent = VideoPrettyActivity.getLaunchIntentToShare(getActivity(), videoUri.getPath(), thumbnailUri.getPath(), getIntent().getBundleExtra("params"));
                    startActivityForResult(intent, 64257);
                } else if (launchType == 2) {
                    Intent intent = VideoPrettyActivity.getLaunchIntentToPicker(getActivity(), videoUri.getPath(), thumbnailUri.getPath());
                    startActivityForResult(intent, 64258);
                }
            }
        });
        // replace drops any fragment already in R.id.content. commitAllowingStateLoss avoids the
        // IllegalStateException that commit throws when it runs after state has been saved, for
        // example from post-resume.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mCameraFragment)
                .commitAllowingStateLoss();
    }

    private void initViews() {
        findViewById(R.id.camera_tools_layout).setVisibility(View.VISIBLE);
        ImageView galleryIv = (ImageView) findViewById(R.id.gallery_switcher_point);
        TextView flagTv = (TextView) findViewById(R.id.gallery_switcher);
        flagTv.setVisibility(View.GONE);
        galleryIv.setVisibility(View.GONE);

        mLightGratingCheckBox = (CheckBox) findViewById(R.id.lightGratingCheckBox);
        mLightGratingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mCameraFragment == null) {
                    return;
                }
                // Without permissions the box is flipped back; the listener is detached first so
                // that setChecked does not re-enter this method.
                if (!mCameraFragment.hasPermissions()) {
                    mLightGratingCheckBox.setOnCheckedChangeListener(null);
                    mLightGratingCheckBox.setChecked(!checked);
                    mLightGratingCheckBox.setOnCheckedChangeListener(this);
                    return;
                }
                mCameraFragment.onCheckLightGrating(checked);
            }
        });

        mSwitchCameraCheckBox = (CheckBox) findViewById(R.id.switchCameraCheckBox);
        mSwitchCameraCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mCameraFragment == null) {
                    return;
                }
                if (!mCameraFragment.hasPermissions()) {
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                    mSwitchCameraCheckBox.setChecked(!checked);
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                    return;
                }

                // Checked means the back camera and unchecked the front one. For example,
                // unchecking on a device without a front camera restores the check and leaves the
                // camera unchanged.
                int cameraType = checked ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
                if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT && !CameraUtils.isSupportFrontCamera()) {
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                    mSwitchCameraCheckBox.setChecked(!checked);
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                    return;
                }

                mCameraFragment.onCheckCamera(cameraType);
                // Flash is offered only for the back camera on devices with an LED flash.
                // Otherwise the box is unchecked first; if it was checked, that fires the flash
                // listener below, which calls toggleFlashMode once more.
                if (cameraType != Camera.CameraInfo.CAMERA_FACING_FRONT && DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
                    mFlashCheckBox.setVisibility(View.VISIBLE);
                } else {
                    mFlashCheckBox.setChecked(false);
                    mFlashCheckBox.setVisibility(View.GONE);
                }
            }
        });

        // Assigned after the switch listener that reads it; that listener runs only on later user
        // changes, by which time this field is set.
        mFlashCheckBox = (CheckBox) findViewById(R.id.flashCheckBox);
        mFlashCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mCameraFragment == null) {
                    return;
                }
                if (!mCameraFragment.hasPermissions()) {
                    mFlashCheckBox.setOnCheckedChangeListener(null);
                    mFlashCheckBox.setChecked(!checked);
                    mFlashCheckBox.setOnCheckedChangeListener(this);
                    return;
                }
                // The checked value is not passed on, so each change of the box maps to one
                // toggle; the box and the fragment's flash state have to change together.
                mCameraFragment.toggleFlashMode();
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftView(PetStringUtil.getString(R.string.cancel));
        titleBar.setLeftViewTextColor(ContextCompat.getColor(getContext(), R.color.c666666));
        titleBar.setTitleViewIsGone();
        titleBar.setRightViewIsGone();
        titleBar.setFullScreen(true);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // If the fragment reports that it can close, the screen finishes now. Otherwise it
                // stays open, and finishing is left to the Runnable handed to the fragment.
                if (mCameraFragment == null || mCameraFragment.canCloseVideoControllerMode(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                })) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same check as the cancel button, but a true result falls through to the default back
        // handling.
        if (mCameraFragment == null || mCameraFragment.canCloseVideoControllerMode(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        })) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only the picker flow's OK result is relayed, with the same data intent, to this
        // activity's caller; share results and cancellations leave this screen open.
        if(requestCode == 64258 && resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
