/*
 * Samsung lookups that walk numbered config entries in order and return the first that resolves,
 * marking most results as battery screens with a model tag. Protect entry 5 is reached only on
 * devices listed in the S4 model array of the Samsung config whose CSC file declares the China
 * security policy; it opens a settings fragment for this app's package. The overlay lookup tries
 * keys 1 to 4 and tags any hit samsung_s10. Vendor detection uses the launcher package name.
 */
package autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.permission.AutoStartCategory;
import app.result.AutoStartResult;
import app.guide.PermissionUtils;

public class SamsungAutoStart extends VendorAutoStart implements AutoStartProvider {

    public SamsungAutoStart(Context context) {
        super(context, "Samsung");
    }

    @Override
    public AutoStartResult getAutoStartSetting(Context context) {
        // Always null; Samsung offers no auto-start entry.
        return null;
    }

    @Override
    public AutoStartResult getProtectSetting(Context context) {
        AutoStartResult result = new AutoStartResult(1, vendor);

        Intent intent;
        // Keys 1 and 2 get the samsung_s8 tag and key 3 gets samsung_j5; key 4 chooses between
        // these two tags below.
        if (canResolveIntent(context, intent = protectIntents.get(1))) {
            result.index = 1;
            result.category = AutoStartCategory.BATTERY;
            result.tag = "samsung_s8";
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (canResolveIntent(context, intent = protectIntents.get(2)) ) {
            result.index = 2;
            result.category = AutoStartCategory.BATTERY;
            result.tag = "samsung_s8";
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (canResolveIntent(context, intent = protectIntents.get(3))) {
            result.index = 3;
            result.category = AutoStartCategory.BATTERY;
            result.tag = "samsung_j5";
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (canResolveIntent(context, intent = protectIntents.get(4) )) {
            // Entry 4's tag depends on whether its target package has a launch Intent. If
            // getLaunchIntentForPackage returns null, hasLauncher becomes true and the tag is
            // samsung_s8; otherwise it is samsung_j5. Any exception leaves it false, which gives
            // samsung_j5.
            boolean hasLauncher = false;


            // intent cannot be null here, because canResolveIntent has already returned true for
            // it; only a missing component skips the lookup.
            if (intent != null) {
                ComponentName componentName = intent.getComponent();
                if (componentName != null) {
                    try {
                        String packageName = componentName.getPackageName();

                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        Log.d(vendor, "launchIntent " + launchIntent);
                        hasLauncher = launchIntent == null;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            result.index = 4;
            result.category = AutoStartCategory.BATTERY;
            result.tag = hasLauncher ? "samsung_s8" : "samsung_j5";
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (isS4Model(context) && hasChinaSecurityPolicy() && canResolveIntent(context, intent = protectIntents.get(5))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Asks the settings screen to show the SecuritySettings fragment and passes this app's
            // package as its arguments in a one-entry Bundle.
            intent.putExtra(":settings:show_fragment", "SecuritySettings");
            Bundle bundle = new Bundle(1);
            bundle.putString("package", context.getPackageName());
            intent.putExtra(":settings:show_fragment_args", bundle);
            result.index = 5;
        } else {
            return null;
        }
        // This single assignment covers every branch; entry 5 keeps the default category and has
        // no tag.
        result.intent = intent;
        return result;
    }

    @Override
    public AutoStartResult getOverlaySetting(Context context) {
        AutoStartResult result = new AutoStartResult(2, vendor);
        Intent intent;
        if (canResolveIntent(context, intent = autoIntents.get(1))) {
            result.index = 1;
        } else if (canResolveIntent(context, intent = autoIntents.get(2))) {
            result.index = 2;
        } else if (canResolveIntent(context, intent = autoIntents.get(3))) {
            result.index = 3;
        } else if (canResolveIntent(context, intent = autoIntents.get(4))) {
            result.index = 4;
        } else {
            return null;
        }

        // All four keys get the same category and tag; only the index differs.
        result.intent = intent;
        result.category = AutoStartCategory.BATTERY;
        result.tag = "samsung_s10";
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result;
    }

    @Override
    public boolean isCurrentVendor(Context context) {
        String launcherPackageName = PermissionUtils.getLauncherPackageName(context);
        if (launcherPackageName.equals("com.sec.android.app.launcher")) {
            return true;
        }
        return false;
    }

    /**
     * Reloads the Samsung config from assets and looks for the current device name in
     * protect.S4.model. It returns true as soon as one array element equals it; a missing key or a
     * JSON error gives false. The S4 key sits beside the numbered protect entries, and
     * parseIntents drops it because it is not an integer.
     */
    private boolean isS4Model(Context context) {
        // Build.DEVICE, not Build.MODEL, is compared with the listed names.
        String model = Build.DEVICE;
        try {
            JSONObject config = getVendorConfig(context, "Samsung");
            if (null == config || !config.has("protect")) {
                return false;
            }
            JSONObject big = config.getJSONObject("protect");
            if (null == big || !big.has("S4")) {
                return false;
            }

            JSONObject jsonObject = big.getJSONObject("S4");
            if (null == jsonObject || !jsonObject.has("model")) {
                return false;
            }
            JSONArray models = jsonObject.getJSONArray("model");
            if (null == models) {
                return false;
            }
            for (int i = 0; i < models.length(); i++) {
                if (models.getString(i).equals(model)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses /system/csc/others.xml when it exists. Returns true once any
     * CscFeature_Common_ConfigLocalSecurityPolicy element's first child has the value
     * ChinaNalSecurity. A missing file, a parse failure or no match gives false.
     */
    public static boolean hasChinaSecurityPolicy() {
        boolean status = false;
        try {
            File sysCSCCfgFile = new File("/system/csc/others.xml");
            if (sysCSCCfgFile.exists()) {
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Turning these features off stops the parser from loading external entities
                    // named in the file. Platforms that reject the features still parse with their
                    // defaults.
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // the platform parser may not support these features
                }
                DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
                Document document = builder.parse(sysCSCCfgFile);
                Element rootElement = document.getDocumentElement();
                NodeList nodeList = rootElement.getElementsByTagName("CscFeature_Common_ConfigLocalSecurityPolicy");
                if (nodeList != null) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        // The first child's value must equal the string exactly, so surrounding
                        // whitespace makes the comparison fail.
                        Node childNode = node.getFirstChild();
                        if (childNode != null) {
                            if ("ChinaNalSecurity".equals(childNode.getNodeValue())) {
                                status = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

}
