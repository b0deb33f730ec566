/*
 * Previews a local image file given through the PATH extra in a zoomable Fresco view, with two
 * on-screen buttons instead of a title bar. The retry button finishes without setting a result,
 * and the use button returns the file's absolute path under the "file" key with RESULT_OK. The
 * image load listener shows the progress bar while loading, refreshes the PhotoViewAttacher and
 * hides the bar once the final image is set, and on failure hides the bar and shows a toast.
 */
package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.photoview.PhotoViewAttacher;
import callara.client.android.uilibrary.publicview.PetstarProgressBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;

public class PreviewUserSpaceBackgroundActivity extends PetstarActivity {
    private File mFile;
    private PetstarProgressBar mPetstarProgressBar;
    private FrescoImageView mSubsamplingScaleImageView;
    private PhotoViewAttacher mAttacher;
    /**
     * The key for the incoming path; the result is returned under "file", not under this key.
     */
    public static final String PATH = "path";

    /**
     * A null activity is ignored; requestCode identifies this preview's result in the caller's
     * onActivityResult.
     */
    public static void launchForResult(Activity activity, String path, int requestCode) {
        if (activity == null) {
            return;
        }

        activity.startActivityForResult(
                new Intent(activity, PreviewUserSpaceBackgroundActivity.class).putExtra(PATH, path),
                requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        String path = getIntent().getStringExtra(PATH);
        // An empty or missing path ends the screen before the layout is set, so the attacher and
        // views are never created.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }

        mFile = new File(path);

        setContentView(R.layout.activity_preview_photo_chat_background);

        mPetstarProgressBar = (PetstarProgressBar) findViewById(R.id.progressBar);
        mSubsamplingScaleImageView = (FrescoImageView) findViewById(R.id.subsamplingScaleImageView);
        // The attacher is created before the image load is submitted, which onFinalImageSet relies
        // on when it calls update.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);

        TextView retry = (TextView) findViewById(R.id.retry_camera);
        TextView use = (TextView) findViewById(R.id.use);
        retry.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Finishing without setResult hands the caller the default canceled result, so no
                // file path is returned.
                finish();
            }
        });
        use.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                Intent intent = new Intent();
                // The absolute path of the previewed file is returned unchanged under the "file"
                // key.
                intent.putExtra("file", mFile.getAbsolutePath());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        Uri uri = Uri.fromFile(mFile);
        mSubsamplingScaleImageView.setImageURIWithControllerListener(uri,
                new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        super.onSubmit(id, callerContext);

                        mPetstarProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);

                        // Recomputes the attacher's zoom state after the final image size is
                        // known.
                        mAttacher.update();

                        mPetstarProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);

                        mPetstarProgressBar.setVisibility(View.GONE);

                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                    }
                });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Guards the early-finish path on an empty path, where mAttacher stays null.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }

        // Requests a collection after the attacher is released; the runtime is free to ignore it.
        System.gc();
    }
}
