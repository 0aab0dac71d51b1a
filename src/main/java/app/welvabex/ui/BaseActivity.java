/*
 * Wraps the base context with BaseContextWrapper. In onCreate it sets the layout from getLayoutId
 * before calling initViews and then initData, so both hooks can find the layout's views.
 */
package app.welvabex.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.util.LanguageUtils;

public abstract class BaseActivity extends ShadowActivity {
    public abstract int getLayoutId();

    public void initViews() {
    }

    public void initData() {
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LanguageUtils.wrap(context));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getLayoutId());
        initViews();
        initData();
    }
}
