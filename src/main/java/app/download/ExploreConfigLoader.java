/*
 * Builds the explore course configuration from one of two JSON sources: an updated config fetched
 * through ConfigUpdater and a default config stored in preferences. loadConfig parses both, reads
 * their ver fields and picks the source with the higher version, falling back to the other when
 * the first build yields null or an invalid config. Each builder checks its inputs in order, logs
 * the first missing piece through UpdateReporter with its step name and returns null; exceptions
 * are logged the same way. Both builders set the global server URL before constructing the config.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import model.CourseConfig;

public class ExploreConfigLoader {

    public static CourseConfig loadConfig(Context context) {
        // 初始化配置对象和版本号
        JSONObject serviceObj = null;
        // -1 means no usable config from that source; it stays -1 when the string is empty, fails
        // to parse or lacks an integer ver, even if the object itself was parsed.
        int versionAssets = -1;
        JSONObject assetsObj = null;
        int versionService = -1;
        CourseConfig moduleList = null;

        // 尝试加载已更新的探索配置及其版本号
        try {
            String exploreConfigStr = ConfigUpdater.getExploreConfig(context);
            if (!TextUtils.isEmpty(exploreConfigStr)) {
                assetsObj = new JSONObject(exploreConfigStr);
                versionAssets = assetsObj.getInt("ver");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 尝试加载默认资源配置及其版本号
        try {
            // The key containing service is tried first; the other key is read only when it is
            // empty.
            String defaultExploreConfig = ExplorePrefs.getValue(context, "explore_defaultassets_service_config", "");
            if (TextUtils.isEmpty(defaultExploreConfig)) {
                defaultExploreConfig = ExplorePrefs.getValue(context, "explore_defaultassets_config", "");
            }
            if (!TextUtils.isEmpty(defaultExploreConfig)) {
                serviceObj = new JSONObject(defaultExploreConfig);
                versionService = serviceObj.getInt("ver");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 根据两个配置的版本决定优先从哪里创建
        if (versionService >= versionAssets && versionService > -1) {
            // 默认资源配置版本不低于已更新配置版本，优先从资源创建
            moduleList = createFromAssets(context, versionService, serviceObj);
            // Ties go to the stored default: default ver 5 against updated ver 5 runs this branch,
            // while default 5 against updated 7 takes the next one.
            if (moduleList == null || !moduleList.isValid()) {
                moduleList = createFromService(context, versionAssets, assetsObj);
            }
        } else if (versionAssets > -1) {
            // 否则优先从已更新配置创建
            moduleList = createFromService(context, versionAssets, assetsObj);
            // Reached when the updated build fails; the stored default is tried even when its
            // version is -1, and createFromAssets does not check the version itself.
            if (moduleList == null || !moduleList.isValid()) {
                moduleList = createFromAssets(context, versionService, serviceObj);
            }
        } else {
            // 两者均无版本，记录错误
            UpdateReporter.logCreateError(-1, "creatExploreConfig", "no ver");
        }

        // 返回创建的配置或null
        return moduleList;
    }

    /**
     * Builds from the packaged assets named by the explore_defaultassets preference; version is
     * only passed through to the config and to the error logs.
     */
    private static CourseConfig createFromAssets(Context context, int version, JSONObject allConfigObject) {
        CourseConfig moduleList = null;
        try {

            String assetsPath = ExplorePrefs.getValue(context, "explore_defaultassets", "");
            if (TextUtils.isEmpty(assetsPath)) {
                // 如果资源路径为空，则记录错误信息，并返回null
                UpdateReporter.logCreateError(version, "creatModuleListForAssets", "assetsPath is empty");
                return null;
            }
            if (allConfigObject == null) {
                // 如果整个配置对象为空，则记录错误信息，并返回null
                UpdateReporter.logCreateError(version, "creatModuleListForAssets", "allConfigObject is empty");
                return null;
            }
            // 获取配置的语言信息
            String language = ConfigProvider.getInstance().getConfig(context);
            // 根据语言信息获取资源路径
            String resources = ResourceFiles.getAssetStringsPath(context, assetsPath, language);
            if (TextUtils.isEmpty(resources)) {
                // 如果资源路径为空，则记录错误信息，并返回null
                UpdateReporter.logCreateError(version, "creatModuleListForAssets", "resources is empty");
                return null;
            }
            // 获取探索界面配置的资源路径
            String exploreConfig = ResourceFiles.getAssetConfigPath(context, assetsPath);
            if (TextUtils.isEmpty(exploreConfig)) {
                // 如果探索界面配置为空，则记录错误信息，并返回null
                UpdateReporter.logCreateError(version, "creatModuleListForAssets", "exploreConfig is empty");
                return null;
            }
            // 获取基础图片路径
            String baseImagePath = ResourceFiles.getAssetImagesUrl(context, assetsPath);

            // 获取字体服务器路径
            String fontServer = ResourceFiles.getAssetFontUrl(assetsPath);
            // 设置Explore配置的资源服务器路径
            ExploreSettings.getInstance().setServerUrl(fontServer);
            // 创建课程配置对象
            moduleList = new CourseConfig(version, language, allConfigObject.toString(), exploreConfig, resources, baseImagePath);
        } catch (Exception e) {
            // 捕获异常，记录错误信息，并打印堆栈跟踪
            UpdateReporter.logCreateError(version, "creatModuleListForAssets", "Exception:" + e.getMessage());
            // The exception message is logged, the stack printed and null returned; the server URL
            // may already have been set by then.
            e.printStackTrace();
        }
        // 返回创建的课程配置对象
        return moduleList;
    }

    /**
     * Builds from downloaded files for the version read from the object's own ver field; a missing
     * or non-numeric ver gives 0 and is rejected along with negatives.
     */
    private static CourseConfig createFromService(Context context, int version, JSONObject allConfigObject) {
        CourseConfig moduleList = null;

        try {
            if (allConfigObject == null) {
                UpdateReporter.logCreateError(version, "creatModuleListForService", "allConfigObject is empty");
                return null;
            }

            int rootVer = allConfigObject.optInt("ver", 0);
            if (rootVer <= 0) {
                UpdateReporter.logCreateError(version, "creatModuleListForService", "version < 0");
                return null;
            }

            String language = ConfigProvider.getInstance().getConfig(context);
            String resources = ResourceFiles.getStringsPath(context, rootVer, language);
            // Unlike the asset builder, only null paths are rejected here; an empty string
            // continues to the next step.
            if (resources == null) {
                UpdateReporter.logCreateError(version, "creatModuleListForService", "resources is empty");
                return null;
            }

            String exploreConfig = ResourceFiles.getConfigPath(context, rootVer);
            if (exploreConfig == null) {
                UpdateReporter.logCreateError(version, "creatModuleListForService", "exploreConfig is empty");
                return null;
            }

            // The image and font URLs are used as returned, without the checks applied to the two
            // paths above.
            String baseImagePath = ResourceFiles.getImagesUrl(context, rootVer);
            String fontServer = ResourceFiles.getFontUrl(context, rootVer);
            ExploreSettings.getInstance().setServerUrl(fontServer);

            ExploreLog.log("language:" + language + ":::baseImagePath:" + baseImagePath);
            moduleList = new CourseConfig(version, language, allConfigObject.toString(), exploreConfig, resources, baseImagePath);
        } catch (Exception e) {
            UpdateReporter.logCreateError(version, "creatModuleListForService", "Exception:" + e.getMessage());
            e.printStackTrace();
        }

        return moduleList;
    }
}
