/*
 * Every request ends in the five-argument load, which builds one Glide request bound to the given
 * Context's lifecycle and puts the result into the view. The other overloads only fill in
 * defaults: no listener, and placeholder 0 where none is given.
 */
package com.cyralin.novellibrary.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

/**
 * Shows an image (a URL or a drawable resource) in an ImageView through Glide. Every method is the
 * same load under the name its callers use; the placeholder also stands in on error.
 */
public class ImageLoader {

    @SuppressWarnings("unchecked")
    public static void load(Context context, ImageView view, Object model, int placeholder, RequestListener listener) {
        // The same resource serves as the placeholder while loading and as the error image;
        // into(view) replaces any earlier Glide request on that view.
        Glide.with(context).load(model).placeholder(placeholder).error(placeholder).listener(listener).into(view);
    }

    public static void load(Context context, ImageView view, Object model, int placeholder) {
        load(context, view, model, placeholder, null);
    }

    public static void load(Context context, ImageView view, Object model) {
        load(context, view, model, 0, null);
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholder) {
        load(context, view, url, placeholder);
    }

    public static void loadUrl(Context context, ImageView view, String url, int placeholder) {
        load(context, view, url, placeholder);
    }

    public static void displayUrl(Context context, ImageView view, String url, int placeholder) {
        load(context, view, url, placeholder);
    }

    public static void loadDirect(Context context, ImageView view, Object model, int placeholder) {
        load(context, view, model, placeholder);
    }

    /**
     * The int id is boxed to an Integer, which Glide loads as a drawable resource rather than as a
     * URL.
     */
    public static void loadDirect(Context context, ImageView view, int resId) {
        load(context, view, resId);
    }

    public static void loadResource(Context context, ImageView view, int resId) {
        load(context, view, resId);
    }

    public static void displayResource(Context context, ImageView view, int resId) {
        load(context, view, resId);
    }
}
