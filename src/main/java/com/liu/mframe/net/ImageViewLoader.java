/*
 * Loads images into ImageViews with Glide and picks the source type from the string's prefix. http
 * and https strings load as URLs; other strings are either passed through unchanged or wrapped in
 * a File. The circle and rounded variants repeat this dispatch with a transform added, taking the
 * placeholder from a parameter or from the static default. Other helpers download to a File target
 * or deliver to a caller's SimpleTarget. loadblurImage keeps a blurred copy on disk, named by the
 * MD5 of the URL, so later calls read that file instead of downloading.
 */
package com.liu.mframe.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;
import com.liu.mframe.Constants;
import com.liu.mframe.R;
import com.liu.mframe.glidehelper.GlideCircleTransform;
import com.liu.mframe.glidehelper.GlideRoundTransform;
import com.liu.mframe.helps.FastBlurHelper;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.MD5Utils;

import java.io.File;

/**
 * 图片加载帮助类
 */
public class ImageViewLoader {
    /**
     * Static, so setDefultImage changes the placeholder for every caller. The int-resource loader,
     * the rounded loaders and the three-argument loadImage use it.
     */
    private static int defultImageResId = R.drawable.nodata_defult;
    private static int errorImageResId = R.drawable.nodata_defult;
    private static int emptyImageResId = R.drawable.nodata_defult;

    /**
     * 设置默认加载图
     *
     * @param defultImgResId
     * @param errorImgResId
     */
    public static void setDefultImage(int defultImgResId,
                                      int errorImgResId) {
        // Affects only loads started after this call, because each loader reads the field when it
        // builds its Glide request.
        defultImageResId = defultImgResId;
        errorImageResId = errorImgResId;
    }

    /**
     * 加载图片 网络、sd卡、assets
     *
     * @param imageView
     * @param source    路径
     */
    public static void loadImage(Context context, ImageView imageView,
                                 String source) {
        // Uses the current static default as the placeholder.
        loadImage(context, imageView, source, defultImageResId);
    }

    /**
     * 加载图片资源R.drawable.
     *
     * @param imageView
     * @param resId
     */
    public static void loadImage(Context context, ImageView imageView, int resId) {
        // Loads a drawable resource with no main-thread check, unlike the String overload below.
        Glide.with(context)
                .load(resId)
                .placeholder(defultImageResId).dontAnimate()
                .into(imageView);
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param source
     * @param defultResId 默认图片
     */
    public static void loadImage(Context context, ImageView imageView,
                                 String source, int defultResId) {
        if (Util.isOnMainThread()) {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                loadImageFromUrl(context, imageView, source, defultResId);
            } else {
                if (source.startsWith("file:")) {
                    loadImageFromAssets(context, imageView, source, defultResId);
                } else {
                    loadImageFromFile(context, imageView, source, defultResId);
                }
            }
        }
    }

    private static void loadImageFromUrl(Context context, ImageView imageView,
                                         String url, int defultResId) {
        // dontAnimate turns off Glide's fade-in, so the loaded image replaces the placeholder at
        // once.
        Glide.with(context)
                .load(url)
                .placeholder(defultResId)
                .dontAnimate()
                .into(imageView);
    }

    private static void loadImageFromFile(Context context, ImageView imageView,
                                          String path, int defultResId) {
        Glide.with(context)
                .load(new File(path))
                .placeholder(defultResId)
                .dontAnimate()
                .into(imageView);
    }

