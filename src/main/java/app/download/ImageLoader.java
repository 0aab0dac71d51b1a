/*
 * Turns an image key into a Glide request, routing readable keys through the project's
 * GlideLoader.
 */
package app.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import imageloader.GlideLoader;

public class ImageLoader {

    /**
     * Thin wrapper, so every normalised key goes through GlideLoader.
     */
    private static RequestBuilder<Drawable> loadResource(final Context context, final String key) {
        return GlideLoader.loadDrawable(context, key);
    }

    /**
     * 按键加载Drawable，键无法解析时直接交给Glide按原键加载
     * @param context Android上下文，用于访问应用环境
     * @param key 加载Resource时使用的键
     * @return 返回j_2<Drawable>类型的对象，代表加载的Resource
     */
    public static RequestBuilder<Drawable> loadDrawable(final Context context, final String key) {
        String newKey = RemoteConfigLoader.stripEncryptionPrefix(key);
        // When stripping yields nothing, the untouched key goes straight to Glide.
        if (TextUtils.isEmpty(newKey)) {
            return Glide.with(context)
                    .load(key);
        }

        // Asset paths keep their form; any other path has its file scheme removed before loading.
        if (!ResourceFiles.isAssetPath(newKey)) {
            newKey = ResourceFiles.stripFileScheme(newKey);
        }

        return loadResource(context, newKey);
    }
}
