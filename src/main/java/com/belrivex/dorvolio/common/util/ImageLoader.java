/*
 * Loads images into views through two libraries: Glide for plain ImageViews, and Fresco for drawee
 * views such as SimpleDraweeView and its subtype CamdyImageView. Remote URLs often get an OSS
 * image-processing query appended so the server returns a resized WebP, unless the URL already
 * carries such a query. Most Glide loads first ask isActivityGone and do nothing for a destroyed
 * or finishing Activity. Fresco loads with a loop count attach a controller listener that wraps
 * the animation backend through setAnimationLoopCount once the final image is set.
 * downloadImageToFile fetches through the Fresco pipeline and then hands over the file found in
 * Fresco's main disk cache.
 */
package com.belrivex.dorvolio.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quvideo.vivashow.library.commonutils.DimenUtils;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.widget.CamdyImageView;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.io.File;

public class ImageLoader {

    public static void setFrescoUri(SimpleDraweeView frescoView, String path) {
        frescoView.setImageURI(path);
    }

    public static void setOssWebpUri(CamdyImageView view, String path) {
        if (!path.contains("?x-oss-process")) {
            path += "?x-oss-process=image/format,webp";
        }
        view.setImageURI(path);
    }

    /**
     * Uses the same suffix rule as setOssWebpUri, for a plain SimpleDraweeView.
     */
    public static void setFrescoOssWebpUri(SimpleDraweeView view, String path) {
        if (!path.contains("?x-oss-process")) {
            path += "?x-oss-process=image/format,webp";
        }
        view.setImageURI(path);
    }

    /**
     * Works like setOssWebpUri, but the suffix also asks the server for a resize to 400 pixels
     * wide.
     */
    public static void setOssWebpResizedUri(CamdyImageView view, String path) {
        if (!path.contains("?x-oss-process")) {
            path += "?x-oss-process=image/resize,w_400/format,webp";
        }
        view.setImageURI(path);
    }

    public static void loadImage(ImageView imageView, String path) {
        if (imageView.getContext() instanceof Activity) {
            Activity activity = (Activity) imageView.getContext();
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        if (isActivityGone(imageView)) {
            return;
        }
        // A null path skips the suffix and reaches Glide as a null model, which shows the fallback
        // drawable. Any other path without a processing query asks for a WebP 600 pixels wide.
        if (path != null && !path.contains("?x-oss-process")) {
            path = path + "?x-oss-process=image/resize,w_600/format,webp";
        }
        // One placeholder drawable covers the loading state, a failed load (error) and a null
        // model (fallback).
        Glide.with(imageView.getContext()).load(path).placeholder(R.drawable.metu_pic_place_holder).error(R.drawable.metu_pic_place_holder).fallback(R.drawable.metu_pic_place_holder).into(imageView);
    }

    public static void loadImageWithPlaceholder(ImageView imageView, String path, final int placeHolderId) {
        if (imageView.getContext() instanceof Activity) {
            Activity activity = (Activity) imageView.getContext();
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        if (isActivityGone(imageView)) {
            return;
        }
        if (path != null && !path.contains("?x-oss-process")) {
            path = path + "?x-oss-process=image/resize,w_600/format,webp";
        }
        Glide.with(imageView.getContext()).load(path).placeholder(placeHolderId).error(placeHolderId).fallback(placeHolderId).into(imageView);
    }

    /**
     * Uses the application context because Glide will not start a request manager for a destroyed
     * Activity. Clearing by view still cancels that view's request and releases its resource.
     */
    public static void clearImage(ImageView imageView) {
        Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
    }

    public static void loadImageUri(ImageView imageView, Uri uri) {
        if (isActivityGone(imageView)) {
            return;
        }
        Glide.with(imageView.getContext()).load(uri).placeholder(R.drawable.metu_pic_place_holder).error(R.drawable.metu_pic_place_holder).fallback(R.drawable.metu_pic_place_holder).into(imageView);
    }

    public static void loadRoundedImage(ImageView view, String path, int radius) {
        if (isActivityGone(view)) {
            return;
        }
        // CenterCrop runs before RoundedCorners so the corners are cut from the already cropped
        // bitmap; the reverse order would let the crop trim the rounded corners away. The radius
        // passes through DimenUtils.dp2px, whereas loadImageCornerRadius hands its radius to
        // RoundedCorners unchanged.
        RequestOptions options = new RequestOptions()
                .transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new RoundedCorners(DimenUtils.dp2px(view.getContext(), radius)));
        Glide.with(view).load(path).apply(options).into(view);
    }

    public static void loadRoundedCornerImage(ImageView view, String path) {
        if (isActivityGone(view)) {
            return;
        }
        // Applies the same crop order and dp2px conversion as loadRoundedImage, with a fixed
        // radius of 6.0.
        RequestOptions options = new RequestOptions()
                .transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new RoundedCorners(DimenUtils.dp2px(view.getContext(), 6.0F)));
        Glide.with(view).load(path).apply(options).into(view);
    }

