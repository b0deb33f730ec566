/*
 * Hosts a full-screen CameraFragment in picture mode and returns the saved photo to the caller.
 * When the fragment produces a bitmap, PictureController writes it to a file for the logged-in
 * account, and that file's Uri becomes this activity's RESULT_OK data. A progress dialog covers
 * the capture from its start until success, error or failure. Checkbox, cancel and back handling
 * follow the video screen: each box reverts itself when permissions are missing, and closing first
 * asks the fragment whether it may close.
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

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.CameraUtils;
import callara.client.android.utils.DeviceUtils;

import java.io.File;

public class TakePictureActivity extends PetstarActivity {

    /**
     * Null until initCameraAndGallery runs; every handler checks for null first.
     */
    private CameraFragment mCameraFragment;
    private CheckBox mLightGratingCheckBox;
    private CheckBox mSwitchCameraCheckBox;
    private CheckBox mFlashCheckBox;

    /**
     * No extras are set; the caller receives the picture in onActivityResult as the result
     * intent's data Uri.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TakePictureActivity.class), requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Must run before setContentView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止休眠

        // Any restored instance finishes at once, because onSaveInstanceState always writes
        // isRecycle=true; the return skips the layout and fragment setup.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isRecycle", false)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_picker_take_picture);
        initTitleBar();
        initViews();
        initCameraAndGallery();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRecycle", true);
    }

    private void initCameraAndGallery() {
        // All three flags are false, while the video screen passes its launch extras. With no
        // post-resume rebuild here, this is the only place the fragment is created.
        mCameraFragment = CameraFragment.newInstance(0, false, false, false);
        mCameraFragment.setCameraFragmentListener(new CameraFragment.CameraFragmentListener() {

            @Override
            public void onCameraViewReady() {
                // Passes true here, where the video screen passes false for the same fragment.
                mCameraFragment.switchControllerMode(true);
            }

            @Override
            public void onCreateImageStart() {
                // Shown when capture starts and dismissed by whichever of the success, error and
                // failure paths below runs.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.loading), false);
            }

            @Override
            public void onCreateImageComplete(Bitmap bitmap) {
                // The file name comes from System.nanoTime(), for example 81234567890123.jpg. The
                // returned request goes to registController, and the outcome arrives in one of the
                // two listener methods.
                registController(PictureController.getInstance().savePicToFile(getLoginAccount(), System.nanoTime() + ".jpg", bitmap, true, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File pictureFile) {
                        getDialogModule().dismissDialog();
                        Intent intent = new Intent();
                        // The caller reads the photo from getData() as a file Uri that points at
                        // the saved file.
                        intent.setData(Uri.fromFile(pictureFile));
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        // On error only the dialog closes and the detail is shown; the activity
                        // stays open with no result set.
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
            }

            @Override
            public void onCreateImageFail() {
                // Only closes the dialog opened in onCreateImageStart; nothing is returned and the
                // screen stays open.
                getDialogModule().dismissDialog();
            }

            @Override
            public void onRecordVideo(Uri thumbnailUri, Uri videoUri, boolean needSwitch) {
            }
        });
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

                // Checked selects the back camera and unchecked the front one; unchecking on a
                // device without a front camera restores the check and leaves the camera
                // unchanged.
                int cameraType = checked ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
                if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT && !CameraUtils.isSupportFrontCamera()) {
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                    mSwitchCameraCheckBox.setChecked(!checked);
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                    return;
                }

                mCameraFragment.onCheckCamera(cameraType);
                // Flash is shown only for the back camera on devices with an LED flash. Otherwise
                // the box is unchecked first; if it was checked, that fires the flash listener
                // below, which calls toggleFlashMode once more.
                if (cameraType != Camera.CameraInfo.CAMERA_FACING_FRONT && DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {
                    mFlashCheckBox.setVisibility(View.VISIBLE);
                } else {
                    mFlashCheckBox.setChecked(false);
                    mFlashCheckBox.setVisibility(View.GONE);
                }
            }
        });

        // Assigned after the switch listener that uses it; that listener runs only on later user
        // changes, when this field is already set.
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
                // The checked value is ignored and each box change becomes one toggle, so the box
                // and the fragment's flash state have to change in step.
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
                // A true result finishes now. On false the screen stays open and finishing is left
                // to the Runnable passed to the fragment.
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
        // Same check as the cancel button, but a true result goes to the default back handling.
        if (mCameraFragment == null || mCameraFragment.canCloseVideoControllerMode(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        })) {
            super.onBackPressed();
        }
    }
}
