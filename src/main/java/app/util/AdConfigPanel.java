/*
 * Keeps a process-wide, in-memory table from ad name to placement keys with "1"/"0" flags, and
 * builds debug views to flip them. The static block enables every placement. createGroupView shows
 * a button per ad name, and each button opens a dialog of checkboxes from createPlacementView that
 * write straight into the shared map. joinEnabled turns one placement map into a JSON array string
 * of enabled keys and caches it inside that map under cacheKey; each toggle clears that cache.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public  class AdConfigPanel {
    private static HashMap<String, HashMap<String, String>> settingsMap = new HashMap();
    /**
     * Toggles set this entry to null instead of removing it, so the key stays in the map and every
     * loop over keys has to skip it.
     */
    private static String cacheKey="Cached";
    private static final String[] adNames = new String[]{"底部小卡", "退出广告", "情趣广告", "全屏首页", "Daily锻炼首页",  "启动页广告"};
    private static final String[][] adPlacements = new String[][]{{"a-n-h", "a-n-m", "a-n-r", "f-n-h", "f-n-r", "a-b-h", "a-b-m", "a-b-r", "f-b-h", "f-b-r", "admob-", "vk-", "am-b-h", "am-b-m", "am-b-r", "s"}, {"a-n-h", "a-n-m", "a-n-r", "f-n-h", "admob-", "vk-", "am-n-h", "am-n-m", "am-n-r", "s"}, {"a-n-h", "a-n-m", "a-n-r", "f-n-h", "admob-", "vk-", "am-n-h", "am-n-m", "am-n-r", "s"}, {"a-i-h", "a-i-r", "f-i-h", "f-i-r", "admob-", "vk-", "am-i-h", "am-i-m", "am-i-r"}, {"a-i-h", "a-i-r", "f-i-h", "f-i-r", "admob-", "vk-", "am-i-h", "am-i-m", "am-i-r"}, {"a-i-h", "a-i-r", "a-i-m", "f-i-h", "f-i-r", "admob-", "vk-", "am-i-h", "am-i-m", "am-i-r"}};

    static {
        // Pairs names with placement rows by index, bounded by the shorter of the two arrays.
        for (int i = 0; i < adNames.length && i < adPlacements.length; i++) {
            HashMap<String, String> placementMap = new HashMap<>();
            for (int j = 0; j < adPlacements[i].length; j++) {
                placementMap.put(adPlacements[i][j], "1");
            }
            settingsMap.put(adNames[i], placementMap);
        }
    }

    public static String getEnabledSummary(String adName) {
        HashMap<String, String> placements = settingsMap.get(adName);
        if (placements!=null){
            return joinEnabled(placements);
        }
        return null;
    }


    /**
     * adName must be a configured name, since its map goes straight into sortedKeys. The listeners
     * write into that same map object, so later joinEnabled and getEnabledSummary calls see the
     * changes.
     */
    public static View createPlacementView(Context cx, String adName) {
        LinearLayout linearLayout = new LinearLayout(cx);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final Map<String, String> placements = settingsMap.get(adName);
        for (String placement : sortedKeys(placements)) {
            if (cacheKey.equals(placement)) continue;       //过滤
            CheckBox checkBox = new CheckBox(cx);
            String flag = placements.get(placement);
            // Any flag but "0", null included, counts as enabled.
            boolean enabled = !"0".equals(flag);
            checkBox.setTag(placement);
            checkBox.setText(placement);
            checkBox.setChecked(enabled);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Object tag = buttonView.getTag();
                    if (tag instanceof String) {
                        // Clearing the cache first makes the next joinEnabled call rebuild the
                        // summary.
                        placements.put(cacheKey, null);     //remove cache
                        placements.put((String) tag, isChecked ? "1" : "0");
                    }
                }
            });
            linearLayout.addView(checkBox);
        }

        return linearLayout;
    }

    public static View createGroupView(Context cx) {
        LinearLayout linearLayout = new LinearLayout(cx);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ArrayList<String> sortedKeys = new ArrayList<>(settingsMap.keySet());
        Collections.sort(sortedKeys);
        for (String adName : sortedKeys) {
            Button button = new Button(cx);
            button.setTag(adName);
            button.setText(adName);
            button.setOnClickListener(new View.OnClickListener() {

                // A fresh placement view is built on each click, so a reopened dialog shows the
                // flags as last toggled.
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof String) {
                        Context cx = v.getContext();
                        com.afollestad.materialdialogs.MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(cx);
                        builder.customView(createPlacementView(cx, (String) tag), true);
                        builder.show();
                    }
                }
            });
            linearLayout.addView(button);
        }
        return linearLayout;
    }

    /**
     * Sorts in natural String order and moves "s" last if present, so {s, f-n-h, a-n-h} gives
     * [a-n-h, f-n-h, s].
     */
    private static ArrayList<String> sortedKeys(Map<String, String> map) {
        ArrayList<String> sortedKeys = new ArrayList<>(map.keySet());
        Collections.sort(sortedKeys);
        if (sortedKeys.remove("s")) {
            //把s放在尾部
            sortedKeys.add("s");
        }
        return sortedKeys;
    }

    /**
     * Returns the cached text if it is non-empty; otherwise collects the enabled keys in
     * sortedKeys order. {a-n-h:"0", admob-:"1", s:"1"} gives ["admob-","s"]. With all flags "0"
     * the result is "[]", which is cached as well. A null map gives null.
     */
    public static String joinEnabled(Map<String, String> placements) {
        if (placements != null) {
            String cache=placements.get(cacheKey);
            if(!TextUtils.isEmpty(cache)) return cache;
            ArrayList<String> sortedKeys = sortedKeys(placements);
            JSONArray jo=new JSONArray();
            for (String placement : sortedKeys) {
                if(cacheKey.equals(placement)) continue;       //过滤
                if (!"0".equals(placements.get(placement))) {
                    jo.put(placement);
                }
            }
            String cacheResult= jo.toString();
            placements.put(cacheKey,cacheResult);
            return cacheResult;
        }
        return null;
    }
}