    private static void loadImageFromAssets(Context context, ImageView imageView,
                                            String path, int defultResId) {
        // The string is handed to Glide as it is, so Glide parses it as a URI, not as a file path.
        Glide.with(context).
                load(path)
                .placeholder(defultResId)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 加载圆形图片URL
     *
     * @param imageView
     * @param source    路径
     */
    public static void loadImageCircle(Context context, ImageView imageView,
                                       String source, int defultResId) {
        // This method has no main-thread check and no "file:" branch. Any string that is not
        // http(s) is wrapped in a File, so a "file:" string is taken as a literal path.
        if (source.startsWith("http://") || source.startsWith("https://")) {
            loadImageFromUrlCircle(context, imageView, source, defultResId);
        } else {
            loadImageFromFileCircle(context, imageView, source, defultResId);
        }
    }


    private static void loadImageFromUrlCircle(Context context, ImageView imageView,
                                               String url, int defultResId) {
        // Only the loaded image gets the circle crop from GlideCircleTransform; the placeholder is
        // shown as it is.
        Glide.with(context)
                .load(url)
                .placeholder(defultResId)
                .dontAnimate()
                .transform(new GlideCircleTransform(context))
                .into(imageView);
    }

    private static void loadImageFromFileCircle(Context context, ImageView imageView,
                                                String path, int defultResId) {

        Glide.with(context)
                .load(new File(path))
                .placeholder(defultResId)
                .transform(new GlideCircleTransform(context))
                .dontAnimate()
                .into(imageView);

    }

    /**
     * 加载圆角图片，圆角半径为r
     *
     * @param imageView
     * @param source
     */
    public static void loadImageRound(Context context, ImageView imageView,
                                      String source, int r) {
        // Same prefix dispatch as loadImage but without the main-thread check. r goes unchanged to
        // GlideRoundTransform, and the placeholder is always the static default.
        if (source.startsWith("http://") || source.startsWith("https://")) {
            loadImageFromUrlRound(context, imageView, source, r);
        } else {
            if (source.startsWith("file:")) {
                loadImageFromAssetsRound(context, imageView, source, r);
            } else {
                loadImageFromFileRound(context, imageView, source, r);
            }
        }
    }

    /**
     * 加载本地图片 R.drawable.
     *
     * @param resId
     * @param imageView
     */
    public static void loadImageRound(Context context, ImageView imageView, int resId, int r) {
        // The placeholder is the static default, not resId; only the loaded resource is rounded.
        Glide.with(context)
                .load(resId)
                .placeholder(defultImageResId)
                .transform(new GlideRoundTransform(context, r))
                .dontAnimate()
                .into(imageView);
    }

    private static void loadImageFromUrlRound(Context context, ImageView imageView,
                                              String url, int r) {
        Glide.with(context)
                .load(url)
                .placeholder(defultImageResId)
                .dontAnimate()
                .transform(new GlideRoundTransform(context, r))
                .into(imageView);
    }

    private static void loadImageFromFileRound(Context context, ImageView imageView,
                                               String path, int r) {
        Glide.with(context)
                .load(new File(path))
                .placeholder(defultImageResId)
                .transform(new GlideRoundTransform(context, r))
                .dontAnimate()
                .into(imageView);
    }

    private static void loadImageFromAssetsRound(Context context, ImageView imageView,
                                                 String path, int r) {
        Glide.with(context).load(path)
                .placeholder(defultImageResId)
                .transform(new GlideRoundTransform(context, r))
                .dontAnimate()
                .into(imageView);
    }

    /**
     * The SimpleTarget sets the drawable itself. With SimpleTarget's no-argument constructor Glide
     * loads at the original size. The placeholder is passed to the target, whose start callback is
     * not overridden, so the view keeps its current image until onResourceReady.
     */
    public static void loadImageCircleImage(Context context, final ImageView imageView,
                                            String url, int defultResId) {
        Glide.with(context)
                .load(url)
                .placeholder(defultResId)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }


    public static void downImg(Context context, String url, SimpleTarget<File> target) {
        // Fetches into Glide's disk cache without decoding, and the target receives the cached
        // File.
        Glide.with(context).load(url)
                .downloadOnly(target);
    }

    public void pauseLoad() {

    }

    public void resumeLoad() {

    }

    public static void loadImageSimpleTarget(Context context, ImageView imageView, String url, int defultResId,
                                             SimpleTarget<GlideDrawable> simpleTarget) {
        // The caller's target receives both the placeholder and the loaded drawable and decides
        // what to show.
        Glide.with(context)
                .load(url)
                .placeholder(defultResId)
                .into(simpleTarget);
    }


    public static void loadblurImage(Context context, final ImageView imageView, final String url, final int radius) {
        // The cache file is named by the MD5 of the URL and found by joining BLURIMAGEPATH and
        // that name with plain concatenation, so the path must end with a separator. A hit decodes
        // on the calling thread and ignores radius, because the cached copy keeps whatever radius
        // first produced it.
        if (FileHelper.checkFileExists(Constants.BLURIMAGEPATH, MD5Utils.creatMD5(url))) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(Constants.BLURIMAGEPATH + MD5Utils.creatMD5(url)));
        } else {
            // downloadOnly hands back the original file, so the blur runs on the full image, not
            // on a view-sized copy.
            Glide.with(context).load(url)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(final File resource, GlideAnimation<? super File> glideAnimation) {
                            // Glide delivers this on the main thread, so decoding the full-size
                            // file, blurring and saving run on a thread of their own; only the
                            // display is posted back to the view.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = BitmapFactory.decodeFile(resource.getPath());
                                    final Bitmap blurbiBitmap = FastBlurHelper.fastblur(bitmap, radius);
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(blurbiBitmap);
                                        }
                                    });
                                    // Saved once the display is posted, so the next call for this
                                    // URL takes the cached branch above.
                                    FileHelper.saveBitmap(Constants.BLURIMAGEPATH, MD5Utils.creatMD5(url), blurbiBitmap);
                                }
                            }).start();
                        }
                    });
        }
    }
}
