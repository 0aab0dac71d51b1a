package plugin;

import com.tencent.shadow.core.runtime.ShadowActivity;

/**
 * Empty subclass; all behaviour comes from ShadowActivityBase.
 */
public class PluginActivity extends ShadowActivity {

}
