/*
 * Stand-in for the Tencent Shadow plug-in runtime, which loaded this app as a plug-in. Shadow's
 * build made the app's activities extend ShadowActivity; here, with Robolectric as the host, it is
 * a plain AppCompatActivity.
 */
package com.tencent.shadow.core.runtime;

import androidx.appcompat.app.AppCompatActivity;

public class ShadowActivity extends AppCompatActivity {
}
