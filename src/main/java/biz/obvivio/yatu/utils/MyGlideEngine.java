/*
 * Loads images for the Matisse picker through Glide. Thumbnails are decoded as bitmaps into a
 * square, center-cropped resize-by-resize target with the given placeholder. Full previews use the
 * given width and height at high priority.
 */
package biz.obvivio.yatu.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public  class MyGlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions().override(resize, resize).centerCrop().placeholder(placeholder);

        // asBitmap decodes a single frame, so the thumbnail is always a still image.
        Glide.with(context).asBitmap().load(uri).apply(options).into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions().override(resize, resize).centerCrop().placeholder(placeholder);

        // Same options as loadThumbnail, so a GIF thumbnail also stays still.
        Glide.with(context).asBitmap().load(uri).apply(options).into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).centerCrop();

        // Without asBitmap or asGif, Glide chooses the decoder from the source itself.
        Glide.with(context).load(uri).apply(options).into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).centerCrop();

        // asGif decodes the source as an animated GIF, so the view plays it at the requested size.
        Glide.with(context).asGif().load(uri).apply(options).into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Reports false to Matisse, independent of what loadGifImage can do.
        return false;
    }
}
