/*
 * Glide target for an ImageView: when a drawable finishes loading, the DrawableCallback receives
 * it first and the view displays it after. Cleared and failed loads are ignored, leaving the view
 * unchanged.
 */
package com.solrolin.framework;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

class ImageTarget extends CustomViewTarget<ImageView, Drawable> {
    BaseActivity.DrawableCallback callback;
    ImageView imageView;

    ImageTarget(ImageView imageView, BaseActivity.DrawableCallback callback) {
        super(imageView);
        this.imageView = imageView;
        this.callback = callback;
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // Order matters: the callback sees the drawable before the image view is updated with it.
        callback.onDrawableReady(resource);
        imageView.setImageDrawable(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }
}
