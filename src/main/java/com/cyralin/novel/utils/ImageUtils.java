/*
 * Loads an image address as a bitmap through Glide, writes it into MediaStore, and uses a toast to
 * tell the user whether the write worked.
 */
package com.cyralin.novel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyralin.novel.util.ToastUtils;

/**
 * Saves a web page's image into the phone's pictures.
 */
public class ImageUtils {

    public static void saveImage(final Context context, String url) {
        // Because the request is bound to the application context, it is not cancelled with the
        // calling screen; only success is handled, so a failed download shows no toast.
        Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // The title carries the current millisecond time, so each save gets its own name;
                // a null result means the insert failed.
                String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                        "mopnovel_" + System.currentTimeMillis(), null);
                ToastUtils.showToast(saved != null ? "图片已保存" : "图片保存失败");
            }
        });
    }
}
