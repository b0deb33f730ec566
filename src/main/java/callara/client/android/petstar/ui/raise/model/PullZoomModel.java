/*
 * Epoxy item that turns one of four image sources into a Bitmap and hands it to the subclass
 * through onBitmapUpdate. It can also force the item's height. The holder's bindView does the
 * work: it uses the first source that is set, in the order bitmap, resource id, file, URL, and
 * then applies mHeadHeight. A URL is looked up in the image loader's disk cache first. On a miss
 * it is downloaded, and the subclass gets a placeholder at the start of the download and the
 * decoded file afterwards. The setters only store values, which are read when the holder's
 * bindView runs.
 */
package callara.client.android.petstar.ui.raise.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public abstract class PullZoomModel extends YCEpoxyModelWithHolder<YCEpoxyHolder> {

    private String mUrl;

    private int mResId;

    private File mFile;

    private Bitmap mBitmap;

    /**
     * Item height in pixels. The no-arg constructor leaves it at 0, which keeps the layout's own
     * height.
     */
    private int mHeadHeight;

    public PullZoomModel() {
    }

    public PullZoomModel(int headHeight) {
        mHeadHeight = headHeight;
    }

    public void setImageResource(int res) {
        mResId = res;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setImageFile(File file) {
        mFile = file;
    }

    public void setImageUrl(String url) {
        mUrl = url;
    }

    @Override
    protected YCEpoxyHolder createNewHolder() {
        return new YCEpoxyHolder() {
            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);
                // Only one source is used per bind. For example, if both a bitmap and a URL are
                // set, the bitmap wins and no download starts. A resource id of 0 counts as unset.
                if (mBitmap != null) {
                    bindWithBitmap(mBitmap);
                } else if (mResId != 0) {
                    bindWithResId(itemView.getContext(), mResId);
                } else if (mFile != null) {
                    bindWithFile(mFile);
                } else if (mUrl != null) {
                    bindWithUrl(mUrl);
                }
                // Runs after the image branch whichever source matched, and also when no source
                // was set.
                if (mHeadHeight != 0) {
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    layoutParams.height = mHeadHeight;
                    itemView.setLayoutParams(layoutParams);
                }
            }
        };
    }

    @Override
    public void bind(YCEpoxyHolder holder) {
        super.bind(holder);
    }

    private void bindWithUrl(String url) {
        if (mUrl != null) {
            // If FileUtils.checkFile accepts the cached file, it is decoded right away and no
            // network call is made.
            File file = ImageLoader.getInstance().getDiskCache().get(url);
            if (!FileUtils.checkFile(file)) {
                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // The placeholder is reported with isDefault true so the subclass can tell
                        // it apart from the real image, which arrives later through onNext.
                        final Bitmap defaultDrawable = BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.default_pic_m);
                        onBitmapUpdate(defaultDrawable, true);
                    }

                    @Override
                    public void onNext(Controller controller, File file) {
                        super.onNext(controller, file);
                        // The downloaded file goes through the same decode path as a locally set
                        // file, so the subclass sees isDefault false for it.
                        bindWithFile(file);
                    }
                });
            } else {
                bindWithFile(file);
            }
        }
    }

    private void bindWithFile(File file) {
        // Decode errors are logged under the "PullZoomModel" tag instead of being thrown, and
        // onBitmapUpdate is then not reached. A file that BitmapFactory cannot decode returns null
        // rather than throwing, so the subclass may receive a null bitmap.
        try {
            final Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            onBitmapUpdate(bmp, false);
        } catch (Exception e) {
            ClientException clientException = new ClientException(e);
            ExceptionLogUtils.postCatchedException("PullZoomModel", clientException.getDetail());
        }
    }

    private void bindWithResId(Context context, int resId) {
        final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
        onBitmapUpdate(bmp, false);
    }

    private void bindWithBitmap(Bitmap bitmap) {
        onBitmapUpdate(bitmap, false);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_load_bitmap_layout;
    }

    /**
     * Receives every decoded image. isDefault is true only for the placeholder sent when a URL
     * download starts.
     */
    public abstract void onBitmapUpdate(Bitmap bmp, boolean isDefault);
}
