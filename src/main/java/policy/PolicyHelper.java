package policy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.kaixin.zouzou.R;

import appinfo.AppInfo;

/**
 * Tells the user when the privacy policy has changed. init keeps where the policy lives; the
 * address the user was last told about is stored, and a different one is a new policy.
 */
public class PolicyHelper {
    public static class Config {
        public String url;
        public AppInfo appInfo;
        public boolean debug;
    }

    private static Config config;

    public static void init(Context context, Config newConfig) {
        config = newConfig;
    }

    public static String getUrl() {
        return config == null ? null : config.url;
    }

    /**
     * A first run only records the policy, as the user meets it on the way in. where says where
     * the policy can be read again. Returns whether the notice was shown.
     */
    public static boolean showUpdate(Activity activity, String where, boolean always) {
        if (config == null || activity.isFinishing()) {
            return false;
        }
        SharedPreferences prefs = activity.getSharedPreferences("policy_prefs", Context.MODE_PRIVATE);
        String seen = prefs.getString("policy_url", null);
        prefs.edit().putString("policy_url", config.url).apply();
        if (!always && !config.debug && (seen == null || seen.equals(config.url))) {
            return false;
        }
        String name = config.appInfo != null ? config.appInfo.appName : "";
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ad_privacy_policy)
                .setMessage(activity.getString(R.string.policy_updated_message, name, where))
                .setPositiveButton(R.string.ok, null)
                .show();
        return true;
    }
}
