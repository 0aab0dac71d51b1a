package gif;

import java.io.BufferedInputStream;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import imageloader.DecodeOptions;
import imageloader.GlideImageLoader;
import imageloader.ImageLogger;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

/**
 * Function : The stream decoder of gif
 */
public class GifStreamDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    /**
     * Wraps the source in a BufferedInputStream and hands it to the GIF decoder held by the
     * GlideImageLoader singleton. Any exception is rethrown as an IOException, so callers only
     * ever see IOException.
     */
    @Override
    public Resource<GifDrawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        try {
            ImageLogger.logInfo("ZoeGlideGifDecoder decode start");
            BufferedInputStream bs = new BufferedInputStream(source);
            return GlideImageLoader.getInstance().getGifDecoder().decode(bs, width, height, options);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("ZoeGlideGifDecoder Decoder InputStream Exception", e);
        }
    }

    /**
     * Claims a stream only when the enable option is set to true; an option that is missing or
     * null counts as false.
     */
    @Override
    public boolean handles(InputStream source, Options options) {
        Boolean enable = options.get(DecodeOptions.enableOption);
        return enable != null && enable;
    }
}
