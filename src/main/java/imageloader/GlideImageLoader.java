/*
 * A process-wide singleton that adds custom decoders and a stream encoder to Glide's registry and
 * keeps its own bitmap and GIF stream decoders for direct use. init must run first. It gets Glide
 * and its registry, prepends the custom Drawable and GIF decoders and a file stream encoder ahead
 * of Glide's defaults, builds the direct decoders, and sets the encoder that DecodeOptions uses.
 * Before init, decodeDrawable and the getters return null.
 */
package imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import app.encoder.EncryptingStreamEncoder;
import app.encoder.FileStreamEncoder;

import com.bumptech.glide.load.resource.gif.StreamGifDecoder;

import decoder.DrawableDecoder;

import gif.GifStreamDecoder;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.model.StreamEncoder;

public class GlideImageLoader {

  private static GlideImageLoader instance;

  private Glide glide;

  /**
   * Holds Glide's component Registry.
   */
  private Registry requestManager;

  private Resources resources;

  private Encoder<InputStream> streamEncoder;

  private StreamBitmapDecoder bitmapDecoder;

  private StreamGifDecoder gifDecoder;

  /**
   * Built once from the registry's header parsers and Glide's shared pools; later calls keep the
   * first decoder. glide and requestManager must already be set.
   */
  private void initBitmapDecoder(Context context) {
    if (bitmapDecoder != null) return;
    Resources resources = context.getResources();
    Downsampler downsampler =
        new Downsampler(requestManager.getImageHeaderParsers(), resources.getDisplayMetrics(), glide.getBitmapPool(),
            glide.getArrayPool());
    bitmapDecoder = new StreamBitmapDecoder(downsampler, glide.getArrayPool());
  }

  /**
   * Built once, wrapping a byte-buffer GIF decoder with the registry's header parsers and Glide's
   * pools.
   */
  private void initGifDecoder(Context context) {
    if (gifDecoder != null) return;
    com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder gifContext =
        new com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder(context, requestManager.getImageHeaderParsers(), glide.getBitmapPool(), glide.getArrayPool());
    gifDecoder = new StreamGifDecoder(requestManager.getImageHeaderParsers(), gifContext, glide.getArrayPool());
  }

  /**
   * Created lazily under the class lock, so concurrent first calls still share one instance.
   */
  public static synchronized GlideImageLoader getInstance() {
    if (instance == null) {
      instance = new GlideImageLoader();
    }
    return instance;
  }

  public void init(Context mContext) {
    if (mContext == null) return;

    // Registration runs only once; prepending again on every call would add the same decoders to
    // Glide's registry a second time.
    if (glide == null || requestManager == null) {
      glide = Glide.get(mContext);
      requestManager = glide.getRegistry();

      resources = mContext.getResources();

      requestManager
          .prepend(InputStream.class, Drawable.class, new DrawableDecoder())
          .prepend(InputStream.class, com.bumptech.glide.load.resource.gif.GifDrawable.class, new GifStreamDecoder())
          .prepend(InputStream.class, new FileStreamEncoder(glide.getArrayPool()));

      initBitmapDecoder(mContext);

      initGifDecoder(mContext);

      streamEncoder = new EncryptingStreamEncoder(glide.getArrayPool());

      // The option's default is a plain Glide StreamEncoder, while requests get this loader's
      // streamEncoder through DecodeOptions.applyOptions.
      DecodeOptions.setEncoder(new StreamEncoder(glide.getArrayPool()));
    }
  }

  /**
   * Decodes the stream into a bitmap sized to the target width and height, then wraps it with the
   * resources saved in init. Returns null before init, when the decoder produces nothing, or on an
   * IOException.
   */
  public Drawable decodeDrawable(InputStream source, int outWidth, int outHeight,
      Options options) {
    if (bitmapDecoder != null) {
      try {
        Resource<Bitmap> bitmapResource = bitmapDecoder
            .decode(source, outWidth, outHeight, options);
        if (bitmapResource != null) {
          return new BitmapDrawable(resources, bitmapResource.get());
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public Encoder<InputStream> getStreamEncoder() {
    return streamEncoder;
  }

  public StreamGifDecoder getGifDecoder() {
    return gifDecoder;
  }

  /**
   * Stays true until init has run with a non-null context.
   */
  public boolean needsInit() {
    return glide == null || requestManager == null;
  }
}
