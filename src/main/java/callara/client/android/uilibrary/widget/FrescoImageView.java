package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A SimpleDraweeView whose loaders never pass a null source to the request builder, because each
 * one swaps null for Uri.EMPTY first. Each loader that builds its own controller hands over the
 * current controller as the old one, so the builder can reuse it instead of allocating a new one
 * on every call. Each setDraweeHierarchy overload builds a fresh hierarchy from builder defaults,
 * so any layer not passed in is cleared rather than kept.
 */
public class FrescoImageView extends SimpleDraweeView {
    public FrescoImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * uri 会进行预先 处理下
     * @param uri Uri to the new content to display. The uri can be null.
     *            {@code null} uris are replaced by an empty uri.
     */
    @Override
    public void setImageURI(Uri uri) {
        // A null source is replaced with Uri.EMPTY, which clears the view to an empty request.
        // Several loaders below fall back to this overload and count on it to accept null.
        if(uri == null){
            uri = Uri.EMPTY;
        }
        super.setImageURI(uri);
    }

    /**
     * uri 会进行预先 处理下
     * <p>
     * 示例：
     * <pre>
     * // Setting the image using a resource URL:
     * Uri imageUri = Uri.parse("http://foo.com/bar.png");
     * mDraweeView.setImageURI(uri);
     * </pre>
     *
     * @param uriString String represenation of the content Uri to display. If the given uri string
     *                  is {@code null}, uri string will be replaced by empty uri string.
     *
     */
    @Override
    public void setImageURI(String uriString) {
        // This is the same substitution for the string form, using the string form of Uri.EMPTY.
        if(uriString == null){
            uriString = Uri.EMPTY.toString();
        }
        super.setImageURI(uriString);
    }

