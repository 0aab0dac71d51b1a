package imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import c2.m_2;
import c2.y_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import app.encoder.EncryptingStreamEncoder;
import app.encoder.FileStreamEncoder;

import g2.j_2;

import decoder.DrawableDecoder;

import gif.GifStreamDecoder;

import java.io.IOException;
import java.io.InputStream;

import t1.d_2;
import t1.h_2;

import v1.v_2;

import z1.t_2;

/**
 * Process-wide singleton that registers custom decoders and encoders on the shared Glide registry
 * once and exposes them for request options.
 */
public class GlideImageLoader {

  private static GlideImageLoader instance;

  private Glide glide;

  private Registry requestManager;

  private Resources resources;

  private d_2<InputStream> streamEncoder;

  private y_2 bitmapDecoder;

  private j_2 gifDecoder;

  private void initBitmapDecoder(Context context) {
    // Built at most once; later calls keep the first decoder even if a different context is
    // passed.
    if (bitmapDecoder != null) return;
    Resources resources = context.getResources();
    m_2 downsampler =
        new m_2(requestManager.g(), resources.getDisplayMetrics(), glide.f(),
            glide.e());
    bitmapDecoder = new y_2(downsampler, glide.e());
  }

  private void initGifDecoder(Context context) {
    if (gifDecoder != null) return;
    g2.a_2 gifContext =
        new g2.a_2(context, requestManager.g(), glide.f(), glide.e());
    // The GIF decoder shares the registry's parser list and the Glide array pool with the GIF
    // context built just above.
    gifDecoder = new j_2(requestManager.g(), gifContext, glide.e());
  }

  /**
   * Synchronized so concurrent first callers cannot create two instances; init itself is not
   * synchronized.
   */
  public static synchronized GlideImageLoader getInstance() {
    if (instance == null) {
      instance = new GlideImageLoader();
    }
    return instance;
  }

  public void init(Context mContext) {
    if (mContext == null) return;

    // Registration runs only while either field is null, so repeated init calls do not append the
    // same decoders again.
    if (glide == null || requestManager == null) {
      glide = Glide.get(mContext);
      requestManager = glide.j();

      resources = mContext.getResources();

      // Both decoders and the encoder are registered for InputStream sources, so they take part in
      // every stream-based load after this point.
      requestManager
          .o(InputStream.class, Drawable.class, new DrawableDecoder())
          .o(InputStream.class, g2.c_2.class, new GifStreamDecoder())
          .p(InputStream.class, new FileStreamEncoder(glide.e()));

      // Needs requestManager and glide assigned above; calling it earlier would dereference null.
      initBitmapDecoder(mContext);

      initGifDecoder(mContext);

      streamEncoder = new EncryptingStreamEncoder(glide.e());

      // DecodeOptions.encoderOption stays null until this line runs, so applyOptions must come
      // after init.
      DecodeOptions.setEncoder(new t_2(glide.e()));
    }
  }

  public Drawable decodeDrawable(InputStream source, int outWidth, int outHeight,
      h_2 options) {
    // Returns null when init has not run, when the decoder yields no resource, or when decoding
    // throws IOException.
    if (bitmapDecoder != null) {
      try {
        v_2<Bitmap> bitmapResource = bitmapDecoder
            .a(source, outWidth, outHeight, options);
        if (bitmapResource != null) {
          return new BitmapDrawable(resources, bitmapResource.get());
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public d_2<InputStream> getStreamEncoder() {
    return streamEncoder;
  }

  public j_2 getGifDecoder() {
    return gifDecoder;
  }

  /**
   * True until init succeeds with a non-null context.
   */
  public boolean needsInit() {
    return glide == null || requestManager == null;
  }
}
