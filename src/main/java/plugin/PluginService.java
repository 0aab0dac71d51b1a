package plugin;

import service.ShadowServiceBase;

/**
 * Empty subclass; all behaviour comes from ShadowServiceBase.
 */
public class PluginService extends ShadowServiceBase  {
}