    /**
     * uri 会进行预先 处理下
     *
     * @param uri Uri to the new content to display. If uri is {@code null}, uri will be
     *            replaced by empty uri.
     * @param callerContext Caller context
     *
     */
    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // A null source becomes Uri.EMPTY here too, so the caller context still reaches the
        // superclass with a usable source.
        if(uri == null){
            uri = Uri.EMPTY;
        }
        super.setImageURI(uri, callerContext);
    }

    /**
     * 示例：
     * <pre>
     * // Setting the image using a resource URL:
     * Uri imageUri = Uri.parse("http://foo.com/bar.png");
     * mDraweeView.setImageURI(uri);
     * </pre>
     *
     * @param uriString String represenation of the content Uri to display. It is passed on unchanged.
     * @param callerContext Caller context
     *
     */
    @Override
    public void setImageURI(String uriString, Object callerContext) {
        super.setImageURI(uriString, callerContext);
    }

    /**
     * 图片加载完成后，按图片宽高比例设置view的宽高比
     * <p>
     * @param imageURI Uri to the content to display. The uri can be null.
     *
     */
    public void setImageURIAutoAspectRatio(Uri imageURI) {
        if(imageURI == null){
            imageURI = Uri.EMPTY;
        }

        // No resize options are set, so the listener below reads the size of the image as decoded
        // at full size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageURI).build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = controllerBuilder.setImageRequest(request);

        // onFinalImageSet runs once the final image is in place. The view's aspect ratio is only
        // updated at that point, so until then the view keeps its earlier ratio.
        controllerBuilder = draweeControllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, final Animatable animatable) {
                //根据宽高比例重新设置View的高度
                final int width = imageInfo.getWidth();
                final int height = imageInfo.getHeight();
                // Multiplying by 1.0f forces float division. A 1200 x 800 image gives 1.5, while
                // int division would give 1 and a square view.
                float ratio = width * 1.0f / height;
                setAspectRatio(ratio);
            }
        });
        // Passing the current controller lets the builder reuse it where it can. The new request
        // then replaces the old one in the same controller.
        PipelineDraweeControllerBuilder builder = controllerBuilder.setOldController(this.getController());
        AbstractDraweeController controller = builder.build();
        setController(controller);
    }

    /**
     *
     * <pre>
     * // Setting the image using a resource URL:
     * Uri imageUri = Uri.parse("http://foo.com/bar.png");
     * mDraweeView.setImageURI(uri);
     * </pre>
     *
     * @param imageURI
     *          图片uri
     * @param postprocessor
     *          图片后处理器
     */
    public void setImageURIWithPostprocessor(Uri imageURI, Postprocessor postprocessor) {
        // A null source becomes Uri.EMPTY before it reaches the request builder.
        if(imageURI == null){
            imageURI = Uri.EMPTY;
        }
        // The postprocessor belongs to this request only. Later loads through the plain
        // setImageURI overloads build requests without it.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageURI)
                .setPostprocessor(postprocessor)
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = builder.setImageRequest(imageRequest)
                .setOldController(this.getController());
        AbstractDraweeController controller = draweeControllerBuilder.build();
        setController(controller);
    }

    /**
     *
     * <pre>
     * // Setting the image using a resource URL:
     * Uri imageUri = Uri.parse("http://foo.com/bar.png");
     * mDraweeView.setImageURI(uri);
     * </pre>
     *
     * @param imageURI
     *          图片uri
     * @param resizeOptions
     *          图片缩放参数
     * @param postprocessor
     *          图片后处理器
     */
    public void setImageURIWithResizeAndPostprocessor(Uri imageURI,ResizeOptions resizeOptions,Postprocessor postprocessor) {
        if(imageURI == null){
            imageURI = Uri.EMPTY;
        }
        // Resize options and postprocessor travel in the same request. Passing null for either
        // leaves that step out of this load.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageURI)
                .setResizeOptions(resizeOptions)
                .setPostprocessor(postprocessor)
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = builder.setImageRequest(imageRequest)
                .setOldController(this.getController());
        AbstractDraweeController controller = draweeControllerBuilder.build();
        setController(controller);
    }

    /**
     *
     * <pre>
     * // Setting the image using a resource URL:
     * Uri imageUri = Uri.parse("http://foo.com/bar.png");
     * mDraweeView.setImageURI(uri);
     * </pre>
     *
     *
     * @param imageURI
     *          the URI of the image to be display.
     *
     * @param controllerListener
     *          the controller listener
     */
    public void setImageURIWithControllerListener(Uri imageURI, BaseControllerListener<ImageInfo> controllerListener) {
        // A null source becomes Uri.EMPTY before it reaches the request builder.
        if(imageURI == null){
            imageURI = Uri.EMPTY;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageURI)
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = controllerBuilder.setImageRequest(request);

        // The caller's listener receives this load's events, including onFinalImageSet and
        // onFailure.
        controllerBuilder = draweeControllerBuilder.setControllerListener(controllerListener);
        PipelineDraweeControllerBuilder builder = controllerBuilder.setOldController(this.getController());
        AbstractDraweeController controller = builder.build();
        setController(controller);
    }

    /**
     *
     * <pre>
     * // Setting the image using a resource URL:
     * Uri imageUri = Uri.parse("http://foo.com/bar.png");
     * mDraweeView.setImageURI(uri);
     * </pre>
     *
     *
     * @param imageURI
     *          the URI of the image to be display.
     *
     * @param controllerListener
     *          the controller listener
     */
    public void setImageURIWithControllerListener(String imageURI, BaseControllerListener<ImageInfo> controllerListener) {
        // A null string becomes the string form of Uri.EMPTY, so parseUri below never receives
        // null.
        if(imageURI == null){
            imageURI = Uri.EMPTY.toString();
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(imageURI))
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = controllerBuilder.setImageRequest(request);

        controllerBuilder = draweeControllerBuilder.setControllerListener(controllerListener);
        PipelineDraweeControllerBuilder builder = controllerBuilder.setOldController(this.getController());
        AbstractDraweeController controller = builder.build();
        setController(controller);
    }

    /**
     * 设置图片来源，并且设置图片加载策略
     * <p>
     * @param imageURI Uri to the content to display. The uri can be null.
     *
     * @param lowestPermittedRequestLevel
     *             The lowest permitted request level. The image will only be fetched if the
     *             data is available in a level less than or equal to the given requestLevel;
     *             otherwise the use of the image will fail.
     *
     * @param controllerListener
     *          the controller listener
     *
     */
    public void setImageURI(Uri imageURI, ImageRequest.RequestLevel lowestPermittedRequestLevel, BaseControllerListener<ImageInfo> controllerListener) {
        // A null source becomes Uri.EMPTY before the request is built.
        if(imageURI == null){
            imageURI = Uri.EMPTY;
        }

        // If the image is not available at or below the permitted level, the load fails. The
        // listener is the only way the caller learns of that failure.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageURI)
                .setLowestPermittedRequestLevel(lowestPermittedRequestLevel)
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = controllerBuilder.setImageRequest(request);

        controllerBuilder = draweeControllerBuilder.setControllerListener(controllerListener);
        PipelineDraweeControllerBuilder builder = controllerBuilder.setOldController(this.getController());
        AbstractDraweeController controller = builder.build();
        setController(controller);
    }

    /**
     * 设置图片来源，并且设置图片加载策略
     * <p>
     * @param imageURI Uri to the content to display. The uri can be null.
     *
     * @param lowestPermittedRequestLevel
     *             The lowest permitted request level. The image will only be fetched if the
     *             data is available in a level less than or equal to the given requestLevel;
     *             otherwise the use of the image will fail.
     *
     * @param controllerListener
     *          the controller listener
     *
     */
    public void setImageURI(String imageURI, ImageRequest.RequestLevel lowestPermittedRequestLevel, BaseControllerListener<ImageInfo> controllerListener) {
        if(imageURI == null){
            imageURI = Uri.EMPTY.toString();
        }

        // Null was already replaced above, so parseUri always gets a non-null string here.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(imageURI))
                .setLowestPermittedRequestLevel(lowestPermittedRequestLevel)
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = controllerBuilder.setImageRequest(request);

        controllerBuilder = draweeControllerBuilder.setControllerListener(controllerListener);
        PipelineDraweeControllerBuilder builder = controllerBuilder.setOldController(this.getController());
        AbstractDraweeController controller = builder.build();
        setController(controller);
    }

    /**
     * 设置请求级别
     * <p>
     * @param imageURI Uri to the content to display. The uri can be null.
     *
     * @param lowestPermittedRequestLevel
     *             The lowest permitted request level. The image will only be fetched if the
     *             data is available in a level less than or equal to the given requestLevel;
     *             otherwise the use of the image will fail.
     *
     */
    public void setImageURIWithRequestLevel(String imageURI, ImageRequest.RequestLevel lowestPermittedRequestLevel) {
        if(imageURI == null){
            imageURI = Uri.EMPTY.toString();
        }
        // There is no listener in this form. A fetch the request level does not allow ends in the
        // hierarchy's failure state, and no callback reaches the caller.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(imageURI))
                .setLowestPermittedRequestLevel(lowestPermittedRequestLevel)
                .build();

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = builder.setImageRequest(request)
                .setOldController(this.getController());
        AbstractDraweeController controller = draweeControllerBuilder.build();
        setController(controller);
    }

    /**
     * 设置请求级别
     * <p>
     * @param imageURI Uri to the content to display. The uri can be null.
     *
     * @param lowestPermittedRequestLevel
     *             The lowest permitted request level. The image will only be fetched if the
     *             data is available in a level less than or equal to the given requestLevel;
     *             otherwise the use of the image will fail.
     *
     */
    public void setImageURIWithRequestLevel(Uri imageURI, ImageRequest.RequestLevel lowestPermittedRequestLevel) {
        if(imageURI == null){
            imageURI = Uri.EMPTY;
        }
        // The Uri form behaves like the string form above, but without the parse step.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageURI)
                .setLowestPermittedRequestLevel(lowestPermittedRequestLevel)
                .build();

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = builder.setImageRequest(request)
                .setOldController(this.getController());
        AbstractDraweeController controller = draweeControllerBuilder.build();
        setController(controller);
    }

    /**
     *
     * <pre>
     * // Setting the image using a resource URL:
     * Uri imageUri = Uri.parse("http://foo.com/bar.png");
     * mDraweeView.setImageURI(uri);
     * </pre>
     *
     * 根据imageURI设置图片，宽高都大于0时按宽高缩放
     * <p>
     * @param imageURI Uri to the content to display. The uri can be null.
     *
     * @param width
     *          图片的宽 （控件最大的那个值）
     * @param height
     *          图片的高 （控件最大的那个值）
     */
    public void setImageURI(Uri imageURI, int width, int height) {
        // Resizing is applied only when both sides are positive. A size of (300, 0) or (0, 0)
        // falls back to a plain load at decoded size.
        if (width > 0 && height > 0) {
            if(imageURI == null){
                imageURI = Uri.EMPTY;
            }

            // The size limits the decoded bitmap. It does not change the size of the view.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageURI)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            PipelineDraweeControllerBuilder draweeControllerBuilder = builder
                    .setImageRequest(imageRequest)
                    .setOldController(this.getController());
            AbstractDraweeController controller = draweeControllerBuilder
                    .build();
            setController(controller);
        } else {
            // This branch does not check for null itself. The setImageURI(Uri) override replaces a
            // null source.
            setImageURI(imageURI);
        }
    }

    /**
     *
     * <pre>
     * // Setting the image using a resource URL:
     * Uri imageUri = Uri.parse("http://foo.com/bar.png");
     * mDraweeView.setImageURI(uri);
     * </pre>
     *
     * 根据imageURI设置图片，宽高都大于0时按宽高缩放
     * <p>
     * @param imageURI Uri to the content to display.
     *
     * @param width
     *          图片的宽 （控件最大的那个值）
     * @param height
     *          图片的高 （控件最大的那个值）
     */
    public void setImageURI(String imageURI, int width, int height) {
        // This method has no null check of its own. Whatever parseUri returns goes to the Uri
        // overload, which turns a null into Uri.EMPTY and applies the positive-size rule.
        setImageURI(UriUtils.parseUri(imageURI),width,height);
    }

    /**
     *
     * <pre>
     * // Setting the image using a resource URL:
     * mDraweeView.setImageURI(R.drawable.bar);
     * </pre>
     *
     * 根据resId设置图片
     * <p>
     * @param resId resource id of the image.
     * @param width
     *          图片的宽 （控件最大的那个值）
     * @param height
     *          图片的高 （控件最大的那个值）
     */
    public void setImageURI(int resId, int width, int height) {
        // Only a positive id is turned into a resource Uri. Zero or a negative id clears the view
        // to Uri.EMPTY and ignores width and height.
        if (resId > 0) {
            setImageURI(UriUtils.newWithResourceId(resId), width, height);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }

    /**
     * 显示一个非常大分辨率的图片，按照指定的宽高显示
     * <p>
     * @param file
     *          The file can be null.
     * @param width
     *          图片的宽 （控件最大的那个值）
     * @param height
     *          图片的高 （控件最大的那个值）
     *
     * @param openTileDecoder
     *          not used.
     *
     * @param autoRotateAtRuntime
     *          Whether to autorotate the image at runtime. If set to true,
     *          EXIF will be used to autorotate. If set to false, rotation will be ignored.
     *
     */
    public void setImageURI(File file, int width, int height, boolean openTileDecoder, boolean autoRotateAtRuntime) {
        // A null file clears the view. Unlike the Uri overloads, width and height go into
        // ResizeOptions here without a positive check.
        if (file != null) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file))
                    .setResizeOptions(new ResizeOptions(width,height))
                    .setRotationOptions(autoRotateAtRuntime?RotationOptions.autoRotate():null)
                    .build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            PipelineDraweeControllerBuilder draweeControllerBuilder = builder
                    .setImageRequest(imageRequest)
                    .setOldController(this.getController());
            AbstractDraweeController controller = draweeControllerBuilder
                    .build();
            setController(controller);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }

    /**
     *
     * <pre>
     * // Setting the image using a resource URL:
     * Uri imageUri = Uri.parse("http://foo.com/bar.png");
     * mDraweeView.setImageURI(uri);
     * </pre>
     *
     *
     * @param gifImageURI
     *          the URI of the image to be display.
     *
     */
    public void setGifImageURI(Uri gifImageURI) {
        if(gifImageURI == null){
            gifImageURI = Uri.EMPTY;
        }
        // This asks for a preview frame of the animated image to be decoded as well as the
        // animation.
        ImageDecodeOptionsBuilder builder = ImageDecodeOptions.newBuilder();
        builder.setDecodePreviewFrame(true);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(gifImageURI)
                .setImageDecodeOptions(builder.build())
                .setRequestPriority(Priority.HIGH)
                .build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = controllerBuilder.setImageRequest(imageRequest);

        // Auto-play starts the animation as soon as it is ready, so callers do not have to start
        // the Animatable themselves.
        PipelineDraweeControllerBuilder builder1 = draweeControllerBuilder.setAutoPlayAnimations(true);
        PipelineDraweeControllerBuilder controllerBuilder2 = builder1.setOldController(this.getController());
        setController(controllerBuilder2.build());
    }

    /**
     *
     * <pre>
     * // Setting the image using a resource URL:
     * Uri imageUri = Uri.parse("http://foo.com/bar.png");
     * mDraweeView.setImageURI(uri);
     * </pre>
     *
     *
     * @param gifImageURI
     *          the URI of the image to be display.
     *
     * @param controllerListener
     *          the controller listener
     */
    public void setGifImageURI(Uri gifImageURI,BaseControllerListener<ImageInfo> controllerListener) {
        // A null source becomes Uri.EMPTY before the request is built.
        if(gifImageURI == null){
            gifImageURI = Uri.EMPTY;
        }
        ImageDecodeOptionsBuilder builder = ImageDecodeOptions.newBuilder();
        builder.setDecodePreviewFrame(true);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(gifImageURI)
                .setImageDecodeOptions(builder.build())
                .setRequestPriority(Priority.HIGH)
                .build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder draweeControllerBuilder = controllerBuilder.setImageRequest(imageRequest);

        PipelineDraweeControllerBuilder builder1 = draweeControllerBuilder.setAutoPlayAnimations(true);
        // This form is the same as the one-argument form plus a listener. Auto-play still starts
        // the animation without any action from the listener.
        PipelineDraweeControllerBuilder builder2 = builder1.setControllerListener(controllerListener);
        PipelineDraweeControllerBuilder controllerBuilder2 = builder2.setOldController(this.getController());
        setController(controllerBuilder2.build());
    }


    /**
     * 低分辨率，或者 缩略图 优先
     * uri 会进行预先 处理下
     * <p>
     * 先显示低分辨率图，原图加载完成后显示原图
     *
     * <p>
     * @param imageURI 原图
     * @param lowImageURI 低分辨率图或缩略图
     *
     */
    public void setLowImageURI(String imageURI, String lowImageURI) {
        // Both strings go through parseUri, and the Uri overload replaces any null result with
        // Uri.EMPTY.
        setLowImageURI(UriUtils.parseUri(imageURI), UriUtils.parseUri(lowImageURI));
    }

    /**
     * 低分辨率，或者 缩略图 优先
     * uri 会进行预先 处理下
     * <p>
     * 先显示低分辨率图，原图加载完成后显示原图
     *
     * <p>
     * @param imageURI 原图
     * @param lowImageURI 低分辨率图或缩略图
     *
     */
    public void setLowImageURI(Uri imageURI, Uri lowImageURI) {
        // Each source is replaced separately. A missing low-res source only leaves the first stage
        // empty, and the full image still loads.
        if(imageURI == null){
            imageURI = Uri.EMPTY;
        }
        if(lowImageURI == null){
            lowImageURI = Uri.EMPTY;
        }
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // Neither request has resize options, so both the low-res image and the full image decode
        // at their own size.
        ImageRequest request1 = ImageRequestBuilder.newBuilderWithSource(lowImageURI).build();
        ImageRequest request2 = ImageRequestBuilder.newBuilderWithSource(imageURI).build();
        builder.setLowResImageRequest(request1);//如果有低分辨率，先显示低分辨率图片
        builder.setImageRequest(request2);
        // The old controller is handed over so the builder can reuse it, as in the other loaders.
        builder.setOldController(getController());
        AbstractDraweeController controller = builder.build();

        setController(controller);
    }


    /**
     * 依次加载imageRequestsUri，直至一个加载成功
     *
     * @param uri1
     *          uri from to the new content to display. If uri is {@code null}, uri will be
     *          replaced by empty uri.
     * @param uri2
     *          uri from to the new content to display. If uri is {@code null}, uri will be
     *          replaced by empty uri.
     *
     */
    public void setFirstAvailableImagesURI(String uri1, int width1, int height1,String uri2, int width2, int height2) {
        // Null sources are replaced before parsing, so both candidates get a request.
        if (uri1 == null) { uri1 = Uri.EMPTY.toString(); }
        if (uri2 == null) { uri2 = Uri.EMPTY.toString(); }
//        要加载的图片来源列表，有序，当第一个加载不成功的情况下，会加载第二个
        List<ImageRequest> imageRequests = new ArrayList<>();
        // Each candidate carries its own resize size. Unlike setImageURI(Uri, int, int), these
        // sizes are not checked to be positive.
        imageRequests.add(ImageRequestBuilder
                .newBuilderWithSource(UriUtils.parseUri(uri1))
                        .setResizeOptions(new ResizeOptions(width1,height1))
                        .build());
        imageRequests.add(ImageRequestBuilder
                .newBuilderWithSource(UriUtils.parseUri(uri2))
                        .setResizeOptions(new ResizeOptions(width2,height2))
                        .build());

        if (!imageRequests.isEmpty()) {
            ImageRequest[] requests = imageRequests.toArray(new ImageRequest[0]);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(requests)
                    .setTapToRetryEnabled(true)
                    .setOldController(getController())
                    .build();
            setController(controller);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }

    /**
     * 依次加载imageRequestsUri，直至一个加载成功
     * @param uri1
     *          uri from to the new content to display. If uri is {@code null}, uri will be
     *          replaced by empty uri.
     * @param uri2
     *          uri from to the new content to display. If uri is {@code null}, uri will be
     *          replaced by empty uri.
     */
    public void setFirstAvailableImagesURI(String uri1, String uri2) {
        // Null sources are replaced before parsing, as in the six-argument form.
        if (uri1 == null) { uri1 = Uri.EMPTY.toString(); }
        if (uri2 == null) { uri2 = Uri.EMPTY.toString(); }
//        要加载的图片来源列表，有序，当第一个加载不成功的情况下，会加载第二个
        List<ImageRequest> imageRequests = new ArrayList<>();
        imageRequests.add(ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uri1)).build());
        if (uri2 != null) {
            imageRequests.add(ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uri2)).build());
        }

        if (!imageRequests.isEmpty()) {
            ImageRequest[] requests = imageRequests.toArray(new ImageRequest[]{});
            // This form has no tap-to-retry and no resize, so both candidates decode at full size.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(requests)
                    .setOldController(getController())
                    .build();
            setController(controller);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }

    /**
     * 设置hierachy
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        Resources resources = this.getResources();
        Drawable placeholderDrawable = null;
        Drawable failureDrawable = null;
        // An id of zero or less leaves the drawable null, so that layer has no image.
        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }
        // A new builder starts from defaults. Any rounding, background, overlay or fade set
        // earlier is lost once this hierarchy is applied.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     * @param overlayDrawableId
     *          the drawable resource id for the overlay image
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   @DrawableRes int overlayDrawableId) {
        Resources resources = this.getResources();
        Drawable overlayDrawable = null;
        Drawable failureDrawable = null;
        Drawable placeholderDrawable = null;
        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }
        // The overlay follows the same rule: an id of zero or less means no overlay.
        if (overlayDrawableId > 0) {
            overlayDrawable = ContextCompat.getDrawable(getContext(), overlayDrawableId);
        }
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .setOverlay(overlayDrawable)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     * @param overlayDrawableId
     *          the drawable resource id for the overlay image
     * @param roundingParams
     *          the rounding parameters
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   @DrawableRes int overlayDrawableId,
                                   @NonNull RoundingParams roundingParams) {
        Resources resources = this.getResources();
        Drawable overlayDrawable = null;
        Drawable failureDrawable = null;
        Drawable placeholderDrawable = null;
        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }
        if (overlayDrawableId > 0) {
            overlayDrawable = ContextCompat.getDrawable(getContext(), overlayDrawableId);
        }
        // Rounding is applied together with the overlay, in the same new hierarchy.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .setOverlay(overlayDrawable)
                .setRoundingParams(roundingParams)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * 
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     * @param roundingParams
     *          the rounding parameters
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   @NonNull RoundingParams roundingParams) {
        Resources resources = this.getResources();
        Drawable failureDrawable = null;
        Drawable placeholderDrawable = null;
        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }

        // This is the same as the overlay-plus-rounding form, but without an overlay, so any
        // overlay set earlier is cleared.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .setRoundingParams(roundingParams)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * @param backgroundColorId
     *          the background color resource id
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @ColorRes int backgroundColorId,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        Resources resources = this.getResources();
        Drawable background = null;
        Drawable failureDrawable = null;
        Drawable placeholderDrawable = null;
        // The colour resource is resolved once into a ColorDrawable. An id of zero or less leaves
        // the hierarchy without a background.
        if (backgroundColorId > 0) {
            background = new ColorDrawable(ContextCompat.getColor(getContext(), backgroundColorId));
        }

        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setBackground(background)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * @param backgroundColorId
     *          the background color resource id
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     */
    public void setDraweeHierarchy(@ColorRes int backgroundColorId,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        Resources resources = this.getResources();
        Drawable background = null;
        Drawable failureDrawable = null;
        Drawable placeholderDrawable = null;
        if (backgroundColorId > 0) {
            background = new ColorDrawable(ContextCompat.getColor(getContext(), backgroundColorId));
        }

        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }

        // No actual-image scale type is set, so the builder's default applies to the loaded image.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setBackground(background)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * @param backgroundColorId
     *          the background color resource id
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     * @param roundingParams
     *          the rounding parameters
     */
    public void setDraweeHierarchy(@ColorRes int backgroundColorId,
                                   @NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   RoundingParams roundingParams) {
        Resources resources = this.getResources();
        Drawable background = null;
        Drawable failureDrawable = null;
        Drawable placeholderDrawable = null;
        if (backgroundColorId > 0) {
            background = new ColorDrawable(ContextCompat.getColor(getContext(), backgroundColorId));
        }

        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }

        // This has the same layers as the overload that takes the scale type first and ends in
        // RoundingParams; only the parameter order differs.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setBackground(background)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .setRoundingParams(roundingParams)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * @param backgroundColorId
     *          the background color resource id
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     */
    public void setDraweeHierarchy(@ColorRes int backgroundColorId,
                                   @NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        // The body is the same as the overload that takes the scale type before the colour id.
        // Swapping the first two arguments selects the other method with the same result.
        Resources resources = this.getResources();
        Drawable background = null;
        Drawable failureDrawable = null;
        Drawable placeholderDrawable = null;
        if (backgroundColorId > 0) {
            background = new ColorDrawable(ContextCompat.getColor(getContext(), backgroundColorId));
        }

        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setBackground(background)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * @param backgroundColorId
     *          the background color resource id
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     * @param progressDrawable
     *          the progress bar image
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @ColorRes int backgroundColorId,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   @NonNull Drawable progressDrawable) {
        Resources resources = this.getResources();
        Drawable background = null;
        Drawable failureDrawable = null;
        Drawable placeholderDrawable = null;
        if (backgroundColorId > 0) {
            background = new ColorDrawable(ContextCompat.getColor(getContext(), backgroundColorId));
        }

        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }


        // The progress bar drawable is passed through without a null check, unlike the resource
        // ids.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setBackground(background)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .setProgressBarImage(progressDrawable)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * @param backgroundColorId
     *          the background color resource id
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     * @param progressDrawable
     *          the progress bar image
     * @param fadeDuration
     *          the fade-in animation duration in ms
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @ColorRes int backgroundColorId,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   @NonNull Drawable progressDrawable,
                                   int fadeDuration) {
        Resources resources = this.getResources();
        Drawable background = null;
        Drawable failureDrawable = null;
        Drawable placeholderDrawable = null;
        if (backgroundColorId > 0) {
            background = new ColorDrawable(ContextCompat.getColor(getContext(), backgroundColorId));
        }

        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setFadeDuration(fadeDuration)
                .setBackground(background)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .setProgressBarImage(progressDrawable)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * @param backgroundColorId
     *          the background color resource id
     * @param failureImageScaleType
     *          the scale type to apply to the failure image
     * @param failureDrawableId
     *          the drawable resource id for the failure image
     * @param placeholderImageScaleType
     *          the scale type to apply to the placeholder image
     * @param placeholderDrawableId
     *          the drawable resource id for the placeholder image
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     * @param roundingParams
     *          the rounding parameters
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @ColorRes int backgroundColorId,
                                   @DrawableRes int failureDrawableId,
                                   @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderDrawableId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   @NonNull RoundingParams roundingParams) {
        Resources resources = this.getResources();
        Drawable background = null;
        Drawable failureDrawable = null;
        Drawable placeholderDrawable = null;
        if (backgroundColorId > 0) {
            background = new ColorDrawable(ContextCompat.getColor(getContext(), backgroundColorId));
        }

        if (failureDrawableId > 0) {
            failureDrawable = ContextCompat.getDrawable(getContext(), failureDrawableId);
        }
        if (placeholderDrawableId > 0) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), placeholderDrawableId);
        }

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setBackground(background)
                .setFailureImage(failureDrawable,failureImageScaleType)
                .setPlaceholderImage(placeholderDrawable,placeholderImageScaleType)
                .setRoundingParams(roundingParams)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * 设置hierachy
     * @param actualImageScaleType
     *          the scale type to apply to the actual image
     * @param roundingParams
     *          the rounding parameters
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @NonNull RoundingParams roundingParams) {
        Resources resources = this.getResources();

        // Only the scale type and rounding are set. Placeholder, failure image, background and
        // overlay set earlier are all cleared.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(actualImageScaleType)
                .setRoundingParams(roundingParams)
                .build();

        setHierarchy(hierarchy);
    }
    /**
     * 设置hierachy
     * @param overlayDrawableId
     *          the drawable resource id for the overlay image
     * @param roundingParams
     *          the rounding parameters
     */
    public void setDraweeHierarchy(@DrawableRes int overlayDrawableId,
                                   RoundingParams roundingParams) {
        Resources resources = this.getResources();
        Drawable overlayDrawable = null;
        if (overlayDrawableId > 0) {
            overlayDrawable = ContextCompat.getDrawable(getContext(), overlayDrawableId);
        }

        // No actual-image scale type is set here, so the builder's default applies.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                .setOverlay(overlayDrawable)
                .setRoundingParams(roundingParams)
                .build();

        setHierarchy(hierarchy);
    }

    /**
     * The focus point is given as fractions of the image size, for example (0.5f, 0.5f) for the
     * centre. It only affects cropping when scaleType is FOCUS_CROP.
     */
    public void setDraweeHierarchy(PointF focusPoint, ScalingUtils.ScaleType scaleType) {
        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(this.getResources());
        builder.setActualImageFocusPoint(focusPoint);
        builder.setActualImageScaleType(scaleType);
        GenericDraweeHierarchy hierarchy = builder.build();
        setHierarchy(hierarchy);
    }

    /**
     * Only the scale type is set. Every other layer returns to the builder's defaults.
     */
    public void setDraweeHierarchy(ScalingUtils.ScaleType scaleType) {
        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(this.getResources());
        builder.setActualImageScaleType(scaleType);
        GenericDraweeHierarchy hierarchy = builder.build();
        setHierarchy(hierarchy);
    }

    @Override
    public GenericDraweeHierarchy getHierarchy() {
        return super.getHierarchy();
    }
}
