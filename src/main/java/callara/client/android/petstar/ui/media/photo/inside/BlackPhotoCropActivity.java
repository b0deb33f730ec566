/*
 * Screen that shows one local photo with pinch zoom and lets the user switch between a zoomable
 * fill-the-view mode and a fixed fit-inside mode, and between a white and a black background. Done
 * saves a shot of the image view as a new JPEG and returns its file URI as the result. Loading
 * runs in two steps: an optional thumbnail is rotated and shown first, then the full image
 * replaces it and the thumbnail bitmap is recycled. The loads and the save run through controllers
 * registered with the activity, and onSafeDestroy releases both bitmaps.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.photoview.PhotoViewAttacher;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ResourceUtils;

import java.io.File;

public class BlackPhotoCropActivity extends PetstarActivity {

    /**
     * Only checked in onSafeActivityResult; a matching OK result closes this screen with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_SHARE = 0xfb00;
    private PhotoViewAttacher mAttacher;
    private ImageView mSubsamplingScaleImageView;
    private ImageView mSwitchModeBtn;
    private Button mCancelBtn;
    private Button mDoneBtn;
    private ProgressWheel mProgressWheel;

    private Uri mUri;
    private Uri mThumb;

    private Bitmap mThumbBitmap;

    /**
     * Read from the "degree" extra and applied only to the thumbnail; neither launcher puts that
     * extra, so it stays 0 unless the caller adds it.
     */
    private int mDegree = 0;

    private ScaleMode mCurrentScaleMode = ScaleMode.Scale;

    private BackgroundMode mCurrentBackgroundMode = BackgroundMode.While;

    /**
     * Both URIs must be file URIs: uri is checked in onSafeCreate, and thumb's path is opened
     * directly as a File in loadThumb.
     */
    public static void launchForResult(Activity activity, Uri uri, Uri thumb, int requestCode) {
        activity.startActivityForResult(new Intent(activity, BlackPhotoCropActivity.class)
                .putExtra("uri", uri)
                .putExtra("thumb", thumb), requestCode);
    }

    /**
     * With no thumb, onSafePostCreate goes straight to loading the full image.
     */
    public static void launchForResult(Activity activity, Uri uri, int requestCode) {
        activity.startActivityForResult(new Intent(activity, BlackPhotoCropActivity.class)
                .putExtra("uri", uri), requestCode);
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mUri = getIntent().getParcelableExtra("uri");
        mThumb = getIntent().getParcelableExtra("thumb");
        mDegree = getIntent().getIntExtra("degree", 0);

        // Any non-file URI closes the screen at once without setting a result, because both
        // loaders open the path as a File.
        if (!ResourceUtils.isFileScheme(mUri)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_crop_photo_black);

        // initView must come before setListener and switchScaleMode, which use the views and
        // attacher it creates; switchScaleMode runs while mBitmap is still null, so it only sets
        // the starting mode and icon.
        initView();

        setListener();

        switchScaleMode();

        setBackgroundColor();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // With a thumb, the full image is loaded after the thumbnail finishes, whether that load
        // succeeded or failed.
        if (mThumb != null) {
            loadThumb();
        } else {
            loadImage();
        }
    }

    private void initView() {
        View statusbarFlag = findViewById(R.id.statusbar_flag);
        if (Helper.isFullScreen()) {
            statusbarFlag.setVisibility(View.VISIBLE);
        } else {
            statusbarFlag.setVisibility(View.GONE);
        }
        mSubsamplingScaleImageView = (ImageView) findViewById(R.id.subsamplingScaleImageView);

        mCancelBtn = (Button) findViewById(R.id.cancel);
        mDoneBtn = (Button) findViewById(R.id.done);

        mSwitchModeBtn = (ImageView) findViewById(R.id.switch_mode);

        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        // The attacher adds zoom and pan to the image view and has to be updated after each
        // setImageBitmap so it picks up the new drawable.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
    }

    private void setListener() {

        mSubsamplingScaleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A tap on the image toggles the background between white and black.
                if (mCurrentBackgroundMode == BackgroundMode.Black) {
                    mCurrentBackgroundMode = BackgroundMode.While;
                } else {
                    mCurrentBackgroundMode = BackgroundMode.Black;
                }

                setBackgroundColor();
            }
        });

        mCancelBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mDoneBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {

                // System.nanoTime gives a name that differs between saves within one run; it is
                // not a wall-clock time.
                String photoName = System.nanoTime() + ".jpg";

                // The image view itself is captured as currently displayed, not the source file.
                Controller controller = PictureController.getInstance().saveViewShotToFile(getLoginAccount(),
                        photoName, mSubsamplingScaleImageView, new Listener<File>() {
                            @Override
                            public void onStart(Controller controller) {
                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), false);
                            }

                            @Override
                            public void onNext(Controller controller, File file) {
                                getDialogModule().dismissDialog();
                                Intent intent = new Intent();
                                intent.setData(Uri.fromFile(file));
                                // The caller receives the saved file as a file URI in the result
                                // data.
                                setResult(RESULT_OK, intent);

                                finish();
                            }

                            @Override
                            public void onError(Controller controller, ClientException ex) {
                                // On failure the dialog closes and the screen stays open with no
                                // message.
                                getDialogModule().dismissDialog();
                            }
                        });

                registController(controller);

            }
        });

        mSwitchModeBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A tap toggles between the two modes; switchScaleMode gives the zoomable
                // CENTER_CROP view, switchCenterCropMode the fixed FIT_CENTER view.
                if (mCurrentScaleMode == ScaleMode.CenterCrop) {
                    switchScaleMode();
                } else if (mCurrentScaleMode == ScaleMode.Scale) {
                    switchCenterCropMode();
                }
            }
        });
    }

    private void setBackgroundColor() {
        if (mCurrentBackgroundMode == BackgroundMode.While) {
            mSubsamplingScaleImageView.setBackgroundColor(Color.WHITE);
        } else {
            mSubsamplingScaleImageView.setBackgroundColor(Color.BLACK);
        }
    }

    private void loadThumb() {

        // Only the thumbnail is rotated by mDegree; the full-image call below takes no degree.
        Controller controller = PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mThumb.getPath()), mDegree, new Listener<Bitmap>() {
            @Override
            public void onStart(Controller controller) {
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, Bitmap bitmap) {

                mThumbBitmap = bitmap;

                // A null or recycled result is skipped, but the full image is still loaded.
                if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                    mSubsamplingScaleImageView.setImageBitmap(mThumbBitmap);
                    mAttacher.update();
                }

                loadImage();
            }

            @Override
            public void onError(Controller controller, ClientException ex) {
                // A failed thumbnail load is not reported; the full image is loaded anyway.
                loadImage();
            }
        });

        registController(controller);

    }

    /**
     * Null until loadImage succeeds, so a mode switch before then shows an empty view.
     */
    private Bitmap mBitmap;

    private void loadImage() {

        Controller controller = PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mUri.getPath()), new Listener<Bitmap>() {
            @Override
            public void onStart(Controller controller) {
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, Bitmap bitmap) {

                mBitmap = bitmap;

                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                    mAttacher.update();
                }

                // Whether the full load succeeds or fails, the wheel is hidden and Done is shown.
                mProgressWheel.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);

                // The thumbnail is recycled only after a usable full bitmap has replaced it on
                // screen, since drawing a recycled bitmap fails.
                if (mBitmap != null && !mBitmap.isRecycled()
                        && mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                    mThumbBitmap.recycle();
                    mThumbBitmap = null;
                    System.gc();
                }
            }

            @Override
            public void onError(Controller controller, ClientException ex) {
                ToastUtils.show(getContext(), ex.getDetail());

                mProgressWheel.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);
            }
        });
        registController(controller);
    }

    private void switchScaleMode() {
        mSwitchModeBtn.setImageResource(R.drawable.photo_crop_centercrop);
        // Clearing the image and updating before setting it again makes the attacher re-read the
        // drawable before the new settings apply.
        mSubsamplingScaleImageView.setImageBitmap(null);
        mAttacher.update();

        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
        mAttacher.update();

        // Zoom on, and the image is cropped to fill the whole view.
        mAttacher.setZoomable(true);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCurrentScaleMode = ScaleMode.Scale;
    }

    private void switchCenterCropMode() {
        mSwitchModeBtn.setImageResource(R.drawable.photo_crop_scale);
        mSubsamplingScaleImageView.setImageBitmap(null);
        mAttacher.update();

        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
        mAttacher.update();

        // Zoom off, and the whole image is fitted inside the view.
        mAttacher.setZoomable(false);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mCurrentScaleMode = ScaleMode.CenterCrop;
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        // Each step is null-checked because onSafeCreate can finish before initView runs, leaving
        // these fields unset.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }

        if (mSubsamplingScaleImageView != null) {
            mSubsamplingScaleImageView.setImageBitmap(null);
        }

        // Bitmaps are recycled only after the view has dropped its reference to them.
        if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
            mThumbBitmap.recycle();
            mThumbBitmap = null;
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        System.gc();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // An OK result from that request finishes this screen with RESULT_OK but no data.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private enum ScaleMode {
        CenterCrop, Scale;
    }

    private enum BackgroundMode {
        While, Black
    }
}