    public static void loadBlurredImage(String imgPath, CamdyImageView imageView) {
        // By default the blur makes 3 passes with radius 15.
        loadBlurredImageWithRadius(imgPath, imageView, 3, 15);
    }

    public static void loadBlurredImageWithRadius(String imgPath, CamdyImageView imageView, int iterations, int radius) {
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }

        // 加载图片
        if (!imgPath.contains("?x-oss-process")) {
            // The suffix is added before both loads, so the plain URI set just below and the
            // blurred request fetch the same 400-pixel WebP URL.
            imgPath += "?x-oss-process=image/resize,w_400/format,webp";
        }
        imageView.setImageURI(imgPath);

        // 设置模糊效果
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgPath))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, radius))
                .build();

        // The blurred controller replaces the one setImageURI just installed; passing that
        // controller as the old one lets Fresco reuse it.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .build();
        imageView.setController(controller);
    }

    public static void setResourceImage(SimpleDraweeView simpleDraweeView, int resId) {
        Uri uri = Uri.parse("res://" + simpleDraweeView.getContext().getPackageName() + "/" + resId);
        simpleDraweeView.setImageURI(uri);
    }

    public static void setFileUriImage(SimpleDraweeView simpleDraweeView, String filePath) {
        simpleDraweeView.setImageURI("file://" + filePath);
    }

    /**
     * Unlike loadImage, this sets no placeholder, error or fallback drawable.
     */
    public static void loadImageResized(ImageView imageView, String path) {
        if (isActivityGone(imageView)) {
            return;
        }
        path = toThumbnailUrl(path);
        Glide.with(imageView.getContext()).load(path).into(imageView);
    }

    private static String toThumbnailUrl(String rawUrl) {
        // Empty URLs, URLs that already carry a processing query and URLs ending in ".gif" pass
        // through unchanged. Any other URL gets a suffix asking for a WebP 200 pixels wide.
        if (!TextUtils.isEmpty(rawUrl) && !rawUrl.contains("?x-oss-process") && !rawUrl.endsWith(".gif")) {
            return rawUrl + "?x-oss-process=image/resize,w_200/format,webp";
        }
        return String.valueOf(rawUrl);
    }

    public static void setResourceImageAutoPlay(int resId, DraweeView frescoView) {
        // An OutOfMemoryError thrown while the controller is built or attached is swallowed, so
        // the caller never sees it.
        try {
            Uri uri = Uri.parse("res://" + frescoView.getContext().getPackageName() + "/" + resId);
            // Auto-play starts an animated resource as soon as it is shown, and setOldController
            // lets Fresco reuse the view's current controller instead of building a new one.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setOldController(frescoView.getController())
                    .setAutoPlayAnimations(true)
                    .build();
            frescoView.setController(controller);
        } catch (OutOfMemoryError error) {
            // ignore
        }
    }

    /**
     * Fresco's animated drawable reads its loop count from its animation backend, so the backend
     * is wrapped to answer loopCount. Other animatables keep their own loop count.
     */
    private static void setAnimationLoopCount(Animatable animatable, final int loopCount) {
        // A static image arrives with a null animatable, and other Animatable types have no
        // backend to wrap, so both cases return untouched.
        if (!(animatable instanceof AnimatedDrawable2)) {
            return;
        }
        AnimatedDrawable2 drawable = (AnimatedDrawable2) animatable;
        AnimationBackend backend = drawable.getAnimationBackend();
        // With no backend there is nothing to delegate to, so the drawable keeps its own loop
        // count.
        if (backend == null) {
            return;
        }
        // The delegate forwards every other backend call to the original backend, so only the
        // reported loop count changes.
        drawable.setAnimationBackend(new AnimationBackendDelegate<AnimationBackend>(backend) {
            @Override
            public int getLoopCount() {
                return loopCount;
            }
        });
    }

    public static void setResourceImageLoopCount(int resId, DraweeView frescoView, int loopCount) {
        try {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("res://" + frescoView.getContext().getPackageName() + "/" + resId))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(frescoView.getController())
                    .setAutoPlayAnimations(true)
                    .setControllerListener(new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            applyLoopCount(id, (ImageInfo) imageInfo, animatable);
                        }

                        public void applyLoopCount(String id, ImageInfo imageInfo, Animatable animatable) {
                            setAnimationLoopCount(animatable, loopCount);
                        }
                    }).build();
            frescoView.setController(controller);
        } catch (OutOfMemoryError error) {
            // ignore
        }
    }

    public static void setUriImage(String uri, CamdyImageView view) {
        // No old controller is passed, so each call builds a fresh controller; any URI scheme
        // Fresco accepts can be used.
        Uri gifUri = Uri.parse(uri);
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setUri(gifUri)
                .setAutoPlayAnimations(true)
                .build();
        view.setController(controller);
    }

    public static void setImageLoopOnce(String imagePath, CamdyImageView frescoView) {
        // A border colour of -1 and rounding set to false leave the hierarchy untouched, and a
        // loop count of 1 plays the animation once.
        setRoundedImageLoopCount(imagePath, -1, false, frescoView, 1);
    }

    public static void setLocalFileImage(SimpleDraweeView view, File localPath) {
        // Animations from the file play once.
        setLocalFileImageLoopCount(view, localPath, 1);
    }

    public static void setLocalFileImageLoopCount(SimpleDraweeView view, File localPath, int loopCount) {
        // A missing file returns silently and leaves the view's current image in place.
        if (!localPath.exists()) {
            return;
        }
        Uri imageUri = Uri.fromFile(localPath);
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .setOldController(view.getController())
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {

                        applyLoopCount(id, (ImageInfo) imageInfo, animatable);
                    }

                    public void applyLoopCount(String id, ImageInfo imageInfo, Animatable animatable) {
                        setAnimationLoopCount(animatable, loopCount);
                    }
                }).build();
        view.setController(controller);
    }

    public static void setRoundedImage(String urlPath, @androidx.annotation.ColorInt int borderColor, boolean
            isRoundImage, SimpleDraweeView frescoView) {
        // Integer.MAX_VALUE as the loop count makes animations repeat practically without end.
        setRoundedImageLoopCount(urlPath, borderColor, isRoundImage, frescoView, Integer.MAX_VALUE);
    }

    public static void setRoundedImageLoopCount(String urlPath, @androidx.annotation.ColorInt int borderColor, boolean
            isRoundImage, SimpleDraweeView frescoView, int loopCount) {
        // When the flag is false the hierarchy is not touched, so rounding set earlier on the view
        // stays in effect.
        if (isRoundImage) {

            GenericDraweeHierarchy hierarchy = frescoView.getHierarchy();
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            // Rounding params already on the hierarchy are reused and switched to a circle, so
            // their other settings, such as border width, stay; a view with none gets fresh circle
            // params.
            if (roundingParams == null) {
                roundingParams = RoundingParams.asCircle();
            } else {
                roundingParams.setRoundAsCircle(true);
            }
            // -1 means no overlay colour. Opaque white is also -1 as an ARGB int (0xFFFFFFFF), so
            // it cannot be chosen as an overlay. A set overlay colour paints the area outside the
            // circle.
            if (borderColor != -1) {
                roundingParams.setOverlayColor(borderColor);
            }

            // The params take effect only once they are set back on the hierarchy.
            hierarchy.setRoundingParams(roundingParams);
        }
        Uri imageUri = Uri.parse(urlPath);
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(imageUri)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(frescoView.getController())
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {

                        applyLoopCount(id, (ImageInfo) imageInfo, animatable);
                    }

                    public void applyLoopCount(String id, ImageInfo imageInfo, Animatable animatable) {
                        setAnimationLoopCount(animatable, loopCount);
                    }
                })
                .build();
        frescoView.setController(controller);
    }

    public static void loadResourceIdImage(ImageView imageView, @Nullable @RawRes @androidx.annotation.DrawableRes Integer resourceId) {
        if (isActivityGone(imageView)) {
            return;
        }
        Glide.with(imageView).load(resourceId).into(imageView);
    }

    public static void loadImageCornerRadius(ImageView imageView, String path, int radius) {
        // The radius is used in raw pixels, and DiskCacheStrategy.ALL stores both the original
        // download and the rounded result on disk.
        RequestOptions options = RequestOptions
                .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius));
        Glide.with(imageView).load(path).apply(options).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(imageView);
    }

    public static void loadResourceIdCornerRadius(ImageView imageView, int resourceId, int radius) {
        RequestOptions options = RequestOptions
                .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius));
        // Uses the same pixel radius and caching as loadImageCornerRadius, with a resource id as
        // the source.
        Glide.with(imageView).load(resourceId).apply(options).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(imageView);
    }

    public static void loadAvatarBoy(ImageView imageView, String path) {
        if (isActivityGone(imageView)) {
            return;
        }
        // CircleCrop cuts the avatar to a circle, and the boy avatar serves as both placeholder
        // and error image.
        Glide.with(imageView).load(path).placeholder(R.drawable.live_room_avatar_boy).error(R.drawable.live_room_avatar_boy).apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(imageView);
    }

    public static void loadAvatarBoyUri(ImageView imageView, Uri uri) {
        if (isActivityGone(imageView)) {
            return;
        }
        Glide.with(imageView).load(uri).placeholder(R.drawable.live_room_avatar_boy).error(R.drawable.live_room_avatar_boy).apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(imageView);
    }

    private static boolean isActivityGone(ImageView imageView) {
        // A null view or a null context counts as gone, so callers skip the load. Only a context
        // that is itself an Activity is checked; an application context, or a wrapper around an
        // Activity, reports not gone. Both branches apply the same destroyed-or-finishing test.
        if (imageView != null && imageView.getContext() != null) {
            if (imageView.getContext() instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) imageView.getContext();
                if (activity.isDestroyed()) {
                    return true;
                }
                return activity.isFinishing();
            } else if (imageView.getContext() instanceof Activity) {
                Activity activity = (Activity) imageView.getContext();
                if (activity.isDestroyed()) {
                    return true;
                }
                return activity.isFinishing();
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    public static void loadResourceIdWebp(ImageView imageView, @Nullable @RawRes @androidx.annotation.DrawableRes Integer resourceId) {
        if (isActivityGone(imageView)) {
            return;
        }
        com.bumptech.glide.load.resource.bitmap.CircleCrop decodeFormat = new com.bumptech.glide.load.resource.bitmap.CircleCrop();
        // optionalTransform applies CircleCrop to bitmaps and, through WebpDrawableTransformation,
        // to each frame of an animated WebP. Unlike transform, it skips resource types that have
        // no registered transformation instead of failing.
        Glide.with(imageView.getContext()).load(resourceId).optionalTransform(decodeFormat).optionalTransform(com.bumptech.glide.integration.webp.decoder.WebpDrawable.class, new com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation(decodeFormat)).into(imageView);
    }

    public static void loadResourceIdCropped(ImageView imageView, @Nullable @RawRes @androidx.annotation.DrawableRes Integer resourceId) {
        if (isActivityGone(imageView)) {
            return;
        }
        com.bumptech.glide.load.resource.bitmap.CircleCrop decodeFormat = new com.bumptech.glide.load.resource.bitmap.CircleCrop();
        // Unlike loadResourceIdWebp, this registers CircleCrop only as a bitmap transformation.
        Glide.with(imageView).load(resourceId).apply(RequestOptions.bitmapTransform(decodeFormat)).into(imageView);
    }

    public static void loadAvatarByGenderUri(ImageView imageView, Uri uri, int gender) {
        if (isActivityGone(imageView)) {
            return;
        }
        com.bumptech.glide.load.resource.bitmap.CircleCrop decodeFormat = new com.bumptech.glide.load.resource.bitmap.CircleCrop();
        // Gender 0 selects the girl avatar for both placeholder and error; every other value
        // selects the boy avatar.
        Glide.with(imageView).load(uri)
                .placeholder(gender == 0 ? R.drawable.live_room_avatar_girl : R.drawable.live_room_avatar_boy)
                .error(gender == 0 ? R.drawable.live_room_avatar_girl : R.drawable.live_room_avatar_boy)
                .apply(RequestOptions.bitmapTransform(decodeFormat)).into(imageView);
    }

    public static void loadAvatarByGender(ImageView imageView, String path, int gender) {
        if (isActivityGone(imageView)) {
            return;
        }
        com.bumptech.glide.load.resource.bitmap.CircleCrop decodeFormat = new com.bumptech.glide.load.resource.bitmap.CircleCrop();
        // Applies the same gender rule as loadAvatarByGenderUri, with a string path as the source.
        Glide.with(imageView.getContext()).load(path)
                .placeholder(gender == 0 ? R.drawable.live_room_avatar_girl : R.drawable.live_room_avatar_boy)
                .error(gender == 0 ? R.drawable.live_room_avatar_girl : R.drawable.live_room_avatar_boy)
                .apply(RequestOptions.bitmapTransform(decodeFormat)).into(imageView);
    }

    public static void downloadImageToFile(Context context, String cover, RetrofitCallback<File> callback) {

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(cover)).setProgressiveRenderingEnabled(true).build();
        // fetchDecodedImage downloads and decodes through the pipeline, which also keeps the
        // encoded bytes in the main disk cache read below.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);

        //订阅
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {

                // The decoded bitmap itself is not used; its arrival signals the fetch finished,
                // and the encoded cache key for the same request finds the downloaded bytes on
                // disk.
                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, this);
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                // If the disk cache has no entry for the key, the method returns and the callback
                // is never called.
                if (resource == null) {
                    return;
                }
                // Resources from the main file cache are cast to FileBinaryResource to reach the
                // backing File passed to the callback.
                File file = ((FileBinaryResource) resource).getFile();
                callback.onSuccess(file);
                if (file == null) {
                    return;
                }
                Log.i("kovi", "saveImageFromUrl: " + file.getAbsolutePath());
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {

            }
        }, CallerThreadExecutor.getInstance());
    }

}
