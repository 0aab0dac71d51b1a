package plugin;

import com.tencent.shadow.core.runtime.ShadowActivity;

/**
 * Empty subclass; all behaviour comes from ShadowActivity.
 */
public class PluginActivity extends ShadowActivity {

}
