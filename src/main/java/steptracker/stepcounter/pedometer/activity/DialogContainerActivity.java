/*
 * Reuses ContainerActivity with its own layout and, on each start, turns the window into a
 * full-width, content-height panel anchored to the bottom edge with the no_color background.
 */
package steptracker.stepcounter.pedometer.activity;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

// 以底部对话框形式显示的容器Activity
public class DialogContainerActivity extends ContainerActivity {

    @Override
    protected int getLayoutId() {
        // 返回对话框容器布局 ID
        return R.layout.activity_dialog_container;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 获取窗口对象, 动态调整 Window参数以实现Dialog样式效果
        Window w = getWindow();
        // The attributes are reapplied every time onStart runs, after the base class has finished
        // its own start.
        if (w != null) {
            // 宽度充满父容器，高度自适应
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 底部对齐: 窗口显示在底部水平居中
            w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // 设置窗口背景为 no_color
            w.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.no_color));
        }

    }
}
