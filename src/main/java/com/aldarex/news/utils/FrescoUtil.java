/*
 * Static helpers over Fresco: load builds a controller for a URL with a listener attached, and the
 * listener's onFinalImageSet calls resize once the decoded image's size is known. The public
 * setters differ only in how they size the view. The view must already have layout params, since
 * resize changes them in place.
 */
package com.aldarex.news.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Loads an image into a drawee and, once its size is known, resizes the view to keep the image's
 * aspect ratio at a given width or height.
 */
public final class FrescoUtil {
    private FrescoUtil() {
    }

    /**
     * Physical display width in pixels, a ready width for setControllerListener.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setControllerListener(final SimpleDraweeView view, String url, final int width) {
        load(view, url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                // The width check keeps the division below from dividing by zero.
                if (info != null && info.getWidth() > 0) {
                    // Multiplying before dividing keeps integer precision: width 1080 for a 640 by
                    // 360 image gives 1080 * 360 / 640 = 607.
                    resize(view, width, width * info.getHeight() / info.getWidth());
                }
            }
        });
    }

    public static void setControllerListenerForHeight(final SimpleDraweeView view, String url, final int height) {
        load(view, url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                // The image's own size is not used for the new size: the view becomes full parent
                // width at the given height once any image with a height arrives.
                if (info != null && info.getHeight() > 0) {
                    resize(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
                }
            }
        });
    }

    private static void load(SimpleDraweeView view, String url, BaseControllerListener<ImageInfo> listener) {
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build());
    }

    private static void resize(SimpleDraweeView view, int width, int height) {
        // Null when the view has no layout params yet, in which case the next line fails.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
