package plugin;

import com.tencent.shadow.core.runtime.ShadowService;

/**
 * Empty subclass; all behaviour comes from ShadowService.
 */
public abstract class PluginService extends ShadowService  {
}
