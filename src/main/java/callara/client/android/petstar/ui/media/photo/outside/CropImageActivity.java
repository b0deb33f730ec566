/*
 * Lets the user crop a local image file in free, circle or fixed-ratio mode and returns the
 * cropped result as a saved file URI. Each of the three launchers puts the file path and a mode
 * number in the intent. onSafeCreate checks the file, applies the crop mode to the CropImageView,
 * and loads the bitmap through PictureController behind a progress dialog. The title bar's right
 * button crops and saves, finishing with RESULT_OK and the new file's URI as data. The back button
 * finishes without setting a result. finish is overridden so the progress dialog is dismissed on
 * every path that closes the activity.
 */
package callara.client.android.petstar.ui.media.photo.outside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.CropImageView;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class CropImageActivity extends PetstarActivity {
    /**
     * Created only after the file check passes, so it is still null when onSafeCreate finishes
     * early; finish guards against that.
     */
    private DialogUtils mDialogUtils;

    private static final String ARG_FILE_PATH = "filePath";
    private static final String ARG_RATIO_X = "ratioX";
    private static final String ARG_RATIO_Y = "ratioY";
    private static final String ARG_MODE = "mode";

    private CropImageView mCropImageView;
    private Bitmap mBitmap;

    /**
     * The ratio extras are read only in mode 2; the other launchers leave them out.
     */
    public static void launchCropRatio(Activity activity, int requestCode,String filePath, int ratioX, int ratioY) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).
                    putExtra(ARG_FILE_PATH, filePath)
                    .putExtra(ARG_MODE, 2)
                    .putExtra(ARG_RATIO_X, ratioX)
                    .putExtra(ARG_RATIO_Y, ratioY)
            ,requestCode);
        }
    }

    public static void launchCropCircle(Activity activity, int requestCode, String filePath) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra(ARG_FILE_PATH, filePath)
                    .putExtra(ARG_MODE, 1)
            ,requestCode);
        }
    }

    public static void launchCropFree(Activity activity, int requestCode, String filePath) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra(ARG_FILE_PATH, filePath)
                    .putExtra(ARG_MODE, 0)
            ,requestCode);
        }
    }


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra(ARG_FILE_PATH);
        // An empty path or a file that fails FileUtils.checkFile finishes before any layout is
        // set, and the return skips the view setup and the load.
        if (TextUtils.isEmpty(filePath) || !FileUtils.checkFile(new File(filePath))) {
            finish();
            return;
        }
        mDialogUtils = new DialogUtils();
        setContentView(R.layout.activity_crop_ratio_image);
        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);

        // mode: 0 free, 1 circle, 2 custom ratio
        int mode = getIntent().getIntExtra(ARG_MODE, 0);
        // A mode outside 0 to 2 matches no case, so no crop mode is set here and the view keeps
        // its own default.
        switch (mode){
            case 0:
                mCropImageView.setCropMode(CropImageView.CropMode.RATIO_FREE);
                break;
            case 1:
                mCropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
                break;
            case 2:
                int ratioX =  getIntent().getIntExtra(ARG_RATIO_X, 1);
                int ratioY =  getIntent().getIntExtra(ARG_RATIO_Y, 1);
                // Non-positive parts fall back to 1, for example 0 and 3 give a 1:3 ratio; missing
                // extras give 1:1.
                ratioX = ratioX > 0 ? ratioX : 1;
                ratioY = ratioY > 0 ? ratioY : 1;
                mCropImageView.setCustomRatio(ratioX, ratioY);
                break;
        }

        // The crop view stays empty until onNext hands it the decoded bitmap.
        registController(PictureController.getInstance().rotationPicReturnBitmap(getLoginAccount(), new File(filePath), new Listener<Bitmap>() {

            @Override
            public void onStart(Controller controller) {
                mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.pet_text_480), false);
            }

            @Override
            public void onNext(Controller controller, Bitmap data) {
                mCropImageView.setImageBitmap(data);
            }

            // The dialog is dismissed here after a successful load and in onError on failure,
            // where the view stays empty but the activity remains open.
            @Override
            public void onComplete(Controller controller) {
                mDialogUtils.dismissDialog(getActivity());
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                mDialogUtils.dismissDialog(getActivity());
            }
        }));
        initTitleBar();
    }

    @Override
    public void finish() {
        // The dialog is dismissed before super.finish, so it is not left showing over a closing
        // activity, whether it was opened by the back button, a successful save or an early exit.
        if (mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
        // Recycles mBitmap after super.finish when it is set and not already recycled.
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back button finishes without calling setResult, so the caller sees a cancelled
        // request.
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_293));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_11));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                cropAndSaveBitmap();
            }
        });
    }


    private void cropAndSaveBitmap() {
        // If the crop view yields no usable bitmap, the tap does nothing and gives the user no
        // message.
        Bitmap bitmap = mCropImageView.getCroppedBitmap();
        if(bitmap != null && !bitmap.isRecycled()) {
            // The output name comes from System.nanoTime, for example "987654321.jpg", so repeated
            // saves don't collide.
            String picName = System.nanoTime() + ".jpg";
            Listener<File> listener = new Listener<File>() {

                @Override
                public void onStart(Controller controller) {
                    mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.dialog_waitting_3), false);
                }

                @Override
                public void onNext(Controller controller, File file) {
                    mDialogUtils.dismissDialog(getActivity());
                    Intent intent = new Intent();
                    intent.setData(Uri.fromFile(file));
                    setResult(RESULT_OK, intent);
                    // Goes through the overridden finish, which also dismisses the dialog and
                    // recycles mBitmap when it is set.
                    finish();
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    mDialogUtils.dismissDialog(getActivity());
                    // On failure the user gets a toast and stays on the crop screen to try again.
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_525));
                }
            };
            registController(PictureController.getInstance().savePicToFile(getLoginAccount(), picName, bitmap, true, listener));
        }
    }
}
