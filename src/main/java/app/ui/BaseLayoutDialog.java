/*
 * Abstract rounded-corner dialog whose onCreate inflates the subclass layout and passes it to
 * setView. initViews runs before the base onCreate and setupViews after it.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.kaixin.zouzou.R;

public abstract class BaseLayoutDialog extends androidx.appcompat.app.AlertDialog {

    protected BaseLayoutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(getLayoutResId(), null);
        setView(contentView);
        initViews();
        // setView has to come before super.onCreate, because AlertDialog installs its view there;
        // setupViews can then rely on the installed content.
        super.onCreate(savedInstanceState);
        setupViews();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog_with_rounded_corner);
        }
    }

    /**
     * 初始化视图
     */
    abstract void initViews();

    /**
     * 配置视图
     */
    abstract void setupViews();

    /**
     * 创建之前设置该dialog的布局layout文件id
     */
    abstract int getLayoutResId();
}
