package plugin;

import activity.ShadowActivityBase;

/**
 * Empty subclass; all behaviour comes from ShadowActivityBase.
 */
public class PluginActivity extends ShadowActivityBase {

}
