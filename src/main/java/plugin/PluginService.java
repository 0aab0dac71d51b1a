package plugin;

import com.tencent.shadow.core.runtime.ShadowService;

/**
 * Empty subclass; all behaviour comes from ShadowServiceBase.
 */
public class PluginService extends ShadowService  {
}
