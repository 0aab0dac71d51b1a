package imageloader;

import java.io.InputStream;

import t1.d_2;
import t1.g_2;
import t1.h_2;

/**
 * Option keys read by the custom decoders and encoders; the decode flag defaults to false.
 */
public class DecodeOptions {

  public static final g_2<Boolean> enableOption =
      g_2.f("com.google.android.decode.image.ZOE.Glide", false);

  public static g_2<d_2<InputStream>> encoderOption;

  public static void applyOptions(h_2 options) {
    if (options != null) {
      // Sets the decode flag for every request that goes through applyOptions.
      options.e(enableOption, true);
      // The encoder option is skipped until init has created the stream encoder.
      if (GlideImageLoader.getInstance().getStreamEncoder() != null) {
        options.e(encoderOption, GlideImageLoader.getInstance().getStreamEncoder());
      }
    }
  }

  public static void setEncoder(d_2<InputStream> encoder) {
    encoderOption = g_2.f("com.dj.FLAG_OF_ENCODER_OPTION", encoder);
  }
}
