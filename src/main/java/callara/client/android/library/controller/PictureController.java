/*
 * Fetches, decodes, rotates, scales, watermarks and saves images for an account, and reports each
 * result through a Controller paired with a Listener. Each asynchronous method builds its
 * Controller and calls callStart, then finishes the work on a queue or in a library callback,
 * ending with callNext followed by callComplete, or with callError. The Controller is returned at
 * once, before any result exists. Remote images come from the Fresco pipeline or from
 * ImageLoader's disk cache, and working files go to the account's image process cache directory.
 * The gallery methods register a file through addToSpecialMediaDB and, if that yields no uri, copy
 * it into the public DCIM directory and scan it there.
 */
package callara.client.android.library.controller;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.CopyOfBitmapUtils;
import callara.client.android.utils.EnvironmentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import dravidor.client.android.controller.R;

/**
 * 图片业务处理类
 * 
 * @Description: 图片的下载、旋转、缩放与保存.
 *  
 */
public class PictureController extends BaseControllers {
    /**
     * Private so that the only instance is the one created by SingletonHolder.
     */
    private PictureController() {
        
    }
    
    /**
     * Returns the shared instance. The holder class is initialised on the first call, and JVM
     * class initialisation guarantees a single construction even when several threads call at
     * once.
     */
    public static PictureController getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, which happens only
     * when getInstance reads it.
     */
    private static class SingletonHolder {
        public static final PictureController INSTANCE = new PictureController();
    }

