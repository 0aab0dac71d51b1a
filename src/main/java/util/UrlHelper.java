package util;

import android.text.TextUtils;

import org.json.JSONArray;

/**
 * Joins the source codes enabled in the debug ad panel with a configured source order.
 */
public class UrlHelper {

    /**
     * Both arguments are JSON arrays of source codes. The result keeps the configured order for
     * the enabled codes, followed by enabled codes the configuration does not list.
     */
    public static String combine(String enabled, String order) {
        if (TextUtils.isEmpty(order)) {
            return enabled;
        }
        try {
            JSONArray enabledCodes = new JSONArray(enabled);
            JSONArray orderCodes = new JSONArray(order);
            JSONArray result = new JSONArray();
            java.util.List<String> enabledList = new java.util.ArrayList<>();
            for (int i = 0; i < enabledCodes.length(); i++) {
                enabledList.add(enabledCodes.getString(i));
            }
            for (int i = 0; i < orderCodes.length(); i++) {
                String code = orderCodes.getString(i);
                if (enabledList.remove(code)) {
                    result.put(code);
                }
            }
            for (String code : enabledList) {
                result.put(code);
            }
            return result.toString();
        } catch (Exception e) {
            return enabled;
        }
    }
}
