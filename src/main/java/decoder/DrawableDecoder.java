/*
 * A Glide decoder that turns an image stream into a drawable, but only for requests that turn on
 * its option. The decoding itself is handed to the shared image loader.
 */
package decoder;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.io.InputStream;

import app.holder.ValueHolder;
import imageloader.DecodeOptions;
import imageloader.GlideImageLoader;

/**
 * Decodes image streams to drawables for requests that carry DecodeOptions.enableOption.
 */
public class DrawableDecoder implements ResourceDecoder<InputStream, Drawable> {

    @Override
    public boolean handles(InputStream source, Options options) {
        Boolean enable = options.get(DecodeOptions.enableOption);
        // If the option is absent it reads as null and counts as off.
        return enable != null && enable;
    }

    @Override
    public Resource<Drawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        Drawable drawable = GlideImageLoader.getInstance().decodeDrawable(source, width, height, options);
        // Throwing makes Glide treat the decode as failed instead of passing on an empty resource.
        if (drawable == null) {
            throw new IOException("DrawableDecoder: the stream gave no image");
        }
        return new ValueHolder<>(drawable);
    }
}
