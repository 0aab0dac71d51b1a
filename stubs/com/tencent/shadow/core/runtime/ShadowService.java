/*
 * Stand-in for the Tencent Shadow plug-in runtime: the base that Shadow's build gave the app's
 * services; here a plain Service.
 */
package com.tencent.shadow.core.runtime;

import android.app.Service;

public abstract class ShadowService extends Service {
}
