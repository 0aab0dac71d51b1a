/*
 * Static helpers that each append one AdRequest to a list the caller owns. Each request is built
 * from a text setting's value and tagged with a different AdItem kind. Every helper skips the
 * setting when it is null or its value is empty, so the list grows only for configured settings.
 * Entries keep the order in which the caller invokes the helpers.
 */
package app.list.builder;

import android.text.TextUtils;

import settings.PublicTextSetting;
import settings.PublicTextSettingAlternate;
import settings.PublicTextSettingFallback;
import settings.PublicTextSettingSecondary;
import settings.PublicTextSettingTertiary;

import adrequest.AdParams;
import adrequest.AdRequest;

import java.util.ArrayList;

public class EntryListBuilder {

    /**
     * Adds a SOURCE request under parseKey. For example, a setting whose value is an empty string
     * adds nothing and leaves adList unchanged.
     */
    protected static void addSourceEntry(ArrayList<AdRequest> adList, PublicTextSetting setting, String parseKey) {
        if (setting != null && !TextUtils.isEmpty(setting.getValue())) {
            AdParams params = new AdParams(setting.getValue());
            adList.add(new AdRequest(VkPrivacy.bannerClassName, parseKey, params));
        }
    }

    /**
     * Behaves the same as addSourceEntry but takes the fallback setting type and tags the request
     * ALTERNATE.
     */
    protected static void addAlternateEntry(ArrayList<AdRequest> adList, PublicTextSettingFallback setting, String parseKey) {
        if (setting != null && !TextUtils.isEmpty(setting.getValue())) {
            AdParams params = new AdParams(setting.getValue());
            adList.add(new AdRequest(VkPrivacy.interstitialClassName, parseKey, params));
        }
    }

    /**
     * A layoutId of 0 is treated as absent and is not put into the extras, so the request then
     * carries only the setting value.
     */
    protected static void addLayoutEntry(ArrayList<AdRequest> adList, PublicTextSettingSecondary setting, int layoutId, String parseKey) {
        if (setting != null && !TextUtils.isEmpty(setting.getValue())) {
            AdParams params = new AdParams(setting.getValue());
            if (layoutId != 0) {
                params.getExtras().putInt("layout_id", layoutId);
            }
            adList.add(new AdRequest(VkPrivacy.nativeCardClassName, parseKey, params));
        }
    }

    /**
     * The two ids are checked separately. For example, layoutId 5 with rootLayoutId 0 stores only
     * layout_id=5 in the extras.
     */
    protected static void addLayoutRootEntry(ArrayList<AdRequest> adList, PublicTextSettingAlternate setting, int layoutId, int rootLayoutId, String parseKey) {
        if (setting != null && !TextUtils.isEmpty(setting.getValue())) {
            AdParams params = new AdParams(setting.getValue());
            if (layoutId != 0) {
                params.getExtras().putInt("layout_id", layoutId);
            }
            if (rootLayoutId != 0) {
                params.getExtras().putInt("root_layout_id", rootLayoutId);
            }
            adList.add(new AdRequest(VkPrivacy.nativeBannerClassName, parseKey, params));
        }
    }

    /**
     * Applies the same null and empty checks as the other helpers and tags the request TARGET.
     */
    protected static void addTargetEntry(ArrayList<AdRequest> adList, PublicTextSettingTertiary setting, String parseKey) {
        if (setting != null && !TextUtils.isEmpty(setting.getValue())) {
            AdParams params = new AdParams(setting.getValue());
            adList.add(new AdRequest(VkPrivacy.videoClassName, parseKey, params));
        }
    }
}
