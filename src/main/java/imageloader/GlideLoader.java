/*
 * Entry points for app code. initialize sets up GlideImageLoader with the application context, and
 * loadDrawable starts a Glide request for a URL with the DecodeOptions settings applied.
 */
package imageloader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.load.Options;

public class GlideLoader {

  public static void initialize(Context context) {
    GlideImageLoader.getInstance().init(context.getApplicationContext());
  }

  public static RequestBuilder<Drawable> loadDrawable(Context context, String url) {
    // In a debuggable build, skipping initialize throws; in other builds the next line initializes
    // on demand.
    if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
        && GlideImageLoader.getInstance().needsInit()) {
      throw new RuntimeException("please init in application first");
    }
    GlideImageLoader.getInstance().init(context.getApplicationContext());
    RequestBuilder<Drawable> requestBuilder =
        Glide.with(context).load(url);
    // The flag and encoder are set on this builder's options, so they go with the returned
    // request.
    Options options = requestBuilder.getOptions();
    DecodeOptions.applyOptions(options);
    return requestBuilder;
  }
}