    /**
     * 使用ImageLoader下载图片
     */
    public Controller downloadPicWithImageLoader(final Account account, final String uriString, Listener<File> listener) {
        // The controller couples the account with the listener. Every later callNext, callComplete
        // or callError targets this object, and the caller receives it before the download
        // finishes.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            // Memory caching is off and disk caching is on because the result is read back as a
            // file from the disk cache, not used as the decoded bitmap.
            DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
            // loadImage is asynchronous: the listener methods below run when loading ends, so this
            // method has usually returned before either branch fires.
            ImageLoader.getInstance().loadImage(uriString, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The decoded bitmap argument is ignored. The file is looked up in the disk
                    // cache under the same uri key, which works only because cacheOnDisk was
                    // enabled above.
                    File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    // If the cache entry is missing or fails FileUtils.checkFile, the load is
                    // reported as an error even though the image decoded.
                    if (FileUtils.checkFile(file)) {
                        callNext(controller, file);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException("download image fail"));
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The cause carried by FailReason is wrapped as it is, so the listener sees
                    // the loader's own exception.
                    callError(controller, new ClientException(failReason.getCause()));
                }
            });
        } catch (Exception e) {
            // Catches synchronous failures raised while starting the load. callStart has already
            // run, so the listener sees start and then error.
            callError(controller, new ClientException(e));
        }
        return controller;
    }

    /**
     * 下载图片
     */
    public Controller downloadPic(final Account account, final String uriString, Listener<File> listener) {
        // The decoded image is re-encoded as a JPEG named by the MD5 of the uri, so the same uri
        // always maps to the same cache file and a repeated download replaces the earlier one.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            // Auto-rotation applies the EXIF orientation while decoding, so the saved JPEG is
            // upright. A FULL_FETCH lowest level lets the pipeline go to the network instead of
            // stopping at its caches.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString))
                    .setAutoRotateEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
            // The decoded image is not kept: every success and failure path below evicts this uri
            // from the pipeline's memory cache.
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // The caller context is null. The subscriber below runs on AsyncExecutor's executor,
            // which is passed with the subscription.
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    try {
                        // The bitmap given to onNewResultImpl belongs to the pipeline and is
                        // guaranteed valid only during this callback. For that reason the queued
                        // task works on the result of Bitmap.createBitmap and recycles that result
                        // itself.
                        final Bitmap bm = Bitmap.createBitmap(bitmap);
                        // If createBitmap or the queueing throws, the catch below encodes the
                        // original bitmap inside the callback, where it is still valid.
                        runToAsyncCommandQueueWithIO(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Same uri, same name: downloading one uri twice writes over
                                    // the same file in the image process cache directory.
                                    String fileName = MD5.md5(uriString) + ".jpg";
                                    File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                                    file.delete();
                                    FileOutputStream fos = new FileOutputStream(file);
                                    // JPEG at quality 90, so any transparency in the source is
                                    // flattened in the saved file.
                                    bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                    fos.flush();
                                    IoUtils.safeClose(fos);
                                    // callNext runs only after compress, flush and close have
                                    // finished, so the listener receives a fully written file.
                                    callNext(controller, file);
                                    callComplete(controller);
                                } catch (Throwable e) {
                                    // Every failure in the task, including a missing cache
                                    // directory, maps to the same localized message, and the
                                    // underlying Throwable is dropped.
                                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                                } finally {
                                    // The finally recycles the working bitmap whether encoding
                                    // succeeded or not. It also evicts the uri from Fresco's
                                    // memory cache so that the decoded image does not stay
                                    // resident once it is on disk.
                                    if (bm != null && !bm.isRecycled()) {
                                        bm.recycle();
                                    }
                                    Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                }
                            }
                        });
                    } catch (Throwable e) {
                        // Fallback that mirrors the queued task but runs on the subscriber's
                        // executor with the pipeline's own bitmap. That bitmap is not recycled
                        // here because the pipeline owns it.
                        try {
                            String fileName = MD5.md5(uriString) + ".jpg";
                            File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                            file.delete();
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            IoUtils.safeClose(fos);
                            callNext(controller, file);
                            callComplete(controller);
                        } catch (Throwable e1) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                        } finally {
                            // Eviction still happens on the fallback path, so both paths leave the
                            // memory cache in the same state.
                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // A pipeline failure, whether in network or decode, ends the controller with
                    // the same message as every other failure in this method.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            // Covers synchronous failures while building the request or subscribing, for example
            // UriUtils.parseUri throwing on a malformed string.
            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
        }
        return controller;
    }

    /**
     * 下载图片bitmap
     */
    public Controller downloadPicToBitmap(final Account account, final String uriString, Listener<Bitmap> listener) {
        // Decodes to a Bitmap bounded by the screen size and passes it straight to the listener
        // instead of writing a file.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            // ResizeOptions let the pipeline downsample while decoding toward the screen's width
            // and height. On a 1080 by 1920 screen a 4000 by 3000 photo is therefore decoded much
            // smaller, which bounds memory.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString))
                    .setAutoRotateEnabled(true)
                    .setResizeOptions(new ResizeOptions(ScreenUtils.getScreenWidth(BaseApplication.app), 
                            ScreenUtils.getScreenHeight(BaseApplication.app)))
                    .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
            // Runs on AsyncExecutor's executor, so the listener is called from that thread and not
            // from the caller's thread.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    try {
                        // The listener gets the createBitmap result, not the pipeline bitmap,
                        // which is valid only inside this callback. Nothing here recycles bm, so
                        // the listener is responsible for it.
                        Bitmap bm = Bitmap.createBitmap(bitmap);
                        callNext(controller, bm);
                        callComplete(controller);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                    } finally {
                        // Eviction runs after the listener has been notified, in every outcome,
                        // including when createBitmap throws.
                        Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
        }
        return controller;
    }

    /**
     * base64转换为bitmap
     */
    public Controller base64ToBitmap(final Account account, final String base64String, Listener<Bitmap> listener) {
        // Decoding runs on the async queue. A null or recycled result from
        // BitmapUtils.base64ToBitmap is reported as an error, and any exception, such as from
        // malformed input, maps to the same message.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bm = BitmapUtils.base64ToBitmap(base64String);
                    if (bm == null || bm.isRecycled()) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                    } else {
                        callNext(controller, bm);
                        callComplete(controller);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }
        });
        return controller;
    }

    /**
     * 下载图片转换为圆形的Bitmap
     */
    public Controller downloadPicToCircularBitmap(final Account account, final String uriString, Listener<Bitmap> listener) {
        // No ResizeOptions are set here, so the full decoded image is what gets made circular.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString))
                    .setAutoRotateEnabled(true)
                    .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    try {
                        // The bitmap is obtained through createBitmap before queueing, for the
                        // same callback-lifetime reason as in downloadPic.
                        final Bitmap bm = Bitmap.createBitmap(bitmap);
                        runToAsyncCommandQueue(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // When BitmapUtils.circular returns null or a recycled bitmap,
                                    // the listener still receives a plain clone of the source
                                    // rather than an error, so callers cannot assume the result is
                                    // round.
                                    Bitmap bmm = BitmapUtils.circular(bm);
                                    if (bmm == null || bmm.isRecycled()) {
                                        Bitmap circleBm = BitmapUtils.cloneBitmap(bm);
                                        callNext(controller, circleBm);
                                    } else {
                                        callNext(controller, bmm);
                                    }
                                    callComplete(controller);
                                } catch (Throwable e) {
                                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                                } finally {
                                    // bm is recycled after circular or cloneBitmap has used it.
                                    // This relies on both of them returning bitmaps other than bm,
                                    // because the one handed to the listener must stay usable.
                                    if (bm != null && !bm.isRecycled()) {
                                        bm.recycle();
                                    }
                                    Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                }
                            }
                        });
                    } catch (Throwable e) {
                        // Fallback on the subscriber's executor that uses the pipeline bitmap
                        // directly. That bitmap is not recycled since the pipeline owns it, and
                        // eviction still follows in the finally.
                        try {
                            Bitmap bmm = BitmapUtils.circular(bitmap);
                            if (bmm == null || bmm.isRecycled()) {
                                Bitmap circleBm = BitmapUtils.cloneBitmap(bitmap);
                                callNext(controller, circleBm);
                            } else {
                                callNext(controller, bmm);
                            }
                            callComplete(controller);
                        } catch (Throwable e1) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                        } finally {
                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
        }
        return controller;
    }

    /**
     * 旋转图片，返回Bitmap
     */
    public Controller rotationPicReturnBitmap(final Account account, final File file, Listener<Bitmap> listener) {
        // Reads the EXIF rotation from the file and delivers a decoded bitmap turned by that
        // angle. The decode is bounded by the 1280 by 1280 request passed to the sampled decoder.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    int angle = BitmapUtils.getExifRotation(file.getAbsolutePath());
                    // With no rotation the decoded bitmap is passed on as it is. Unlike the
                    // rotated branch, a null decode here reaches callNext rather than callError.
                    if (angle == 0) {
                        Bitmap selectBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1280, 1280);
                        callNext(controller, selectBitmap);
                        callComplete(controller);
                    } else {
                        Bitmap selectBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1280, 1280);
                        // A decode that yields null or a recycled bitmap ends with an error before
                        // rotation is attempted.
                        if (selectBitmap == null || selectBitmap.isRecycled()) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        } else {
                            Bitmap alterBitmap = BitmapUtils.rotaingBitmap(angle, selectBitmap);
                            if (alterBitmap == null || alterBitmap.isRecycled()) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                            } else {
                                callNext(controller, alterBitmap);
                                callComplete(controller);
                            }
                            // The identity check covers rotaingBitmap returning its own input.
                            // Recycling in that case would destroy the bitmap just delivered to
                            // the listener. It runs on both the success and the error branch.
                            if (alterBitmap != selectBitmap) {
                                selectBitmap.recycle();
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any exception, including an unreadable file or a failing EXIF read, ends
                    // with the same message as a failed decode.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                }
            }
        });
        return controller;
    }

    /**
     * 旋转图片，返回Bitmap
     */
    public Controller rotationPicReturnBitmap(final Account account, final File file, final int angle, Listener<Bitmap> listener) {
        // Same flow as the EXIF-based overload, but the caller supplies the angle. 0 skips
        // rotation and delivers the decoded bitmap, even if it is null.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    if (angle == 0) {
                        Bitmap selectBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1280, 1280);
                        callNext(controller, selectBitmap);
                        callComplete(controller);
                    } else {
                        Bitmap selectBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1280, 1280);
                        if (selectBitmap == null || selectBitmap.isRecycled()) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        } else {
                            Bitmap alterBitmap = BitmapUtils.rotaingBitmap(angle, selectBitmap);
                            if (alterBitmap == null || alterBitmap.isRecycled()) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                            } else {
                                callNext(controller, alterBitmap);
                                callComplete(controller);
                            }
                            if (alterBitmap != selectBitmap) {
                                selectBitmap.recycle();
                            }
                        }
                    }
                } catch (Throwable e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                }
            }
        });
        return controller;
    }
    
    /**
     * 旋转图片，返回file
     */
    public Controller rotationPicReturnFile(final Account account, final File filePath, Listener<File> listener) {
        // Always writes a new file, even when no rotation is needed. The output is therefore the
        // 1280-bounded, re-encoded image rather than the original file.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    int angle = BitmapUtils.getExifRotation(filePath.getAbsolutePath());
                    if (angle == 0) {
                        Bitmap selectBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), 1280, 1280);
                        if (selectBitmap == null || selectBitmap.isRecycled()) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        } else {
                            // System.nanoTime names keep successive outputs apart within the
                            // process. Nothing in this class deletes these files afterwards.
                            File outFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                            BitmapUtils.saveBitmap(outFile, selectBitmap);
                            // The listener is notified before the bitmap is recycled. Only the
                            // file leaves this method, so recycling afterwards does not affect the
                            // caller.
                            callNext(controller, outFile);
                            callComplete(controller);
                            if (!selectBitmap.isRecycled()) {
                                selectBitmap.recycle();
                            }
                        }
                    } else {
                        Bitmap selectBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), 1280, 1280);
                        if (selectBitmap == null || selectBitmap.isRecycled()) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        } else {
                            Bitmap alterBitmap = BitmapUtils.rotaingBitmap(angle, selectBitmap);
                            if (alterBitmap == null || alterBitmap.isRecycled()) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                            } else {
                                File outFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                                BitmapUtils.saveBitmap(outFile, alterBitmap);
                                callNext(controller, outFile);
                                callComplete(controller);
                                // The rotated bitmap is released after saving. The isRecycled
                                // check on selectBitmap below covers the case where rotaingBitmap
                                // returned the same object, which this line has just recycled.
                                alterBitmap.recycle();
                            }
                            if (!selectBitmap.isRecycled()) {
                                selectBitmap.recycle();
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Exceptions use a different message from the null-decode cases above, so the
                    // listener can tell a thrown failure from an empty decode.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2263)));
                }
            }
        });
        return controller;
    }
    
    /**
     * 缩放图片
     */
    public Controller scalePicReturnFile(final Account account, final File filePath, final int reqMaxWidth, final int reqMaxHeight, Listener<File> listener) {
        // Bounds the decode by the caller's maximum width and height and saves the result as a new
        // nanoTime-named JPEG. The exact output size is whatever decodeSampledBitmapFromFile
        // produces for those bounds.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // The original file is only read. A larger reqMaxWidth or reqMaxHeight lets
                    // the decoder keep more pixels.
                    Bitmap selectBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), reqMaxWidth, reqMaxHeight);
                    if (selectBitmap == null || selectBitmap.isRecycled()) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                    } else {
                        File outFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                        // The bitmap is recycled after callNext and callComplete. A throw from
                        // saveBitmap skips that recycling and goes to the catch.
                        BitmapUtils.saveBitmap(outFile, selectBitmap);
                        callNext(controller, outFile);
                        callComplete(controller);
                        if (!selectBitmap.isRecycled()) {
                            selectBitmap.recycle();
                        }
                    }
                } catch (Throwable e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2263)));
                }
            }
        });
        return controller;
    }

    /**
     * ------------------------同步阻塞的数据处理方法，特殊场景使用----------------------------
     */

    /**
     * 旋转图片，返回Bitmap -同步阻塞返回
     */
    public Bitmap rotationPicReturnBitmapSync(Account account, File selectFile) {
        // Blocking variant of rotationPicReturnBitmap. It runs on the calling thread and returns
        // null for every failure instead of reporting an error.
        try {
            int angle = BitmapUtils.getExifRotation(selectFile.getAbsolutePath());
            if (angle == 0) {
                Bitmap selectBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(selectFile.getAbsolutePath()), 1280, 1280);
                // Empty branch: a null or recycled decode falls through to the final return null.
                if (selectBitmap == null || selectBitmap.isRecycled()) {
                } else {
                    return selectBitmap;
                }
            } else {
                Bitmap selectBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(selectFile.getAbsolutePath()), 1280, 1280);
                if (selectBitmap == null || selectBitmap.isRecycled()) {
                } else {
                    Bitmap alterBitmap = BitmapUtils.rotaingBitmap(angle, selectBitmap);
                    if (alterBitmap == null || alterBitmap.isRecycled()) {
                    } else {
                        return alterBitmap;
                    }
                    // Reached only when rotation produced null or a recycled bitmap, because a
                    // valid result returns above. In that case the source is released before null
                    // is returned.
                    if (alterBitmap != selectBitmap) {
                        selectBitmap.recycle();
                    }
                }
            }
        } catch (Throwable e) {
            // The exception is only printed, and the caller sees null, as for any other failure.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存图片到本地tmp -同步阻塞返回
     */
    public File savePicToTmpDirSync(Account account, Bitmap bitmap, int quality) {
        // Null or recycled input returns null without touching the disk. quality goes straight to
        // compress, which accepts 0 to 100.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            // Unique name per call. The caller owns both the returned file and the bitmap, which
            // is not recycled here.
            String fileName = System.nanoTime() + ".jpg";
            File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            IoUtils.safeClose(fos);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ------------------------同步阻塞的数据处理方法，特殊场景使用----------------------------
     */

    /**
     * 将View转成图片保存到本地
     */
    public Controller saveViewShotToFile(final Account account, final String fileName, final View view, Listener<File> listener) {
        // Renders the view through BitmapUtils.getViewBitmap on the IO queue and saves it under
        // the caller's file name in the image process cache directory. An existing file of that
        // name is written over.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                Bitmap viewBitmap = null;
                try {
                    // An empty name or a null view throws a bare ClientException so that the
                    // single catch reports it through callError with that exception wrapped.
                    if (TextUtils.isEmpty(fileName) || view == null) {
                        throw new ClientException();
                    } else {
                        viewBitmap = BitmapUtils.getViewBitmap(view);
                        if (viewBitmap == null || viewBitmap.isRecycled()) {
                            throw new ClientException();
                        } else {
                            File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                            BitmapUtils.saveBitmap(file, viewBitmap);
                            callNext(controller, file);
                            callComplete(controller);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                } finally {
                    // The rendered bitmap is recycled in every outcome, since only the file is
                    // handed out.
                    if (viewBitmap != null && !viewBitmap.isRecycled()) {
                        viewBitmap.recycle();
                    }
                }
            }
        }, 200L);
        return controller;
    }

    /**
     * 保存Bitmap到本地
     */
    public Controller savePicToFile(final Account account, 
            final String fileName, final Bitmap bm,
            final boolean isAutoRecycle, Listener<File> listener) {
        // The caller's bitmap is recycled in the finally only when isAutoRecycle is true, on
        // success or failure alike. Otherwise the caller keeps ownership of it.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Validation happens inside the queued task, so an empty name or an unusable
                    // bitmap is reported asynchronously through callError like any other failure.
                    if (TextUtils.isEmpty(fileName) || bm == null || bm.isRecycled()) {
                        throw new ClientException();
                    } else {
                        File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                        BitmapUtils.saveBitmap(file, bm);
                        callNext(controller, file);
                        callComplete(controller);
                    }
                } catch (Throwable e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2264)));
                } finally {
                    if (isAutoRecycle) {
                        if (bm != null && !bm.isRecycled()) {
                            bm.recycle();
                        }
                    }
                }
            }
        });
        return controller;
    }

    /**
     * 保存Bitmap到本地
     */
    public Controller savePicsToFile(final Account account, 
            final List<Bitmap> bms,
            final boolean isAutoRecycle, Listener<File> listener) {
        // Saves each bitmap to its own nanoTime-named file, calls callNext once per file in list
        // order, then calls callComplete once.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Bitmap bm : bms) {
                        // Cancellation stops further saves but still falls through to
                        // callComplete, so a cancelled run completes with only the files saved so
                        // far.
                        if (controller.isCancel()) {
                            break;
                        }
                        // A null or recycled element aborts the rest of the list with an error,
                        // after the earlier elements have already been delivered through callNext.
                        if (bm ==null || bm.isRecycled()) {
                            throw new ClientException();
                        } else {
                            String fileName = System.nanoTime() + ".jpg";
                            File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                            BitmapUtils.saveBitmap(file, bm);
                            callNext(controller, file);
                        }
                    }
                    // An empty list reaches callComplete without any callNext.
                    callComplete(controller);
                } catch (Throwable e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2264)));
                } finally {
                    // With isAutoRecycle set, every element is recycled, including those skipped
                    // by cancellation or by an earlier error.
                    for (Bitmap bm2 : bms) {
                        if (isAutoRecycle) {
                            if (bm2 != null && !bm2.isRecycled()) {
                                bm2.recycle();
                            }
                        }
                    }
                }
            }
        });
        return controller;
    }

    /**
     * 根据图片资源ID，保存Bitmap到本地
     */
    public Controller savePicToFile(final Account account, final String fileName, final int drawableId, Listener<File> listener) {
        // Decodes a drawable resource from the application's resources and saves it under the
        // given name. A non-positive id or an empty name is rejected before decoding.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                Bitmap viewBitmap = null;
                try {
                    if (TextUtils.isEmpty(fileName) || drawableId <= 0) {
                        throw new ClientException();
                    } else {
                        // A null result from BitmapFactory, for example when the resource is not a
                        // bitmap, is turned into an error by the check below.
                        viewBitmap = BitmapFactory.decodeResource(BaseApplication.app.getResources(), drawableId);
                        if (viewBitmap == null || viewBitmap.isRecycled()) {
                            throw new ClientException();
                        } else {
                            File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                            BitmapUtils.saveBitmap(file, viewBitmap);
                            callNext(controller, file);
                            callComplete(controller);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Unlike savePicToFile for a Bitmap, the original exception is wrapped here
                    // instead of a localized message.
                    callError(controller, new ClientException(e));
                } finally {
                    if (viewBitmap != null && !viewBitmap.isRecycled()) {
                        viewBitmap.recycle();
                    }
                }
            }
        });
        return controller;
    }

    /**
     * 文件uri指向的图片保存到系统相册
     */
    public Controller saveGifOrPicToSystem(final Account account, final String uriString, Listener<Uri> listener) {
        // Uses ImageLoader's disk cache rather than Fresco, so the downloaded file's own bytes are
        // what reach the gallery, not a re-encoded bitmap.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isExternalStorageExist = EnvironmentUtils.isExternalStorageExist();
                    boolean isExternalStorageMountedReadWrite = EnvironmentUtils.isExternalStorageMountedReadWrite();
                    // Both storage checks must pass. Missing or read-only external storage ends
                    // with an error before any download starts.
                    if (!isExternalStorageExist || !isExternalStorageMountedReadWrite) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    } else {
                        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                                .cacheInMemory(false)
                                .cacheOnDisk(true)
                                .build();
                        ImageLoader.getInstance().loadImage(uriString, imageOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                                // The ImageLoader callback hands the file work back to the IO
                                // queue.
                                runToAsyncCommandQueueWithIO(new Runnable() {
                                    @Override
                                    public void run() {
                                        File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                                        // The extension comes from the file's header bytes rather
                                        // than from the uri, so the DCIM copy is named after the
                                        // actual image format.
                                        String type = FileUtils.getImageFileType(FileUtils.getFileHeader(file.getAbsolutePath()));
                                        String fileName = MD5.md5(uriString) + "." + type;
                                        try {
                                            // The first attempt is the MediaStore insert. A null
                                            // uri switches to copying into DCIM and asking the
                                            // media scanner to index the copy.
                                            Uri uri = addToSpecialMediaDB(file);
                                            if (uri != null) {
                                                callNext(controller, uri);
                                                callComplete(controller);
                                            } else {
                                                File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                                if (!appDir.exists()) {
                                                    appDir.mkdir();
                                                }
                                                File tmpFile = new File(appDir, fileName);
                                                de.greenrobot.common.io.FileUtils.copyFile(file, tmpFile);
                                                // scanFile is given no mime types and no callback,
                                                // so callNext does not wait for the scan to finish.
                                                MediaScannerConnection.scanFile(BaseApplication.app, new String[]{tmpFile.getAbsolutePath()}, null, null);
                                                callNext(controller, Uri.fromFile(tmpFile));
                                                callComplete(controller);
                                            }
                                        } catch (Exception e) {
                                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                                        } finally {
                                            // The disk cache entry is deleted in every outcome, so
                                            // a later call for the same uri downloads it again.
                                            file.delete();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                callError(controller, new ClientException(failReason.getCause()));
                            }
                        });
                    }
                } catch (Throwable e) {
                    // Exceptions at this level are only printed, and the listener gets no
                    // callError for them.
                    e.printStackTrace();
                }
            }
        });
        return controller;
    }

    /**
     * 文件uri指向的图片保存到系统相册
     */
    public Controller savePicToSystem(final Account account, final String uriString, Listener<Uri> listener) {
        // Decodes through Fresco with EXIF auto-rotation, saves the bitmap under a .jpg name in
        // the cache directory, and registers that file with the gallery.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isExternalStorageExist = EnvironmentUtils.isExternalStorageExist();
                    boolean isExternalStorageMountedReadWrite = EnvironmentUtils.isExternalStorageMountedReadWrite();
                    if (!isExternalStorageExist || !isExternalStorageMountedReadWrite) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    } else {
                        // No ResizeOptions are set, so the full decoded image is saved.
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString))
                                .setAutoRotateEnabled(true).build();
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                // The createBitmap result is what the queued task saves and later
                                // recycles, because the pipeline bitmap is valid only during this
                                // callback.
                                final Bitmap bm = Bitmap.createBitmap(bitmap);
                                runToAsyncCommandQueue(new Runnable() {
                                    @Override
                                    public void run() {
                                        String fileName = MD5.md5(uriString) + ".jpg";
                                        File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                                        try {
                                            BitmapUtils.saveBitmap(file, bm);
                                            // The media uri returned by insertImage is what the
                                            // listener receives on this branch.
                                            Uri uri = addToSpecialMediaDB(file);
                                            if (uri != null) {
                                                callNext(controller, uri);
                                                callComplete(controller);
                                            } else {
                                                File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                                if (!appDir.exists()) {
                                                    appDir.mkdir();
                                                }
                                                File tmpFile = new File(appDir, fileName);
                                                de.greenrobot.common.io.FileUtils.copyFile(file, tmpFile);
                                                MediaScannerConnection.scanFile(BaseApplication.app, new String[]{tmpFile.getAbsolutePath()}, null, null);
                                                callNext(controller, Uri.fromFile(tmpFile));
                                                callComplete(controller);
                                            }
                                        } catch (Exception e) {
                                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                                        } finally {
                                            if (bm != null && !bm.isRecycled()) {
                                                bm.recycle();
                                            }
                                            // The temporary cache file is removed in every
                                            // outcome. The gallery keeps its own copy, either the
                                            // one inserted into MediaStore or the one copied to
                                            // DCIM.
                                            file.delete();
                                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                // A pipeline failure uses a different message from the storage
                                // check above, so the two cases stay distinguishable.
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2267)));
                            }
                        }, AsyncExecutor.getInstance());
                    }
                } catch (Throwable e) {
                    // Catches failures while checking storage or building and subscribing the
                    // request.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2264)));
                }
            }
        });
        return controller;
    }

    /**
     * 文件uri指向的图片加上名字水印保存到系统相册
     */
    public Controller savePicToSystemWithWatermark(final Account account, final String uriString, final String name, Listener<Uri> listener) {
        // Decodes the image and renders a layout showing "@" plus name as a bitmap. It then scales
        // that bitmap relative to the image, merges it in, and saves the result to the gallery
        // like savePicToSystem.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isExternalStorageExist = EnvironmentUtils.isExternalStorageExist();
                    boolean isExternalStorageMountedReadWrite = EnvironmentUtils.isExternalStorageMountedReadWrite();
                    if (!isExternalStorageExist || !isExternalStorageMountedReadWrite) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    } else {
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString))
                                .setAutoRotateEnabled(true).build();
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                View view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.save_pic_watermark, null, false);
                                ((TextView) view.findViewById(R.id.name)).setText("@" + name);
                                Bitmap bm = Bitmap.createBitmap(bitmap);
                                // The watermark layout is rendered against the image's full width
                                // and height before being scaled below.
                                Bitmap viewBitmap = CopyOfBitmapUtils.makeViewBitmap(BaseApplication.app, view, bm.getWidth(), bm.getHeight());
                                float scale;
                                // The scale is taken from whichever dimension lies further from
                                // its reference size of 1360 or 1162. For example, 2720 by 2000
                                // gives differences of 1360 and 838, so the width wins and scale
                                // is 2.0. In the same way, 1360 by 581 gives 0 and 581, so scale
                                // is 581 / 1162 = 0.5.
                                if (Math.abs(bm.getWidth() - 1360.0f) > Math.abs(bm.getHeight() - 1162.0f)) {
                                    scale = bm.getWidth() / 1360.0f;
                                } else {
                                    scale = bm.getHeight() / 1162.0f;
                                }
                                // The watermark follows the same factor: with scale 2.0 a 300 by
                                // 80 rendering becomes 600 by 160. The int cast truncates.
                                int w = (int) (viewBitmap.getWidth() * scale);
                                int h = (int) (viewBitmap.getHeight() * scale);
                                final Bitmap waterBm = BitmapUtils.zoomBitmap(viewBitmap, w, h);
                                // The offsets are 12dp across and 10dp above the bottom at scale 1
                                // or more, and shrink by the scale below 1. The y value puts the
                                // mark's lower edge that margin above the image's bottom, so at
                                // scale 0.5 both margins are halved and truncated.
                                final Bitmap newBm = CopyOfBitmapUtils.makeBitmapWatermark(bm, waterBm, 
                                        scale >= 1 ? ScreenUtils.dp2px(BaseApplication.app, 12.0f)
                                                        : (int) (ScreenUtils.dp2px(BaseApplication.app, 12.0f) * scale),
                                        bm.getHeight() - h - (scale >= 1 ? ScreenUtils.dp2px(BaseApplication.app, 10.0f) 
                                                        : (int) (ScreenUtils.dp2px(BaseApplication.app, 10.0f) * scale)));
                                // The intermediate bitmaps are released once merged. Only newBm is
                                // carried into the queued task, which recycles it in its finally.
                                if (viewBitmap != null && !viewBitmap.isRecycled()) {
                                    viewBitmap.recycle();
                                }
                                if (waterBm != null && !waterBm.isRecycled()) {
                                    waterBm.recycle();
                                }
                                runToAsyncCommandQueue(new Runnable() {
                                    @Override
                                    public void run() {
                                        String fileName = MD5.md5(uriString) + ".jpg";
                                        File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                                        try {
                                            // The merged bitmap is saved under the MD5-of-uri
                                            // name, so repeated calls for one uri reuse the same
                                            // temporary path before it is deleted below.
                                            BitmapUtils.saveBitmap(file, newBm);
                                            Uri uri = addToSpecialMediaDB(file);
                                            if (uri != null) {
                                                callNext(controller, uri);
                                                callComplete(controller);
                                            } else {
                                                File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                                if (!appDir.exists()) {
                                                    appDir.mkdir();
                                                }
                                                File tmpFile = new File(appDir, fileName);
                                                de.greenrobot.common.io.FileUtils.copyFile(file, tmpFile);
                                                MediaScannerConnection.scanFile(BaseApplication.app, new String[]{tmpFile.getAbsolutePath()}, null, null);
                                                callNext(controller, Uri.fromFile(tmpFile));
                                                callComplete(controller);
                                            }
                                        } catch (Exception e) {
                                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                                        } finally {
                                            if (newBm != null && !newBm.isRecycled()) {
                                                newBm.recycle();
                                            }
                                            file.delete();
                                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2267)));
                            }
                        }, AsyncExecutor.getInstance());
                    }
                } catch (Throwable e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2264)));
                }
            }
        });
        return controller;
    }

    /**
     * 文件路径指向的图片保存到系统相册
     */
    public Controller savePicToSystem(final Account account, final File file, Listener<Uri> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isExternalStorageExist = EnvironmentUtils.isExternalStorageExist();
                    boolean isExternalStorageMountedReadWrite = EnvironmentUtils.isExternalStorageMountedReadWrite();
                    if (isExternalStorageExist && isExternalStorageMountedReadWrite) {
                        // A null or missing file is reported with a fixed English message before
                        // any gallery work is done.
                        if (file == null || !file.exists()) {
                            callError(controller, new ClientException("file is null or not exists"));
                        } else {
                            Uri uri = addToSpecialMediaDB(file);
                            if (uri != null) {
                                // The listener receives the original file's uri in both branches,
                                // not the media uri from insertImage and not the DCIM copy.
                                callNext(controller, Uri.fromFile(file));
                                callComplete(controller);
                            } else {
                                File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                if (!appDir.exists()) {
                                    appDir.mkdir();
                                }
                                File tmpFile = new File(appDir, file.getName());
                                // The copy is skipped when a file of that name in DCIM already
                                // passes FileUtils.checkFile, so repeated calls do not copy it
                                // again.
                                if (!FileUtils.checkFile(tmpFile)) {
                                    de.greenrobot.common.io.FileUtils.copyFile(file, tmpFile);
                                }
                                MediaScannerConnection.scanFile(BaseApplication.app, new String[]{tmpFile.getAbsolutePath()}, null, null);
                                Uri uri2 = Uri.fromFile(tmpFile);
                                // Besides scanFile, the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast
                                // also asks the system scanner to index the DCIM copy.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri2);
                                BaseApplication.app.sendBroadcast(intent);
                                callNext(controller, Uri.fromFile(file));
                                callComplete(controller);
                            }
                        }
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    }
                } catch (Throwable e) {
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }
    
    /**
     * Inserts the file into MediaStore and returns the uri of the new row, or null if anything
     * throws. Callers use null to choose the DCIM fallback.
     */
    private Uri addToSpecialMediaDB(File file) {
        try {
            LogUtils.e("file path :" + file.getAbsolutePath() 
            + " fileName : " + file.getName());
            // insertImage reads the file at that path and returns the new row's uri as a string,
            // or null when the insertion fails. That value is what parseUri turns into the return
            // value below.
            String urlStr = MediaStore.Images.Media.insertImage(BaseApplication.app.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            try {
                ContentValues values = new ContentValues();
                // MediaStore keeps DATE_ADDED and DATE_MODIFIED in seconds, hence the division:
                // 12,345 milliseconds becomes 12.
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis()/1000);
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis()/1000);
                values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
                // The row is matched on its DATA path, resolved from the uri just inserted, so
                // only the new image's dates and size change. A failure in this update is printed,
                // and the inserted uri is still returned.
                BaseApplication.app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.ImageColumns.DATA
                        + "=?", new String[] {UriUtils.getFromMediaUri(BaseApplication.app, UriUtils.parseUri(urlStr))});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return UriUtils.parseUri(urlStr);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when the insert or the logging threw, which the save methods treat as the
        // signal to fall back to DCIM.
        return null;
    }
}
