/*
 * Holds the Glide options added to each request that GlideLoader builds: a flag set to true and,
 * once the loader has its stream encoder, an option carrying that encoder.
 */
package imageloader;

import java.io.InputStream;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;

public class DecodeOptions {

  /**
   * The default is false, so requests that skip applyOptions leave the flag off.
   */
  public static final Option<Boolean> enableOption =
      Option.memory("com.google.android.decode.image.ZOE.Glide", false);

  /**
   * Null until setEncoder runs, which happens in GlideImageLoader.init.
   */
  public static Option<Encoder<InputStream>> encoderOption;

  public static void applyOptions(Options options) {
    if (options != null) {
      options.set(enableOption, true);
      // The encoder is only added once init has created it, and by then init has also created
      // encoderOption.
      if (GlideImageLoader.getInstance().getStreamEncoder() != null) {
        options.set(encoderOption, GlideImageLoader.getInstance().getStreamEncoder());
      }
    }
  }

  public static void setEncoder(Encoder<InputStream> encoder) {
    // The option's default is the encoder passed here; applyOptions sets the loader's own stream
    // encoder as the value on each request.
    encoderOption = Option.memory("com.dj.FLAG_OF_ENCODER_OPTION", encoder);
  }
}
