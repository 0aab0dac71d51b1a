/*
 * Base class for the vendor providers. It reads a JSON config from the app asset named data, takes
 * the object stored under the vendor name, and turns its auto, protect and overlay sections into
 * maps from integer keys to Intents. Subclasses fetch entries by those keys and test them with
 * canResolveIntent. Loading happens in the constructor, so the maps are filled before any subclass
 * method runs; an empty vendor name skips loading and leaves all three maps empty.
 */
package autostart;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import assets.AssetReader;
import app.guide.EventReporter;
import app.guide.PermissionUtils;

public class VendorAutoStart {
    protected String vendor;
    /**
     * Each map starts empty and is replaced as a whole by a section's parse result. A missing or
     * malformed section leaves it empty, so get returns null for any key.
     */
    Map<Integer, Intent> autoIntents = new HashMap<>();
    Map<Integer, Intent> protectIntents = new HashMap<>();
    Map<Integer, Intent> overlayIntents = new HashMap<>();

    protected VendorAutoStart(Context context, String vendor) {
        if (!TextUtils.isEmpty(vendor)) {
            loadVendorConfig(context, vendor);
        }
        // vendor is assigned after loading, so the field is still null while loadVendorConfig
        // runs; the config lookup uses the parameter instead.
        this.vendor = vendor;
    }

    /**
     * Returns the asset contents, or an empty string when reading fails. The failure is printed
     * and reported, and a failure inside the reporter is caught as well.
     */
    private String readConfigData(Context context){
        String data = "";
        try {
            AssetManager am = context.getResources().getAssets();
            data = AssetReader.readAsset(am, "data");
        } catch (Exception e) {
            e.printStackTrace();
            try{
                EventReporter.getInstance().reportError(e);
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Each key of the section names an entry whose object may give action, pack plus class,
     * category, or launch. A launch value replaces everything built so far with that package's
     * launch Intent, which may be null. Keys that are not integers, such as "S4", and entries that
     * end up null are dropped. A JSON error partway through an entry keeps the Intent built up to
     * that point.
     */
    private Map<Integer, Intent> parseIntents(Context context, JSONObject list) {
        Map<Integer, Intent> intentMap = new HashMap<>();
        Iterator<String> keys = list.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Intent intent = null;
            try {
                JSONObject jsonObject = list.getJSONObject(key);
                if (jsonObject.has("action")) {
                    String action = jsonObject.optString("action");
                    intent = new Intent(action);
                    // An application details screen needs a package: URI that names this app.
                    if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                    }
                } else {
                    intent = new Intent();
                }

                // pack and class must both be present; either one alone is ignored.
                if (jsonObject.has("pack") && jsonObject.has("class")) {
                    intent.setClassName(jsonObject.getString("pack"), jsonObject.getString("class"));
                }
                if (jsonObject.has("category")) {
                    intent.addCategory(jsonObject.getString("category"));
                }

                if (jsonObject.has("launch")) {
                    // replace the intent with the launch intent of the given package
                    intent = context.getPackageManager().getLaunchIntentForPackage(jsonObject.getString("launch"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int index = -1;
            try {
                index = Integer.parseInt(key);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // -1 also serves as the failure marker, so a literal key of -1 is dropped too.
            if (index != -1 && intent != null) {
                intentMap.put(index, intent);
            }
        }
        return intentMap;
    }

    /**
     * A null entry, as returned for an absent key, counts as unresolvable; any other intent is
     * checked by PermissionUtils.
     */
    public boolean canResolveIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        return PermissionUtils.canResolveIntent(context, intent);
    }

    /**
     * Each section is parsed in its own try block, so a bad auto section does not stop protect or
     * overlay from loading.
     */
    protected void loadVendorConfig(Context context, String vendor) {
        JSONObject vendorConfig = getVendorConfig(context, vendor);
        if (vendorConfig == null) return;
        try {
            if (vendorConfig.has("auto")) {
                JSONObject auto = vendorConfig.getJSONObject("auto");
                autoIntents = parseIntents(context, auto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (vendorConfig.has("protect")) {
                JSONObject protect = vendorConfig.getJSONObject("protect");
                protectIntents = parseIntents(context, protect);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (vendorConfig.has("overlay")) {
                JSONObject overlay = vendorConfig.getJSONObject("overlay");
                overlayIntents = parseIntents(context, overlay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and parses the whole asset on every call. Returns null when the asset is empty, is not
     * valid JSON, or has no object under the vendor key.
     */
    public JSONObject getVendorConfig(Context context, String vendor) {
        String data = readConfigData(context);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject config = new JSONObject(data);
                // getJSONObject throws when the key is missing or is not an object; the catch
                // below then reports the error and the method returns null.
                return config.getJSONObject(vendor);
            } catch (Exception e) {
                e.printStackTrace();
                try{
                    EventReporter.getInstance().reportError(e);
                }catch (Throwable t){
                    t.printStackTrace();
                }

            }
        }
        return null;
    }
}
