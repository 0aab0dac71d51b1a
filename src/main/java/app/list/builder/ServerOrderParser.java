package app.list.builder;

import android.content.Context;

import settings.PublicTextSetting;
import settings.PublicTextSettingAlternate;
import settings.PublicTextSettingFallback;
import settings.PublicTextSettingSecondary;
import settings.PublicTextSettingTertiary;

import app.model.AdRequest;
import app.text.StringUtils;
import app.util.Preconditions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class ServerOrderParser {

    public static final ServerOrderParser INSTANCE = new ServerOrderParser();

    private ServerOrderParser() {

    }

    /**
     * parse and parseOrders do the same: both run only the standard-order pass, ignoring native
     * prefixes.
     */
    public static final void parse(Context context, ArrayList<AdRequest> adRequestList, String jsonOrder) {
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(adRequestList, "requestList");
        Preconditions.checkNotNullParameter(jsonOrder, "serverOrder");
        INSTANCE.parseStandardOrders(context, adRequestList, jsonOrder);
    }

    private final void parseStandardOrders(Context context, ArrayList<AdRequest> adRequestList, String jsonOrder) {
        try {
            // Malformed JSON is only printed; entries added before the bad item stay in the list.
            JSONArray jsonArray = new JSONArray(jsonOrder);
            int count = jsonArray.length();
            for (int i = 0; i < count; ++i) {
                String priStr = jsonArray.getString(i);
                Preconditions.checkNotNullExpressionValue(priStr, "order");
                // Entries with unknown prefixes are skipped. The prefix is stripped and the full
                // string is kept as the entry key, e.g. "vk-b-123" gives id "123".
                if (StringUtils.startsWith(priStr, "vk-b-", false, 2, null)) {
                    EntryListBuilder.addSourceEntry(adRequestList, new PublicTextSetting(context, StringUtils.replace(priStr, "vk-b-", "", false, 4, null)), priStr);
                } else if (StringUtils.startsWith(priStr, "vk-i-", false, 2, null)) {
                    EntryListBuilder.addAlternateEntry(adRequestList, new PublicTextSettingFallback(context, StringUtils.replace(priStr, "vk-i-", "", false, 4, null)), priStr);
                } else if (StringUtils.startsWith(priStr, "vk-v-", false, 2, null)) {
                    EntryListBuilder.addTargetEntry(adRequestList, new PublicTextSettingTertiary(context, StringUtils.replace(priStr, "vk-v-", "", false, 4, null)), priStr);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    public static final void parseOrders(Context context, ArrayList<AdRequest> adRequestList, String jsonOrder) {
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(adRequestList, "requestList");
        Preconditions.checkNotNullParameter(jsonOrder, "serverOrder");
        INSTANCE.parseStandardOrders(context, adRequestList, jsonOrder);
    }

    public static final void parseNative(Context context, ArrayList<AdRequest> adRequestList, String jsonOrder, int layoutId) {
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(adRequestList, "requestList");
        Preconditions.checkNotNullParameter(jsonOrder, "serverOrder");
        // rootId is always 0 from this entry point.
        INSTANCE.parseNativeOrders(context, adRequestList, jsonOrder, layoutId, 0);
    }

    private final void parseNativeOrders(Context context, ArrayList<AdRequest> adRequestList, String jsonOrder, int layoutId, int rootId) {
        try {
            JSONArray jsonArray = new JSONArray(jsonOrder);
            int count = jsonArray.length();
            for (int i = 0; i < count; ++i) {
                String priStr = jsonArray.getString(i);
                Preconditions.checkNotNullExpressionValue(priStr, "order");
                // "vk-n-" is tested first; "vk-nb-" does not start with "vk-n-", so both branches
                // stay reachable.
                if (StringUtils.startsWith(priStr, "vk-n-", false, 2, null)) {
                    EntryListBuilder.addLayoutEntry(adRequestList, new PublicTextSettingSecondary(context, StringUtils.replace(priStr, "vk-n-", "", false, 4, null)), layoutId, priStr);
                } else if (StringUtils.startsWith(priStr, "vk-nb-", false, 2, null)) {
                    EntryListBuilder.addLayoutRootEntry(adRequestList, new PublicTextSettingAlternate(context, StringUtils.replace(priStr, "vk-nb-", "", false, 4, null)), layoutId, rootId, priStr);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }
}
