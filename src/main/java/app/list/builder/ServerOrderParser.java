/*
 * Turns a JSON array of order strings into entries appended to a caller's AdRequest list. Each
 * public entry point checks its arguments for null and hands off to one of two private parsers on
 * the shared singleton. The standard parser sends "vk-b-", "vk-i-" and "vk-v-" strings to
 * EntryListBuilder, and the native parser does the same for "vk-n-" and "vk-nb-" strings. Each
 * entry gets a setting object built from the text left after the prefix. Entries keep the array's
 * order, strings with no known prefix are skipped, and a JSON error stops parsing but keeps the
 * entries already added.
 */
package app.list.builder;

import android.content.Context;

import settings.PublicTextSetting;
import settings.PublicTextSettingAlternate;
import settings.PublicTextSettingFallback;
import settings.PublicTextSettingSecondary;
import settings.PublicTextSettingTertiary;

import adrequest.AdRequest;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class ServerOrderParser {

    public static final ServerOrderParser INSTANCE = new ServerOrderParser();

    private ServerOrderParser() {

    }

    /**
     * Behaves the same as parseOrders: both run the standard parser.
     */
    public static final void parse(Context context, ArrayList<AdRequest> adRequestList, String jsonOrder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adRequestList, "requestList");
        Intrinsics.checkNotNullParameter(jsonOrder, "serverOrder");
        INSTANCE.parseStandardOrders(context, adRequestList, jsonOrder);
    }

    private final void parseStandardOrders(Context context, ArrayList<AdRequest> adRequestList, String jsonOrder) {
        try {
            // A malformed string throws here, before anything is added. An error from getString
            // later in the loop stops at that element and leaves earlier entries in the list.
            JSONArray jsonArray = new JSONArray(jsonOrder);
            int count = jsonArray.length();
            for (int i = 0; i < count; ++i) {
                String priStr = jsonArray.getString(i);
                Intrinsics.checkNotNullExpressionValue(priStr, "order");
                // Example: "vk-b-123" becomes a PublicTextSetting for "123", and the full
                // "vk-b-123" string is passed along as well. replace strips every occurrence of
                // the prefix, not only the leading one.
                if (priStr.startsWith("vk-b-")) {
                    EntryListBuilder.addSourceEntry(adRequestList, new PublicTextSetting(context, priStr.replace("vk-b-", "")), priStr);
                } else if (priStr.startsWith("vk-i-")) {
                    EntryListBuilder.addAlternateEntry(adRequestList, new PublicTextSettingFallback(context, priStr.replace("vk-i-", "")), priStr);
                } else if (priStr.startsWith("vk-v-")) {
                    EntryListBuilder.addTargetEntry(adRequestList, new PublicTextSettingTertiary(context, priStr.replace("vk-v-", "")), priStr);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    public static final void parseOrders(Context context, ArrayList<AdRequest> adRequestList, String jsonOrder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adRequestList, "requestList");
        Intrinsics.checkNotNullParameter(jsonOrder, "serverOrder");
        INSTANCE.parseStandardOrders(context, adRequestList, jsonOrder);
    }

    public static final void parseNative(Context context, ArrayList<AdRequest> adRequestList, String jsonOrder, int layoutId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adRequestList, "requestList");
        Intrinsics.checkNotNullParameter(jsonOrder, "serverOrder");
        // rootId is always 0 from this entry point, so "vk-nb-" entries reached through
        // parseNative get 0 as their root id.
        INSTANCE.parseNativeOrders(context, adRequestList, jsonOrder, layoutId, 0);
    }

    private final void parseNativeOrders(Context context, ArrayList<AdRequest> adRequestList, String jsonOrder, int layoutId, int rootId) {
        try {
            JSONArray jsonArray = new JSONArray(jsonOrder);
            int count = jsonArray.length();
            for (int i = 0; i < count; ++i) {
                String priStr = jsonArray.getString(i);
                Intrinsics.checkNotNullExpressionValue(priStr, "order");
                // "vk-nb-" never matches "vk-n-" because the character after "vk-n" is 'b', not
                // '-', so the two branches cannot overlap.
                if (priStr.startsWith("vk-n-")) {
                    EntryListBuilder.addLayoutEntry(adRequestList, new PublicTextSettingSecondary(context, priStr.replace("vk-n-", "")), layoutId, priStr);
                } else if (priStr.startsWith("vk-nb-")) {
                    EntryListBuilder.addLayoutRootEntry(adRequestList, new PublicTextSettingAlternate(context, priStr.replace("vk-nb-", "")), layoutId, rootId, priStr);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }
}
