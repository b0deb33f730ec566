/*
 * Shows a local image at a file URI in a zoomable, center-cropped view and hands the caller a
 * saved copy of what that view displays. Callers start it with launchForResult. onSafeCreate
 * rejects anything but a file-scheme URI, then builds the title bar and view, and onSafePostCreate
 * starts loading. When a thumbnail URI is given, loadThumb decodes it first as a quick preview and
 * then chains into loadImage on both success and error; the full picture replaces the preview,
 * which is then recycled. The select button is added only once a usable full bitmap is on screen,
 * and tapping it saves the view and finishes with the file URI as result data.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ResourceUtils;

import java.io.File;

public class WhitePhotoCropActivity extends PetstarActivity {

    /**
     * Compared in onSafeActivityResult; a matching RESULT_OK from that child is passed straight
     * back to this activity's own caller, and the activity closes.
     */
    private static final int REQUEST_CODE_SHARE = 0xfb00;

    private static final String ARG_URI = "uri";
    private static final String ARG_THUMB = "thumb";
    /**
     * Read in onSafeCreate with a default of 0; neither launcher here puts this extra, so those
     * launches pass 0 to the thumbnail load.
     */
    private static final String ARG_DEGREE = "degree";


    private Uri mUri;
    private Uri mThumb;
    private int mDegree = 0;

    private ImageView mSubsamplingScaleImageView;
    private ProgressWheel mProgressWheel;
    /**
     * Adds zoom and panning to the plain ImageView; update() is called after each setImageBitmap
     * so the attacher works from the newly set image.
     */
    private PhotoViewAttacher mAttacher;
    /**
     * Full-size picture; it is shown, and later recycled, by this activity alone, in
     * onSafeDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Preview bitmap, kept only until the full picture is displayed, then recycled and cleared.
     */
    private Bitmap mThumbBitmap;

    /**
     * With a null thumb, onSafePostCreate skips the preview step and loads the full image
     * directly.
     */
    public static void launchForResult(Activity activity, Uri uri, Uri thumb, int requestCode){
        activity.startActivityForResult(new Intent(activity, WhitePhotoCropActivity.class)
                .putExtra(ARG_URI, uri)
                .putExtra(ARG_THUMB, thumb)
                ,requestCode);
    }

    public static void launchForResult(Activity activity, Uri uri, int requestCode){
        activity.startActivityForResult(new Intent(activity, WhitePhotoCropActivity.class)
                .putExtra(ARG_URI, uri)
        ,requestCode);

    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mUri = getIntent().getParcelableExtra(ARG_URI);
        mThumb = getIntent().getParcelableExtra(ARG_THUMB);
        mDegree = getIntent().getIntExtra(ARG_DEGREE, 0);
        // Both loads turn the URI path into a File, so only file-scheme URIs are accepted;
        // anything else finishes before the layout is set, and the return keeps initTitleBar and
        // initView from touching views that don't exist.
        if(!ResourceUtils.isFileScheme(mUri)){
            finish();
            return;
        }
        setContentView(R.layout.activity_crop_photo_white);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Choosing one path here keeps the full image from loading twice, because loadThumb always
        // calls loadImage itself.
        if(mThumb != null) {
            loadThumb();
        }else{
            loadImage();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleViewIsGone();
        titleBar.setLeftView("取消");
        // The left button only finishes, so no result is set and the caller sees a cancelled
        // request.
        titleBar.setLeftViewOnClickListener(new OnNotFastCommonClickListener() {

            @Override
            public void onClickNotFast(View view) {
                finish();
            }
        });
    }

    private void showTitleBarRightButton(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setRightView("选取");
        titleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {

            @Override
            public void onClickNotFast(View view) {
                // Names the output file from System.nanoTime, for example "123456789.jpg", so
                // repeated saves get distinct names.
                String picPath = System.nanoTime()+".jpg";
                Listener<File> listener = new Listener<File>() {

                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), false);
                    }

                    @Override
                    public void onNext(Controller controller, File file) {
                        getDialogModule().dismissDialog();
                        Intent intent = new Intent();
                        intent.setData(Uri.fromFile(file));
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // Only the dialog is dismissed on failure; the activity stays open so the
                        // user can tap select again.
                        getDialogModule().dismissDialog();
                    }
                };
                // The whole image view is passed rather than a bitmap, so the saved file reflects
                // the view's current zoom and pan.
                registController(PictureController.getInstance()
                        .saveViewShotToFile(getLoginAccount(), picPath, mSubsamplingScaleImageView, listener));
            }
        });
    }

    private void initView() {
        View statusbarFlag = findViewById(R.id.statusbar_flag);
        // The status-bar spacer is shown only in full-screen mode, where content would otherwise
        // sit under the status bar.
        if (Helper.isFullScreen()) {
            statusbarFlag.setVisibility(View.VISIBLE);
        } else {
            statusbarFlag.setVisibility(View.GONE);
        }
        mSubsamplingScaleImageView = (ImageView) findViewById(R.id.subsamplingScaleImageView);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
        mAttacher.setZoomable(true);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void loadThumb(){
        Listener<Bitmap> loadPicListener = new Listener<Bitmap>() {

            @Override
            public void onStart(Controller controller) {
                mProgressWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, Bitmap bitmap) {
                mThumbBitmap = bitmap;
                if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                    mSubsamplingScaleImageView.setImageBitmap(mThumbBitmap);
                    mAttacher.update();
                }
                // The full image is requested only after the preview is on screen, so the user
                // sees something while the larger decode runs.
                loadImage();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // A failed preview is ignored, and loading falls through to the full image.
                loadImage();
            }
        };
        registController(PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mThumb.getPath()), mDegree, loadPicListener));
    }

    private void loadImage(){
        Listener<Bitmap> loadPicListener = new Listener<Bitmap>() {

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
                // The wheel is hidden whether or not the bitmap is usable.
                mProgressWheel.setVisibility(View.GONE);
                // Without a usable full bitmap the select button is never added, leaving only
                // Cancel.
                if (mBitmap == null || mBitmap.isRecycled()) return;
                showTitleBarRightButton();
                // The preview is recycled only here, after setImageBitmap has replaced it in the
                // view, so the view never draws a recycled bitmap.
                if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
                    mThumbBitmap.recycle();
                    mThumbBitmap = null;
                    System.gc();
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // The wheel is hidden and no select button appears, so only Cancel remains.
                ToastUtils.show(getContext(), exception.getDetail());
                mProgressWheel.setVisibility(View.GONE);
            }
        };
        registController(PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(mUri.getPath()), loadPicListener));
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        if (mSubsamplingScaleImageView != null) {
            // The view is cleared before the bitmaps are recycled, so it holds no reference to a
            // recycled bitmap.
            mSubsamplingScaleImageView.setImageBitmap(null);
        }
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
        if (requestCode == REQUEST_CODE_SHARE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
