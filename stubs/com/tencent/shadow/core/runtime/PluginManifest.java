/*
 * Stand-in for the Tencent Shadow plug-in runtime's PluginManifest: the plug-in's manifest as
 * Shadow's build wrote it into code (com.tencent.shadow.core.manifest_parser.PluginManifest). The
 * app's real manifest is src/main/AndroidManifest.xml, which the host reads instead.
 */
package com.tencent.shadow.core.runtime;

public interface PluginManifest {

    String getApplicationPackageName();

    String getApplicationClassName();

    String getAppComponentFactory();

    int getApplicationTheme();

    ActivityInfo[] getActivities();

    ServiceInfo[] getServices();

    ReceiverInfo[] getReceivers();

    ProviderInfo[] getProviders();

    class ActivityInfo {
        public ActivityInfo(String className, int theme, int configChanges, int softInputMode) {
        }
    }

    class ServiceInfo {
        public ServiceInfo(String className) {
        }
    }

    class ReceiverInfo {
        public ReceiverInfo(String className, String[] actions) {
        }
    }

    class ProviderInfo {
        public ProviderInfo(String className, String authority, boolean grantUriPermissions) {
        }
    }
}
